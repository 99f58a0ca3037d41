/*
 * Static helpers the SDK uses around installed apps and images. They draw an account card or
 * download a picture and save either as a JPEG in the DCIM folder, check whether a package is
 * installed, launch the system installer for an APK file, and pin or detect a launcher shortcut
 * for a package. Shortcut creation and detection meet through the shortcut id, which is the
 * package name. Most helpers catch their own exceptions and report failure as false, null or a log
 * message rather than throwing.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 安装包、图片保存、桌面快捷方式相关工具
 */
public class BGApkHelper {

    /**
     * 把帐号密码画成图片保存到系统相册，防止帐号丢失
     */
    public static boolean createAccountBitmap(String account, String pwd) {
        try {
            // A white 720x320 card; with 40px text, the three lines sit on baselines 80, 170 and
            // 250 at x 40.
            Bitmap bitmap = Bitmap.createBitmap(720, 320, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(40);
            // Needs BGSession's main activity for the app name; any failure here or while saving
            // returns false.
            canvas.drawText(BGDeviceHelper.getAppName(BGSession.getMainActivity()), 40, 80, paint);
            canvas.drawText("帐号：" + account, 40, 170, paint);
            canvas.drawText("密码：" + pwd, 40, 250, paint);
            return saveImageToGallery(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 下载网络图片并保存到系统相册（子线程下载）
     */
    public static void saveNetImage(final String url) {
        // Network I/O runs on a new thread, and only the toast is posted back to the main thread
        // through the session handler, because toasts are shown from a looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data that is not an image; in that case
                    // nothing is saved and no toast appears.
                    if (bitmap != null && saveImageToGallery(bitmap)) {
                        BGSession.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BGLog.toast("图片已保存到相册");
                            }
                        });
                    }
                } catch (Exception e) {
                    BGLog.e("保存网络图片失败：" + e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static boolean saveImageToGallery(Bitmap bitmap) {
        try {
            String folderPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;//保存到系统相册目录下
            File folder = new File(folderPath);
            folder.mkdirs();
            String appName = BGDeviceHelper.getAppName(BGSession.getMainActivity());
            // App name plus a millisecond timestamp, so saves made in different milliseconds do
            // not overwrite each other.
            String imgPath = folderPath + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";
            FileOutputStream out = new FileOutputStream(imgPath);
            // 100 is the JPEG encoder's highest quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            //系统相册中显示
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath));
            BGSession.getApplicationContext().sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            BGLog.e("保存图片失败：" + e.toString());
        }
        return false;
    }

    /**
     * 是否已安装该包名的应用
     */
    public static boolean checkPackInfo(String pkg) {
        PackageInfo pkgInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch leaves pkgInfo null, so the result is false.
            pkgInfo = BGSession.getApplicationContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            // 未安装
        }
        return pkgInfo != null;
    }

    /**
     * 调起系统安装界面
     */
    public static void installAPK(String path) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                // 允许以file://地址交给安装器
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The APK MIME type makes the system hand the file URI to the package installer.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            BGSession.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            BGLog.e("安装失败：" + e.toString());
        }
    }

    /**
     * 桌面是否已有该包名的快捷方式
     */
    public static boolean isExistShortcut(String pkg) {
        // Pinned shortcuts exist from API 26 on; below that, or with no package, the answer is
        // false.
        if (Build.VERSION.SDK_INT < 26 || pkg == null) {
            return false;
        }
        try {
            ShortcutManager shortcutManager = BGSession.getApplicationContext().getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : shortcuts) {
                // Matches on the shortcut id, which createShortcut sets to the package name, so
                // only shortcuts made that way are found.
                if (pkg.equals(info.getId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 申请创建桌面快捷方式，model为空时使用初始化下发的配置
     */
    public static void createShortcut(Context context, BGShortcutModel model) {
        if (model == null) {
            // This line is outside the try: with no model, the session's init model must already
            // be set, or a NullPointerException escapes.
            model = BGSession.getInitModel().getShortcutModel();
        }
        if (Build.VERSION.SDK_INT < 26) {
            BGLog.toast("当前系统不支持添加快捷方式");
            return;
        }
        try {
            String pkg = model.getPackage_name();
            // An empty package in the model means the host app's own package.
            if (pkg == null || pkg.length() == 0) {
                pkg = context.getPackageName();
            }
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
            if (launchIntent == null) {
                // Fallback when the package has no launcher activity: an ACTION_MAIN intent
                // limited to that package.
                launchIntent = new Intent(Intent.ACTION_MAIN).setPackage(pkg);
            }
            Drawable iconDrawable = pm.getApplicationIcon(pkg);
            // Drawables with no intrinsic size report -1; clamping to 1 stops createBitmap from
            // rejecting the size and yields a 1x1 icon in that case.
            Bitmap icon = Bitmap.createBitmap(Math.max(iconDrawable.getIntrinsicWidth(), 1),
                    Math.max(iconDrawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            // Bounds match the bitmap, so the drawable is scaled to fill it when drawn.
            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            iconDrawable.draw(canvas);

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // Some launchers do not accept pin requests; the user is told, and nothing is
            // recorded.
            if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
                BGLog.toast("当前桌面不支持添加快捷方式");
                return;
            }
            // The package name doubles as the shortcut id, which isExistShortcut looks for.
            ShortcutInfo info = new ShortcutInfo.Builder(context, pkg)
                    .setShortLabel(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)))
                    .setIcon(Icon.createWithBitmap(icon))
                    .setIntent(launchIntent)
                    .build();
            // true means the request was handed to the launcher, not that the user accepted it;
            // the flag is saved and the tip shown only in that case.
            if (shortcutManager.requestPinShortcut(info, null)) {
                BGSPHelper.saveShortcutInfo("is_add_shortcut", "1");
                //部分桌面需要手动开启权限，弹出引导
                BGShortcutManager.showAddShortcutTip();
            }
        } catch (Exception e) {
            BGLog.e("创建快捷方式失败：" + e.toString());
        }
    }

    /**
     * 读取assets中的图片，不存在时返回null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        try {
            // open throws for a missing asset, which leaves image null; decodeStream also returns
            // null for data that is not an image.
            InputStream is = context.getAssets().open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // 文件不存在
        }
        return image;
    }
}
