/*
 * Keeps the saved account and password pairs in a login_info file in a folder on external storage,
 * with each entry encrypted through BGAES. getLoginInfo reads and decodes the file into
 * single-entry maps. save and del load that list, change it and pass it to update, which replaces
 * the file with the full list. Reads and writes are skipped when the storage permission is
 * missing, and a read then yields an empty list.
 */
package com.bg.sdk.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGAES;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGLoginRecordToSdcardHelper {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static BGLoginRecordToSdcardHelper helper = new BGLoginRecordToSdcardHelper();
    private BGLoginRecordToSdcardHelper(){}

    public static BGLoginRecordToSdcardHelper getInstance() {
        return helper;
    }

    /**
     * Built once at class load from the external storage root; getLoginInfo and update append
     * "/login_info" to it.
     */
    private static String tx_folder = Environment.getExternalStorageDirectory() + "/示例工作室";

    public List<Map<String, String>> getLoginInfo() {
        String path = tx_folder + "/login_info";
        String info = readFile(path);
        List<Map<String, String>> list = new ArrayList<>();
        // readFile returns an empty string when permission is missing, the file does not exist, or
        // nothing could be read, and the list then stays empty.
        if(info.length() > 0) {
            // 记录格式：",加密串,加密串..."，每个加密串解密后为"帐号-密码"
            String[] records = info.substring(1).split(",");
            for(String record : records) {
                try {
                    // 在最后一个"-"处分开：帐号可含"-"，密码（MD5串）不含
                    String[] pair = BGAES.decrypt(record).split("-(?=[^-]*$)");
                    Map<String, String> map = new HashMap<String, String>();
                    // A decrypted record with no dash, such as "user", yields one part and is kept
                    // with an empty password; "a-b-xyz" splits into "a-b" and "xyz".
                    if (pair.length == 1)
                        map.put(pair[0], "");
                    else
                        map.put(pair[0], pair[1]);
                    list.add(map);
                } catch (Exception e) {
                    // A record that fails to decrypt or split is skipped, and the remaining
                    // records are still read.
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private String readFile(String path) {
        if (!havePermission())
            return "";
        File file = new File(path);
        if (!file.exists())
            return "";

        InputStreamReader inReader;
        BufferedReader bufReader;
        String content = "";
        try {
            inReader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            bufReader = new BufferedReader(inReader);
            String line = bufReader.readLine();

            while (line != null) {
                // Lines are joined with no separator between them.
                content += line;
                line = bufReader.readLine();
            }
            bufReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    public void save(String user, String pwd) {
        List<Map<String, String>> list = getLoginInfo();
        boolean isContain = false;
        for (Map<String, String> map : list) {
            // Each map holds a single entry, so its first key is the account.
            String key = map.keySet().iterator().next();
            if (key.equals(user)) {
                isContain = true;
                // Every matching entry gets the new password, so duplicates already in the file
                // are all updated.
                map.put(key, pwd);
            }
        }

        if (!isContain) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(user, pwd);
            list.add(map);
        }
        update(list);
    }

    public void del(String user) {
        List<Map<String, String>> list = getLoginInfo();
        Map<String, String> deleMap = new HashMap<String, String>();
        for (Map<String, String> map : list) {
            String key = map.keySet().iterator().next();
            // If several entries match, only the last one found is removed; with no match, the
            // empty map removes nothing.
            if (key.equals(user)) {
                deleMap = map;
            }
        }
        list.remove(deleMap);
        update(list);
    }

    private void update(List<Map<String, String>> list) {
        FileWriter fw = null;
        PrintWriter pw = null;
        try {
            if (!havePermission())
                return;
            File folder = new File(tx_folder);
            folder.mkdirs();
            // The old file is deleted and recreated so that the append-mode writer below starts
            // from an empty file.
            File file = new File(tx_folder + "/login_info");
            if(file.exists())
                file.delete();
            file.createNewFile();

            fw = new FileWriter(file, true);
            pw = new PrintWriter(fw);
            for (Map<String, String> map : list) {
                String key = map.keySet().iterator().next();
                String val = map.get(key);

                String encodeString = BGAES.encrypt(key + "-" + val);

                // Each entry is written as a comma followed by the encrypted "account-password",
                // giving the ",X,Y" layout that getLoginInfo strips.
                pw.print("," + encodeString);
                pw.flush();
            }

            if (fw != null)
                fw.flush();
        } catch (Exception e ) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null)
                    fw.close();
                if (pw != null)
                    pw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean havePermission(){
        // Below Android 6.0 storage permission is granted at install time, so no check is made.
        // From 6.0 on, the main activity is asked whether WRITE_EXTERNAL_STORAGE is granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return true;
    }
}
