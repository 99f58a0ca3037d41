/*
 * Keeps hot-fix patch files in the app's files directory in step with the server. init installs
 * the patches already in that directory, once per instance. requetPatch asks the server whether to
 * drop old patches and whether a new set exists. A new set is compared with the list cached by
 * BGSPHelper by count and md5; only on a difference is it downloaded into the cache directory and
 * md5-checked. When every download has finished and all passed, the old .dex files are deleted,
 * the new files are moved in, and the cached list is updated.
 */
package com.bg.sdk.common.hotfix;

import android.app.Application;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysavan.hotfix.HotFixUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGHotFixManager {

    /**
     * Created when the class loads; getInstance returns this one object, so hasInstall and the
     * download state are shared by every caller.
     */
    private static BGHotFixManager instance = new BGHotFixManager();

    private BGHotFixManager() {

    }

    /**
     * Set before installPatch runs, so a second init returns early even if the first install
     * threw.
     */
    private boolean hasInstall = false;

    public static BGHotFixManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        if (hasInstall) {
            return;
        }
        hasInstall = true;
        // Loads from the files directory, which is where movePathes puts verified downloads, so
        // patches fetched after this call are not installed by it.
        HotFixUtil.installPatch(application, application.getFilesDir());
    }


    /**
     * On a success code, is_remove_patch == 1 deletes existing .dex files first. Then is_hot_fix
     * == 1 parses patchs into Patch objects and downloads them only if needReplacePatchs reports a
     * difference. A missing data object or array throws inside the try and is only logged.
     */
    public void requetPatch() {
        Map<String, String> params = BGParamsHelper.deviceParams();
        BGHttp.post(BGUrl.BG_URL_HOT_FIX, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    try {
                        JSONObject mapData = (JSONObject) data.get("data");
                        int isHotFix = mapData.optInt("is_hot_fix");
                        int isRemovePatch = mapData.optInt("is_remove_patch");
                        if (isRemovePatch == 1) {
                            //代表需要删除老的path
                            delOldPatches();
                        }
                        if (isHotFix == 1) {
                            //有热修复
                            JSONArray patches = mapData.optJSONArray("patchs");
                            Gson gson = new Gson();
                            List<Patch> patchList = gson.fromJson(patches.toString(), new TypeToken<List<Patch>>() {
                            }.getType());
                            //检查是否需要更新热修复补丁
                            if (needReplacePatchs(patchList)) {
                                downloadPaths(patchList);
                            }
                        }
                    } catch (Exception e) {
                        BGLog.d("热修复8002:" + e.toString());
                    }

                }
            }
        });
    }

    /**
     * A null or empty new list never triggers replacement; an empty cache or a different count
     * always does. With equal counts, every new/old pair with equal md5 adds one to cnt. Example:
     * new [a,b] against cached [a,b] gives cnt 2, which equals the size, so nothing is replaced;
     * against [a,c] cnt is 1, so the set is replaced.
     */
    private boolean needReplacePatchs(List<Patch> patchsNew) {
        //不需要替换补丁
        boolean needReplacePatchs = false;

        if (patchsNew != null && patchsNew.size() > 0) {
            List<Patch> patchesOld = BGSPHelper.loadHotFixPathInfo();
            if (patchesOld.size() == 0) {
                //本地没有缓存补丁信息，直接更新
                BGLog.d("本地缓存的补丁信息为空,需要替换补丁");
                needReplacePatchs = true;
            } else {
                if (patchsNew.size() == patchesOld.size()) {
                    //补丁个数是一致的，md5是看是否一致的
                    int cnt = 0;
                    for (Patch patchNew : patchsNew) {
                        String newMd5 = patchNew.getMd5();
                        for (Patch patchOld : patchesOld) {
                            String oldMd5 = patchOld.getMd5();
                            if (newMd5.equals(oldMd5)) {
                                cnt++;
                            }
                        }
                    }
                    if (cnt != patchsNew.size()) {
                        //说明本次最新的补丁和原来的不一致
                        BGLog.d("md5不一致，需要替换补丁");
                        needReplacePatchs = true;
                    } else {
                        BGLog.d("md5一致,不需要替换补丁");
                    }
                } else {
                    //补丁个数不一样，不需要比较md5
                    BGLog.d("新的补丁数和历史的补丁数量不一样，需要替换补丁");
                    needReplacePatchs = true;
                }
            }
        } else {
            //返回的就是空，那么就不需要替换
            BGLog.d("补丁信息为空,不需要替换补丁");
        }
        return needReplacePatchs;
    }

    //已结束的下载任务个数
    private volatile int count = 0;
    //下载成功的文件路径
    private List<String> hasDownloadPathesPath = new ArrayList<>();

    /**
     * Resets the shared counter and success list, then starts one download per patch into the
     * cache directory under its file_name. A watcher thread spins until count reaches the patch
     * count and applies the set only if every file passed its md5 check.
     */
    private void downloadPaths(final List<Patch> patches) {
        count = 0;
        hasDownloadPathesPath.clear();
        BGLog.d("补丁下载任务开始");
        for (int i = 0; i < patches.size(); i++) {
            final Patch patch = patches.get(i);
            final String filePath = BGSession.getApplicationContext().getCacheDir() + File.separator + patch.getFile_name();
            BGHttp.download(patch.getFile(), filePath, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> data, String code) {
                    if (code.equals(BGErrorCode.SUCCESS)) {
                        String filePath = (String) data.get("file_path");
                        String expectedMd5 = patch.getMd5();
                        if (filePath != null && expectedMd5 != null
                                && expectedMd5.equalsIgnoreCase(fileMD5(new File(filePath)))) {
                            hasDownloadPathesPath.add(filePath);
                            BGLog.d("下载一个补丁成功：" + filePath);
                        } else {
                            BGLog.d("补丁文件md5校验失败：" + filePath);
                            if (filePath != null) {
                                new File(filePath).delete();
                            }
                        }
                    } else {
                        BGLog.d("下载补丁文件失败");
                        //只要有一个下载失败了，就不换补丁了
                    }
                    //无论下载成功还是下载失败，只要接口请求结束将文件数量增加+1
                    count++;
                }
            });
        }

        //检查是否所有文件都下载完毕
        new Thread(new Runnable() {
            @Override
            public void run() {
                //轮询检测
                while (patches.size() != count) {
                }

                BGLog.d("补丁下载任务都已结束");
                //判断下载成功的文件个数是不是等于补丁个数，一致就代表都下载了，需要搬到指定文件夹
                if (hasDownloadPathesPath.size() == patches.size()) {
                    //说明全部下载成功
                    BGLog.d("补丁下载全部成功，更新补丁");
                    //这里先把老补丁删除了
                    delOldPatches();
                    movePathes();
                    //更新本地缓存补丁信息
                    BGSPHelper.saveAndUpdateHotFixPathInfo(patches);

                } else {
                    //代表有下载失败
                    BGLog.d("补丁下载有失败，不进行补丁的更新");
                }
            }
        }).start();

    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns lowercase hex. Any exception, such
     * as a missing file, returns an empty string, and the stream is closed whenever it was opened.
     */
    private static String fileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns a signed byte such as -1 into 255, giving ff; values under 16 get
                // a leading zero so 10 becomes 0a and every byte takes two digits.
                int v = 0xFF & b;
                if (v < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Renames each verified file into the files directory under the same name, where init looks
     * for patches; renameTo returns false rather than throwing, so a failed move is only logged.
     */
    private void movePathes() {
        String targetPath;
        for (String path : hasDownloadPathesPath) {
            File file = new File(path);
            targetPath = BGSession.getApplicationContext().getFilesDir() + File.separator + file.getName();
            boolean moveSuccess = file.renameTo(new File(targetPath));
            if (moveSuccess) {
                BGLog.d("文件移动成功：" + targetPath);
            } else {
                BGLog.d("文件移动失败：" + targetPath);
            }
        }
    }

    /**
     * Only files ending in .dex directly in the files directory are deleted; subfolders and other
     * files stay.
     */
    private void delOldPatches() {
        File folder = BGSession.getApplicationContext().getFilesDir();
        if (folder == null || !folder.exists()) {
            return;
        }
        //指定文件夹内文件列表
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".dex")) {
                file.delete();
                BGLog.d("删除补丁：" + file.getAbsolutePath());
            }
        }
    }
}
