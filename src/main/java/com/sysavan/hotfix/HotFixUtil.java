/*
 * Loads patch classes by prepending .dex files to the app class loader's dex element list.
 * installPatch collects the .dex files in a folder and hands them to addDexFileList. That method
 * builds elements through version-specific hidden DexPathList methods and writes the merged array
 * back. unInstallPatch deletes .dex files from a folder and from the cache dir, which also holds
 * the optimized output.
 */
package com.sysavan.hotfix;

import android.content.Context;
import android.os.Build;

import com.sysavan.common.util.BLog;
import com.sysavan.common.util.ReflectUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HotFixUtil {
    private static final String TAG = "HotFixUtil";

    // 安装补丁
    public static void installPatch(Context context, File patchPathParentFile) {
        // If the folder is not a directory, listFiles returns null; the resulting exception is
        // swallowed and the list stays empty.
        List<File> dexFileList = new ArrayList<File>();
        try {
            if (patchPathParentFile != null && patchPathParentFile.exists()) {
                // 本地有补丁才进行修复
                for (File file : patchPathParentFile.listFiles()) {
                    if (file.getName().endsWith(".dex")) {
                        // 找到以 .dex 结尾的文件即可
                        dexFileList.add(file);
                    }
                }
            }
        } catch (Exception e) {
            // 此处不弹吐司
        }

        // An empty list means no patch, so the class loader is left untouched.
        if (dexFileList.size() == 0) {
            // 本地暂无补丁
            BLog.d("installPatch: " + (patchPathParentFile == null ? null : patchPathParentFile.getAbsolutePath()) + "无文件，无需修复");
            return;
        }




        // 将 dex 文件加载到 Element 前面
        addDexFileList(context, dexFileList);

    }


    public static void unInstallPatch(Context context) {
        File folder = context.getFilesDir();
        unInstallPatch(context, folder);
    }

    /**
     * The cache directory is always cleared too, because addDexFileList uses it as the
     * optimization directory.
     */
    public static void unInstallPatch(Context context, File folder) {

        if (folder != null && folder.exists()) {
            for (File file : folder.listFiles()) {
                if (file.getName().endsWith(".dex")) {
                    file.delete();
                    BLog.d("删除补丁：" + file.getAbsolutePath());
                }
            }
        }

        File cacheFolder = context.getCacheDir();
        if (cacheFolder != null && cacheFolder.exists()) {
            for (File file : cacheFolder.listFiles()) {
                if (file.getName().endsWith(".dex")) {
                    file.delete();
                    BLog.d("删除补丁：" + file.getAbsolutePath());
                }
            }
        }
    }


    /**
     * Patched classes only take effect for classes not yet loaded, since a class loader keeps
     * classes it has already defined. This call must therefore happen before those classes are
     * first used.
     */
    public static void addDexFileList(Context context, List<File> dexFileList) {
        // optDir :解压的 dex文件路径  这是dex的优化路径
        File optDir = context.getCacheDir();
        try {
            // 1、拿到 ClassLoader
            ClassLoader classLoader = context.getClassLoader();
            // 2、通过反射 拿到 Field  pathList (DexPathList  类)
            Field pathListField = ReflectUtil.getField(classLoader.getClass(), "pathList");
            // 3.通过反射，拿到它里面的值
            Object pathListObj = pathListField.get(classLoader);
            // 4、通过反射 拿到 Field  dexElements(Element[])
            Field dexElementsField = ReflectUtil.getField(pathListObj.getClass(), "dexElements");
            // 5.通过反射，拿到它里面的值
            Object[] dexElements = (Object[]) dexElementsField.get(pathListObj);


            // 6. 通过 pathList 拿到  makeDexElements 方法 【准备好修复的元素】
            Method makeDexElements = null;
            Object[] patchElements = null;
            // Each API range exposes a differently named or typed hidden factory. 24+ takes a
            // ClassLoader as a fourth argument, 23 uses makePathElements, and 21–22 declare
            // ArrayList parameters. On 21–22 the list passed in must therefore be an ArrayList, or
            // invoke throws and the catch reports failure.
            if (Build.VERSION.SDK_INT >= 24) {
                makeDexElements = ReflectUtil.getMethod(pathListObj.getClass(),
                        "makeDexElements",
                        List.class, File.class,
                        List.class, ClassLoader.class);
                // 7. 执行 makeDexElements 方法所要的参数
                ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
                // These factory methods are static, hence the null receiver.
                patchElements = (Object[]) makeDexElements.invoke(null,
                        dexFileList, optDir,
                        suppressedExceptions, classLoader);

            } else if (Build.VERSION.SDK_INT >= 23) {
                makeDexElements = ReflectUtil.getMethod(pathListObj.getClass(),
                        "makePathElements",
                        List.class, File.class,
                        List.class);
                // 7. 执行 makePathElements 方法所要的参数
                ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
                patchElements = (Object[]) makeDexElements.invoke(null,
                        dexFileList, optDir,
                        suppressedExceptions);

            } else if (Build.VERSION.SDK_INT >= 21) {
                makeDexElements = ReflectUtil.getMethod(pathListObj.getClass(),
                        "makeDexElements",
                        ArrayList.class, File.class,
                        ArrayList.class);
                // 7. 执行 makeDexElements 方法所要的参数
                ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
                patchElements = (Object[]) makeDexElements.invoke(null,
                        dexFileList, optDir,
                        suppressedExceptions);
            } else if (Build.VERSION.SDK_INT >= 19) {
                // API 19–20 are deliberately skipped, and below 19 there is no support; neither
                // touches the class loader.
                BLog.d("installPatch: 当前版本：" + Build.VERSION.SDK_INT + "此版本暂未解决 Class ref in pre-verified class resolved to unexpected implementation 的问题，敬请期待！");
                return;
            } else {
                BLog.d("installPatch: 当前版本：" + Build.VERSION.SDK_INT + "不支持热更新");
                return;
            }


            // 8. 数组的合并
            Object[] newDexElements =
                    (Object[]) Array.newInstance(dexElements.getClass().getComponentType(), dexElements.length + patchElements.length);
            // Patch elements go first because the loader searches elements in order, so a patched
            // class shadows the original. With 10 existing and 2 patch elements, the new array has
            // 12, patches at 0–1 and the originals at 2–11.
            System.arraycopy(patchElements, 0, newDexElements, 0, patchElements.length);
            System.arraycopy(dexElements, 0, newDexElements, patchElements.length, dexElements.length);
            dexElementsField.set(pathListObj, newDexElements);
            BLog.d("installPatch: 修复成功");
        } catch (Exception e) {
            e.printStackTrace();
            BLog.d("installPatch: 修复失败!!" + e.getMessage());
        }

    }


}
