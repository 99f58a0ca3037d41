/*
 * Bridges page JavaScript in a WebView to native SDK features: account actions, photo picking and
 * upload, payment, image saving, clipboard, layout switching, socket messaging, red-point badges
 * and app downloads. Methods marked @JavascriptInterface are called by page script on a WebView
 * background thread. Most methods that touch UI post a Runnable to the main looper, while the
 * getters read session or device state and return a string or boolean directly. Results go back to
 * the page by loading javascript: URLs that call page functions such as onAcceptPhoto,
 * onUploadImgResult and onDateSelect. Static methods let other SDK code push socket events and
 * scripts into the WebView held by the user-center manager. Instance fields keep the owning
 * WebView and, for fullScreen, its earlier layout so that a later call can restore it.
 */
package com.bg.sdk.common.web;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.download.BGDownloadManager;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGFileHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.google.gson.Gson;
import com.sysavan.image.SysavanImage;
import com.sysavan.image.model.ImageModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGJsInterface {
    public static final String INTERFACE_NAME = "BiguoSDK";
    /**
     * The WebView this bridge belongs to. Callbacks such as onAcceptPhoto, onUploadImgResult and
     * onDateSelect are loaded back into it, and fullScreen resizes and moves it.
     */
    private WebView webView;
    /**
     * Bound to the main looper because JavaScript-interface calls arrive on a WebView background
     * thread, while toasts, dialogs, activity starts and WebView calls belong on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Request code sent with the gallery pick in the no-argument getPhoto, so the activity's
     * result handling can tell this pick apart from other results.
     */
    public static final int REQUEST_CODE_GET_PHOTO = 1888;/*调用系统相册-选择图片*/
    /**
     * Static so that the static givePhotoTOH5 can reach the WebView that started the last gallery
     * pick. It is set only after the storage permission check passes, and it keeps pointing at
     * that WebView until another pick replaces it.
     */
    public static WebView webViewUsePhoto;

    public BGJsInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * 密码修改成功
     */
    @JavascriptInterface
    public void onPwdChange() {
        // Posted to the main thread because it shows a toast; the user is then logged out, which
        // ends the session that used the old password.
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             BGLog.toast("密码修改成功！");
                             BGSDK.loginOut();
                         }
                     }
        );
    }

    /**
     * 切换账号
     */
    @JavascriptInterface
    public void switchAccout() {
        // Switching accounts is done only by logging out; nothing else is reset here.
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             BGSDK.loginOut();
                         }
                     }
        );
    }

    /**
     * 关闭闪屏界面的推荐
     */
    @JavascriptInterface
    public void closeSplash(String jsParams) {
        // The jsParams argument is ignored; the call only closes the recommendation shown by the
        // tips manager.
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             BGTipsManager.getInstance().closeRecomend();
                         }
                     }
        );
    }

    /**
     * 上传图片-调起相册
     */
    @Deprecated
    @JavascriptInterface
    public void getPhoto() {
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             // Runtime permissions exist from API 23. If storage access is not
                             // granted, the request is sent with code 1200 and the method returns
                             // without opening the gallery, so the page has to call getPhoto again
                             // once the user allows it.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                 int check = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                 if (check != PackageManager.PERMISSION_GRANTED) {
                                     BGLog.toast("您没有打开存储权限！");
                                     BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1200);
                                     return;
                                 }
                             }
                             // Stored before the pick starts, because the chosen image comes back
                             // later through the activity result and is handed to this WebView by
                             // givePhotoTOH5.
                             webViewUsePhoto = webView;/*保存该webview*/
                             Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                             galleryIntent.setType("image/*");
                             BGSession.getMainActivity().startActivityForResult(galleryIntent, REQUEST_CODE_GET_PHOTO);
                         }
                     }
        );
    }


    /**
     * @param maxCount 最多选择图片数
     */
    @JavascriptInterface
    public void getPhoto(int maxCount) {
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             // Uses the same storage-permission gate as the older overload: a
                             // missing grant starts the permission request and drops this call.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                 int check = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                 if (check != PackageManager.PERMISSION_GRANTED) {
                                     BGLog.toast("您没有打开存储权限！");
                                     BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1200);
                                     return;
                                 }
                             }
                             // The picker is attached to the WebView's parent, which is cast to
                             // ViewGroup, so the WebView must already sit in a layout. maxCount
                             // caps how many photos can be selected.
                             SysavanImage sysavanImage = new SysavanImage(BGSession.getMainActivity());
                             sysavanImage.setMaxSelectedPhoto(maxCount);
                             sysavanImage.show((ViewGroup) webView.getParent(), new SysavanImage.SysavanImageListener() {
                                 @Override
                                 public void onSelectImgResult(List<ImageModel> imageModelList) {
                                     /*选择完毕回调*/
                                     try {
                                         // Builds {imgUrls:[...], base64Imgs:[...]} with both
                                         // arrays filled in the same loop, so index i in each
                                         // refers to the same photo. For two selected photos, both
                                         // arrays hold two entries.
                                         JSONObject jsonObject = new JSONObject();
                                         JSONArray urlJsonArray = new JSONArray();
                                         JSONArray base64JsonArray = new JSONArray();
                                         if (imageModelList != null) {
                                             for (ImageModel imageModel : imageModelList) {
                                                 urlJsonArray.put(imageModel.getPath());
                                                 BGLog.e(imageModel.getPath());
                                                 // Each preview is the MediaStore micro thumbnail
                                                 // looked up by image id, which keeps the Base64
                                                 // payload much smaller than encoding the full file.
                                                 Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                                                         BGSession.getMainActivity().getContentResolver(),
                                                         imageModel.getId(),
                                                         MediaStore.Images.Thumbnails.MICRO_KIND,
                                                         null);
                                                 String smallImgBase64 = BGFileHelper.bitmapToBase64(bitmap);
                                                 base64JsonArray.put(smallImgBase64);
                                             }
                                             jsonObject.put("imgUrls", urlJsonArray);
                                             jsonObject.put("base64Imgs", base64JsonArray);
                                             // The JSON object is inserted unquoted, so the page
                                             // receives an object literal. Nothing is sent when
                                             // the list is null or empty.
                                             if (urlJsonArray.length() > 0) {
                                                 webView.loadUrl("javascript:onAcceptPhoto(" + jsonObject + ")");
                                             }
                                         }
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             });
                         }
                     }
        );

    }


    /**
     * 给h5传入图片路径
     *
     * @param imgUrl
     */
    @Deprecated
    public static void givePhotoTOH5(String imgUrl) {
        // Does nothing until a gallery pick has stored a WebView. The path goes through
        // JSONObject.quote, so quotes or backslashes in it cannot break the generated call.
        if (webViewUsePhoto != null) {
            BGLog.d(imgUrl);
            webViewUsePhoto.loadUrl("javascript:onAcceptPhoto(" + JSONObject.quote(imgUrl) + ")");
        }
    }

    /**
     * 上传图片
     *
     * @param params
     * @param urlApi
     * @param imgUrl 移除http://androidimg的部分
     */
    @JavascriptInterface
    public void uploadImg(final String params, final String urlApi, final String imgUrl) {
        BGLog.d(params + " =====:" + urlApi + " =====:" + imgUrl);
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // replace removes every occurrence of the prefix, not only a leading one.
                        // A value made of the prefix followed by /a.jpg becomes /a.jpg, which is
                        // then given to the uploader as a local path.
                        String imgPath = imgUrl.replace("http://androidimg", "");
                        /*请求urlapi连接*/
                        BGFileHelper.uploadImg(params, urlApi, imgPath, new BGSDKListener() {
                            @Override
                            public void onFinish(Map<String, Object> msg, String errCode) {
                                // The result map is turned into a JSON string and quoted, so the
                                // page receives a string it must parse itself. If building the
                                // JSON fails, the exception text is sent through the same page
                                // callback instead.
                                try {
                                    JSONObject jo = new JSONObject(msg);
                                    webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(jo.toString()) + ")");
                                } catch (Exception e) {
                                    webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(e.toString()) + ")");
                                }
                            }
                        });
                    }
                }
        );

    }


    /**
     * 上传图片
     *
     * @param params
     * @param urlApi
     */
    @JavascriptInterface
    public void uploadImg(final String params, final String urlApi) {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // params must be a JSON object with an imgs array. Malformed text or a
                            // missing key throws JSONException, which is logged, and then no
                            // upload is started.
                            JSONObject jRoot = new JSONObject(params);
                            JSONArray imgs = jRoot.getJSONArray("imgs");
                            for (int i = 0; i < imgs.length(); i++) {
                                String imgUrl = imgs.optString(i);
                                /*请求urlapi连接*/
                                BGFileHelper.uploadImg("{}", urlApi, imgUrl, new BGSDKListener() {
                                    @Override
                                    public void onFinish(Map<String, Object> msg, String errCode) {
                                        try {
                                            JSONObject jo = new JSONObject(msg);
                                            webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(jo.toString()) + ")");
                                        } catch (Exception e) {
                                            webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(e.toString()) + ")");
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BGLog.e("uploadImg --- JSON解释错误");
                        }
                    }
                }
        );

    }

    /**
     * 实名认证通过
     */
    @JavascriptInterface
    public void realNamePass() {
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             BGLog.toast("实名认证通过");
                             BGTipsManager.getInstance().closeRealName();
                             /*重新请求获取用户信息*/
                             BGLoginAction.requestUserInfo(BGSession.getLoginInfo().getUserId(), BGSession.getLoginInfo().getAuthorizeCode(), new BGSDKListener() {
                                 @Override
                                 public void onFinish(Map<String, Object> msg, String errCode) {
                                     if (errCode.equals(BGErrorCode.SUCCESS)) {
                                         /*获取到用户信息*/
                                         JSONObject jUserInfo = (JSONObject) msg.get("data");
                                         BGSession.setUserInfo(jUserInfo);
                                     }
                                 }
                             });
                         }
                     }
        );
    }

    /**
     * 关闭实名认证窗口
     */
    @JavascriptInterface
    public void closeRealName() {
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             BGTipsManager.getInstance().closeRealName();
                             // Records when the dialog was dismissed, in epoch milliseconds, along
                             // with closing it.
                             BGSPHelper.savePassRealnameTime(System.currentTimeMillis());
                         }
                     }
        );
    }

    /**
     * 浏览器无上下文打开url
     *
     * @param url
     */
    @JavascriptInterface
    public void openUrl(final String url) {
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             // Uri.parse does no validation. A string that no app can handle makes
                             // startActivity throw; the exception is caught and logged, so the
                             // bridge call fails quietly.
                             try {
                                 Uri uri = Uri.parse(url);
                                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                 BGSession.getMainActivity().startActivity(intent);

                             } catch (Exception e) {
                                 e.printStackTrace();
                                 BGLog.e(e.toString());
                             }
                         }
                     }
        );
    }


    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Runs on the bridge thread and returns its JSON string directly. With no login, token,
        // tx_id and account stay empty strings, while is_must_realname is still read from the init
        // model, which therefore must be present.
        String token = "";
        String tx_id = "";
        String account = "";
        if (BGSession.getLoginInfo() != null) {
            token = BGSession.getLoginInfo().getAuthorizeCode();
            tx_id = BGSession.getLoginInfo().getUserId();
            account = BGSession.getLoginInfo().getAccount();
        }

        int isMustRealName = BGSession.getInitModel().getIs_must_realname();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("tx_id", tx_id);
            jsonObject.put("account", account);
            jsonObject.put("is_must_realname", isMustRealName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 获取游戏角色信息
     */
    @JavascriptInterface
    public String getGameRoleInfo() {
        // Returns the last reported role as a JSON string, or an empty string when no role data
        // exists or building the object fails. An empty string therefore means no role is
        // available.
        BGDataEntity bgDataEntity = BGReportManager.getInstance().getGameRoleInfo();
        if (bgDataEntity != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("role_name", bgDataEntity.getRoleName());
                jsonObject.put("createTime", bgDataEntity.getDataCreateTime());
                jsonObject.put("server_key", bgDataEntity.getServerName());
                jsonObject.put("server_id", bgDataEntity.getServerId());
                jsonObject.put("role_level", bgDataEntity.getRoleLevel());
                jsonObject.put("role_id", bgDataEntity.getRoleId());
                jsonObject.put("dataType", bgDataEntity.getDataType());
                jsonObject.put("ext", bgDataEntity.getExt());
                jsonObject.put("gameName", BGDeviceHelper.getAppName(BGSession.getMainActivity()));
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 获取设备参数
     *
     * @return
     */
    @JavascriptInterface
    public String getDeviceParams() {
        // Each device parameter becomes one string property of a single JSON object.
        Map<String, String> deviceParams = BGParamsHelper.deviceParams();
        JSONObject jsonObject = new JSONObject(deviceParams);
        return jsonObject.toString();
    }

    /**
     * 当前app是否为竖屏
     *
     * @return
     */
    @JavascriptInterface
    public boolean isPortrait() {
        // Reports false when no main activity is set, so landscape and unknown look the same to
        // the page.
        if (BGSession.getMainActivity() != null) {
            return BGDeviceHelper.isPortrait(BGSession.getMainActivity());
        }
        return false;
    }


    /**
     * 第一次打开APP
     *
     * @return
     */
    @JavascriptInterface
    public boolean isFirstOpenApp() {
        // Returns true only when the stored flag is exactly yes, and then writes no. Only one call
        // after the flag is set sees true; a missing or other value gives false.
        String is_first_open_app = BGSPHelper.loadCustom("is_first_open_app");
        if ("yes".equals(is_first_open_app)) {
            BGSPHelper.saveCustom("is_first_open_app", "no");
            return true;
        }
        return false;
    }


    /**
     * 调用分享游戏
     */
    @JavascriptInterface
    public void shareGame(String jsParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the content field is used. If it is absent, optString gives an empty
                    // string and an empty share is still offered. Unparsable jsParams is logged
                    // and no chooser opens.
                    JSONObject jObject = new JSONObject(jsParams);
                    String content = jObject.optString("content");

                    // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target
                    // app; the subject line is fixed.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/*");    //分享文本
                    intent.putExtra(Intent.EXTRA_SUBJECT, "示例平台");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    BGSession.getMainActivity().startActivity(Intent.createChooser(intent, "请选择要分享的应用"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 大额支付
     *
     * @param orderInfo 订单对应数据
     * @see "jsParams 内数据实例：<br/>"
     * +"        "title":"测试订单",<br/>"
     * +"        "roleName":"测试角色",<br/>"
     * +"        "roleId":"2222",<br/>"
     * +"        "productName":"钻石",<br/>"
     * +"        "roleLevel":"2",<br/>"
     * +"        "serverId":"4",<br/>"
     * +"        "serverName":"zone",<br/>"
     * +"        "productValue":"50",<br/>"
     * +"        "money":"10",<br/>"
     * +"        "tradeNo":"195556702"+<br/>"
     * +"}<br/>"
     */
    @Deprecated
    @JavascriptInterface
    public void vipPay(String orderInfo) {
        // Parses the order and sends it through BGSDK.pay with the large-payment flag forced on.
        // pay, by contrast, reads isBig from the page and goes to the pay manager.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(orderInfo);
                    BGOrderInfo orderEntity = BGOrderInfo.create();
                    // optString returns an empty string for any missing key, so absent fields
                    // reach the order as empty strings, not null.
                    String tradeNo = jsonObject.optString("tradeNo");
                    String money = jsonObject.optString("money");
                    String roleName = jsonObject.optString("roleName");
                    String roleId = jsonObject.optString("roleId");
                    String productName = jsonObject.optString("productName");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String serverId = jsonObject.optString("serverId");
                    String serverName = jsonObject.optString("serverName");
                    String productValue = jsonObject.optString("productValue");
                    String notifyUrl = jsonObject.optString("notifyUrl");
                    String currency = jsonObject.optString("currency");//支持提示币种
                    String custom = jsonObject.optString("custom");//支持透传参数

                    // money must be a whole-number string: 10 becomes 10, while 10.5 or an empty
                    // value throws NumberFormatException. That exception is caught below, so no
                    // order is placed and the page gets no reply.
                    orderEntity.setTradeNo(tradeNo)
                            .setRoleName(roleName).setMoney(Integer.valueOf(money)).setRoleId(roleId).setProductName(productName)
                            .setRoleLevel(roleLevel).setServerId(serverId).setServerName(serverName)
                            .setProductValue(productValue).setNotifyUrl(notifyUrl).setVipPay(true).setCustom(custom);
                    // currency is set only when non-empty, leaving the order's own default in
                    // place otherwise.
                    if (!currency.equals("")) {
                        orderEntity.setCurrency(currency);//设置提示币种
                    }
                    BGSDK.pay(orderEntity);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 支付
     *
     * @param orderInfo 订单对应数据
     * @see "jsParams 内数据实例：<br/>"
     * +"        "title":"测试订单",<br/>"
     * +"        "roleName":"测试角色",<br/>"
     * +"        "roleId":"2222",<br/>"
     * +"        "productName":"钻石",<br/>"
     * +"        "roleLevel":"2",<br/>"
     * +"        "serverId":"4",<br/>"
     * +"        "serverName":"zone",<br/>"
     * +"        "productValue":"50",<br/>"
     * +"        "money":"10",<br/>"
     * +"        "tradeNo":"195556702"+<br/>"
     * +"}<br/>"
     */
    @JavascriptInterface
    public void pay(String orderInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(orderInfo);
                    BGOrderInfo orderEntity = BGOrderInfo.create();
                    String tradeNo = jsonObject.optString("tradeNo");
                    String money = jsonObject.optString("money");
                    String roleName = jsonObject.optString("roleName");
                    String roleId = jsonObject.optString("roleId");
                    String productName = jsonObject.optString("productName");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String serverId = jsonObject.optString("serverId");
                    String serverName = jsonObject.optString("serverName");
                    String productValue = jsonObject.optString("productValue");
                    String notifyUrl = jsonObject.optString("notifyUrl");
                    String currency = jsonObject.optString("currency");//支持提示币种
                    String custom = jsonObject.optString("custom");//支持透传参数
                    // Payment method name, passed as-is to performOrder below; an empty string
                    // when the page omits it.
                    String pay_way = jsonObject.optString("pay_way");//支付方式
                    // optBoolean gives false when isBig is missing or cannot be read as a boolean,
                    // so orders are normal-size unless the page says otherwise.
                    boolean isVipPay = jsonObject.optBoolean("isBig");//是否是大额支付
                    orderEntity.setTradeNo(tradeNo)
                            .setRoleName(roleName).setMoney(Integer.valueOf(money)).setRoleId(roleId).setProductName(productName)
                            .setRoleLevel(roleLevel).setServerId(serverId).setServerName(serverName).setProductValue(productValue)
                            .setNotifyUrl(notifyUrl).setVipPay(isVipPay).setCustom(custom);
                    if (!currency.equals("")) {
                        orderEntity.setCurrency(currency);//设置提示币种
                    }
                    // For orders started from the page, the extended parameters hold buy_type 1,
                    // passed to performOrder together with the chosen pay_way.
                    Map<String, String> extendParam = new HashMap<>();
                    extendParam.put("buy_type", "1");
                    BGPayManager.getInstance().performOrder(orderEntity, pay_way, extendParam);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * js请求保存图片
     *
     * @param jsParams
     */
    @JavascriptInterface
    public void saveImage(final String jsParams) {
        BGSession.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsParams);
                            BGLog.d("saveImage：" + jsonObject.toString());
                            String img_url = jsonObject.optString("img_url");//base64字符串  或者网络url地址
                            // startsWith http matches both http and https addresses, and these go
                            // to the network saver. Any other value is decoded as Base64 text.
                            if (img_url.startsWith("http")) {
                                /*网络url地址*/
                                BGApkHelper.saveNetImage(img_url);
                            } else {
                                /*base64字符串*/
                                //将字符串转换为Bitmap类型
                                byte[] imgBytes = Base64.decode(img_url, Base64.DEFAULT);
                                // If the decoded bytes are not an image, decodeByteArray returns
                                // null and the later compress call throws, ending in the final
                                // catch, which only logs. Invalid Base64 likewise throws
                                // IllegalArgumentException into that catch.
                                Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);

                                // The image is written twice: first into a fixed folder on shared
                                // storage, then into DCIM so the gallery can index it. mkdirs
                                // changes nothing when the folder already exists.
                                String imgsFolderPath = "/sdcard/示例平台";
                                File imgsFolder = new File(imgsFolderPath);//创建目录
                                imgsFolder.mkdirs();
                                String appName = BGDeviceHelper.getAppName(BGSession.getMainActivity());
                                // The file name is the app name, an underscore, the current epoch
                                // milliseconds and .jpg. For example, an app named Demo at
                                // millisecond 1000 gives Demo_1000.jpg.
                                String imgPath = imgsFolderPath + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";//保存图片的路径
                                File fImg = new File(imgPath);
                                fImg.createNewFile();
                                //保存为图片
                                FileOutputStream fileOutputStream = new FileOutputStream(imgPath);
                                // JPEG at quality 100, the highest setting, so the saved copy
                                // loses as little as JPEG allows.
                                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                // 刷新流
                                fileOutputStream.flush();
                                // 关闭流
                                fileOutputStream.close();
                                //系统相册中显示
                                String systemImgsFolderPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;//保存到系统相册目录下
                                File systemImgsFolder = new File(systemImgsFolderPath);
                                systemImgsFolder.mkdirs();
                                // The time is read again here, so the DCIM copy may carry a
                                // different millisecond stamp than the first copy.
                                String systemImgPath = systemImgsFolderPath + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";//保存图片的路径
                                File systemFImg = new File(systemImgPath);
                                systemFImg.createNewFile();
                                FileOutputStream systemfileOutputStream = new FileOutputStream(systemImgPath);
                                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, systemfileOutputStream);
                                // 刷新流
                                systemfileOutputStream.flush();
                                // 关闭流
                                systemfileOutputStream.close();
                                // The media-scanner broadcast with a file URI asks the system to
                                // index the DCIM copy so it shows up in the gallery.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + systemImgPath));
                                BGSession.getMainActivity().sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            // Write failures, such as a missing storage permission, are shown to
                            // the user as a toast; JSON and other errors are only logged.
                            e.printStackTrace();
                            BGLog.toast("保存失败，检查权限");
                        } catch (Exception e) {
                            e.printStackTrace();
                            BGLog.e("其他异常：" + e.toString());
                        }
                    }
                }
        );
    }


    /**
     * 复制文本
     *
     * @param text
     */
    @JavascriptInterface
    public void copyText(final String text) {
        BGSession.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The clip gets a null label. The confirmation toast appears only when the
                        // clipboard service was available.
                        ClipboardManager clipboardManager = (ClipboardManager) BGSession.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(null, text);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clipData);
                            BGLog.toast("已复制！");
                        }
                    }
                }
        );
    }


    /**
     * Layout saved by fullScreen(1) and restored by any other flag. lastWidth also marks whether a
     * layout was saved, since the restore step is skipped while it is 0.
     */
    int lastOrientation = 0;
    int lastWidth = 0;
    int lastHeight = 0;
    float lastX = 0;
    float lastY = 0;

    /**
     * mainActivity弹窗切换横竖屏
     *
     * @param fullScreenFlag 1：切换竖屏全屏      其他：还原
     */
    @JavascriptInterface
    public void fullScreen(final int fullScreenFlag) {
        BGSession.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        int appW = BGDeviceHelper.deviceWidth(BGSession.getMainActivity());
                        int appH = BGDeviceHelper.deviceHeight(BGSession.getMainActivity());
                        BGLog.d("js请求fullScreen：" + fullScreenFlag);
                        /*也可以切换横竖屏*/
                        if (fullScreenFlag == 1) {
                            // The orientation is saved before portrait is forced, so the restore
                            // branch can put back exactly what the activity had requested.
                            lastOrientation = BGSession.getMainActivity().getRequestedOrientation();/*记录当前横竖屏幕*/
                            BGSession.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);/*强制竖屏*/
                            // The cast requires the WebView to sit in a FrameLayout. Its size and
                            // position are captured before they are overwritten.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                            lastWidth = layoutParams.width;
                            lastHeight = layoutParams.height;
                            lastX = webView.getX();
                            lastY = webView.getY();

                            // The short side becomes the width and the long side the height,
                            // whatever the current orientation. With 1920 by 1080 reported, the
                            // WebView is sized 1080 wide and 1920 tall, then moved to the top-left
                            // corner.
                            layoutParams.width = Math.min(appH, appW);
                            layoutParams.height = Math.max(appH, appW);
                            webView.setLayoutParams(layoutParams);
                            webView.setX(0);
                            webView.setY(0);
                        } else {
                            // Restores only after a full-screen call has saved a non-zero width.
                            // The saved values are not cleared, so repeating the restore applies
                            // the same layout again.
                            if (lastWidth != 0) {
                                BGSession.getMainActivity().setRequestedOrientation(lastOrientation);/*恢复横竖屏*/
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                                layoutParams.width = lastWidth;
                                layoutParams.height = lastHeight;
                                webView.setX(lastX);
                                webView.setY(lastY);
                                webView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
        );
    }



    /**
     * socket连接上事件监听
     */
    public static void onSocketConnect() {
       BGSession.getMainHandler().post(
               new Runnable() {
                   @Override
                   public void run() {
                       // Socket events go to whichever WebView the user-center manager currently
                       // shows, not to this instance's WebView. If none is showing, the event is
                       // dropped.
                       WebView showingWebView = BGUserCenterManager.getInstance().getWebView();
                       if (showingWebView != null) {
                           showingWebView.loadUrl("javascript:onSocketConnect()");
                       }
                   }
               }
       );

    }


    /**
     * socket断开事件监听
     */
    public static void onSocketDisConnect() {
        BGSession.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Same delivery path as onSocketConnect; the event is dropped when no
                        // user-center WebView is showing.
                        WebView showingWebView = BGUserCenterManager.getInstance().getWebView();
                        if (showingWebView != null) {
                            showingWebView.loadUrl("javascript:onSocketDisConnect()");
                        }
                    }
                }
        );

    }

    /**
     * socket收到消息时的回调
     */
    public static void onSocketReceive(final String data) {
        BGSession.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView showingWebView = BGUserCenterManager.getInstance().getWebView();
                        if (showingWebView != null) {
                            try {
                                /*判断是否是 getMsgRecord 返回的json*/
                                JSONObject jsonObject = new JSONObject(data);
                                // A getMsgRecord reply is inserted as an object literal, while
                                // every other message is passed as a quoted string, so the page's
                                // onSocketReceive has to handle both shapes.
                                if (jsonObject.optString("action").equals("getMsgRecord")) {
                                    showingWebView.loadUrl("javascript:onSocketReceive(" + jsonObject + ")");
                                }else {
                                    showingWebView.loadUrl("javascript:onSocketReceive(" + JSONObject.quote(data) + ")");
                                }
                                BGLog.e("发送socket消息给js："+jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }


    /**
     * 发送socket消息
     */
    @JavascriptInterface
    public static void sendSocketMsg(String data) {
        // Passes the page's text to the socket manager unchanged; nothing is parsed here.
        BGWebSocketManager.getInstance().sendMessage(data);
    }

    @JavascriptInterface
    public String getRouter() {
        // Returns the router only while is_get_router is 0, calling setRouterStatus before reading
        // it. In every other case it returns null.
        if (BGSession.getInitModel().getIs_get_router() == 0) {
            BGSession.getInitModel().setRouterStatus();
            return BGSession.getInitModel().getRouter();
        }
        return null;
    }


    /**
     * 显示安卓时间选择dialog
     *
     * @param date 指定时间 将以此时间作为默认选中时间
     */
    @JavascriptInterface
    public void getDate(String date) {
        // Parsing happens on the bridge thread before the dialog is posted. With fewer than three
        // dash-separated parts, the picker starts on today. Otherwise the first three parts are
        // parsed, and a non-number throws NumberFormatException from the bridge call before any
        // dialog is posted.
        String[] split = date.split("-");
        final Calendar cd = Calendar.getInstance();
        if (split.length > 2) {
            cd.set(Calendar.YEAR, Integer.parseInt(split[0]));
            // Calendar months start at 0, so a month field of 5 is stored as 4. onDateSelect adds
            // 1 back, so the page sees 5 again.
            cd.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
            cd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[2]));
        }
        BGSession.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Uses the Holo light theme, with the prefilled calendar as the first
                            // selection. The listener also writes the pick back into cd, so the
                            // captured calendar ends up holding the chosen date.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(BGSession.getMainActivity(), AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    cd.set(Calendar.YEAR, year);
                                    cd.set(Calendar.MONTH, monthOfYear);
                                    cd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    // The arguments are plain numbers: year, one-based month, then
                                    // day.
                                    webView.loadUrl("javascript:onDateSelect(" + year + "," + (monthOfYear + 1) + "," + dayOfMonth + ")");
                                }
                            }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));

                            datePickerDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @JavascriptInterface
    public void showToast(final String msg) {
        // Posted to the main thread because toasts have to be shown from the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGLog.toast(msg);
            }
        });
    }


    /**
     * 获取管理后台配置的数据
     *
     * @see BGSession#getInitModel()
     */
    @JavascriptInterface
    public String getSDKInitData() {
        // Each admin switch becomes true only when its value is exactly 1, and false for any other
        // value. Gson turns the map into a JSON object such as {"user":true,"vip":false}, and key
        // order is not fixed because the map is a HashMap.
        Map<String,Object> initMap = new HashMap<>();
        /*用户中心入口开关,true=开启,false=关闭*/
        boolean is_user = (BGSession.getInitModel().getIs_user() == 1);
        initMap.put("user", is_user);
        /*客服中心入口开关,true=开启,false=关闭*/
        boolean is_customer = (BGSession.getInitModel().getIs_customer() == 1);
        initMap.put("customer", is_customer);
        /*游戏中心入口开关,true=开启,false=关闭*/
        boolean is_game = (BGSession.getInitModel().getIs_game() == 1);
        initMap.put("game", is_game);
        /*发现入口开关,true=开启,false=关闭*/
        boolean is_find = (BGSession.getInitModel().getIs_find() == 1);
        initMap.put("find", is_find);
        /*礼包入口开关,true=开启,false=关闭*/
        boolean is_gift_package = (BGSession.getInitModel().getIs_gift_package() == 1);
        initMap.put("gift_package", is_gift_package);
        /*资讯入口开关,true=开启,false=关闭*/
        boolean is_news = (BGSession.getInitModel().getIs_news() == 1);
        initMap.put("news", is_news);
        /*VIP入口开关,true=开启,false=关闭*/
        boolean is_vip = (BGSession.getInitModel().getIs_vip() == 1);
        initMap.put("vip", is_vip);

        Gson gson = new Gson();
        return gson.toJson(initMap);
    }

    /**
     * 获取此app当前悬浮球红点数据
     * @return 数组对应json串
     */
    @JavascriptInterface
    public String getFloatWinRedPoint(){
        try {
            // redPoints is rendered with its own toString and parsed again into a JSON array
            // string. A parse failure returns an empty string instead.
            JSONArray jsonArray = new JSONArray(BGWebSocketManager.Session.redPoints.toString());
            return jsonArray.toString();
        } catch (JSONException e) {
            BGLog.e("红点数据转换JSON异常。");
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 悬浮球出现红点
     *
     * @param name 红点名称
     */
    @JavascriptInterface
    public static void addFloatWinRedPoint(String name) {
        // The contains check keeps each name at most once, so adding a badge that already exists
        // changes nothing.
        if(!BGWebSocketManager.Session.redPoints.contains(name)){
            BGWebSocketManager.Session.redPoints.add(name);//添加到集合中
        }
    }


    /**
     * 悬浮球消除红点
     *
     * @param name 红点名称
     */
    @JavascriptInterface
    public void removeFloatWinRedPoint(String name) {
        // Removing a name that is not present changes nothing.
        BGWebSocketManager.Session.redPoints.remove(name);
    }

    /**
     * 判断当前是否是红包渠道
     */
    @JavascriptInterface
    public boolean IsUseRedEnvelope() {
        boolean useRedEnvelope = false;

        try {
            BGLog.d("红包渠道");
            // Red-envelope support is detected by reflection: the result is true only if the class
            // loads and its getInstance returns non-null. A missing class or method, or any
            // failure while invoking it, is logged and gives false.
            Class<?> managerClass = Class.forName("com.bg.sdk.BGRedEnvelopeManager");
            /*先获取实例*/
            Method getInstance = managerClass.getDeclaredMethod("getInstance");
            Object manager = getInstance.invoke(null);
            if (manager != null) {
                useRedEnvelope = true;
            }

        } catch (Exception ex) {
            BGLog.e("未找到红包渠道");
            BGLog.e(Arrays.toString(ex.getStackTrace()));
        }
        return useRedEnvelope;
    }


    /**
     * 统一代码入口：在当前显示的webView中执行js命令
     */
    public static void evaluateJavascript(String js, ValueCallback<String> resultCallback) {
        try {
            BGLog.e("执行js命令：" + js);
            // Targets the user-center WebView. When none is showing, the script is dropped and the
            // callback never runs. The lookup happens on the calling thread, while the script
            // itself runs in a post to the main thread.
            WebView JsWebView = BGUserCenterManager.getInstance().getWebView();
            if (JsWebView != null) {
                BGSession.getMainHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // evaluateJavascript with a result callback is available from API
                                // 19. Older versions fall back to loadUrl, where resultCallback is
                                // never called.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    JsWebView.evaluateJavascript(js, resultCallback);
                                } else {
                                    JsWebView.loadUrl(js);
                                }
                            }
                        }
                );
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 下载APP
     */
    @JavascriptInterface
    public void downloadApk(final String apkUrl, final String taskId, final String packageName) {
        // Logged on the bridge thread; the download itself starts from the main thread, keyed by
        // taskId, which pause and keepOn use later.
        BGLog.e("downloadApk:" + apkUrl);
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        BGDownloadManager.getInstance().downloadApk(apkUrl, taskId, packageName);
                    }
                }
        );
    }


    /**
     * 打开APP
     */
    @JavascriptInterface
    public void openApp(String packageName) {
        // Runs on the bridge thread without posting. When the package is reported installed, its
        // launch intent is started from the main activity; otherwise a toast says it is not
        // installed.
        PackageManager packageManager = BGSession.getApplicationContext().getPackageManager();
        if (BGApkHelper.checkPackInfo(packageName)) {
            //跳回首页
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            BGSession.getMainActivity().startActivity(intent);
        } else {
            BGLog.toast("你还没有安装此应用");
        }

    }


    /**
     * 是否是开发模式
     */
    @JavascriptInterface
    public boolean isDevMode() {
        // Development mode is inferred from a non-empty domain override in BGUrl.
        if (BGUrl.REPLACE_DOMIN.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 平台的游戏是否已安装
     */
    @JavascriptInterface
    public boolean appIsInstall(String packageName) {
        // Uses the same installed-package check as openApp.
        return BGApkHelper.checkPackInfo(packageName);
    }


    /**
     * 暂停下载
     */
    @JavascriptInterface
    public void pause(final String taskId) {
        // Download controls are posted and identified by the taskId the page passed to
        // downloadApk.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        BGDownloadManager.getInstance().pause(taskId);
                    }
                }
        );
    }


    /**
     * 继续下载
     */
    @JavascriptInterface
    public void keepOn(final String taskId) {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        BGDownloadManager.getInstance().keepOn(taskId);
                    }
                }
        );
    }



    /**
     * 获取SDK内正在下载和下载完成的信息
     */
    @JavascriptInterface
    public String getAllDownInfo(){
        try{
            // Any failure while collecting task info becomes an empty string, so the page gets
            // either the manager's string form or nothing.
            return BGDownloadManager.getInstance().getAllTaskInfo().toString();
        }catch (Exception e){
            return "";
        }

    }

    /**
     * 安装APP
     * @param filePath 文件路径
     */
    @JavascriptInterface
    public void installApk(final String filePath){
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The existence check runs before installApk is called; a missing or
                        // unfinished file only shows a toast.
                        if ((new File(filePath)).exists()){
                            BGDownloadManager.getInstance().installApk(filePath);
                        }else{
                            BGLog.toast("所传递的文件不存在，或者未下载完成");
                        }

                    }
                }
        );
    }


}
