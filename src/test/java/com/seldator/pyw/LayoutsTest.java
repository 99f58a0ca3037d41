/*
 * Inflates each layout named in LAYOUTS inside a Robolectric activity, then checks that it holds
 * the ids and view classes that the UI code relies on. After that it resolves the named drawables,
 * anims and styles, and opens one asset. Every resource is found with getIdentifier in the
 * activity's package. Views are fetched with findViewById and matched with isInstance against a
 * class that viewClass loads by name. Failure messages name the layout and the id, so a renamed or
 * retyped view points straight at its row.
 */
package com.seldator.pyw;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout the code inflates by name, found the way the code finds it (getIdentifier in the app
 * package), holds every id the code looks up in it, of the class the code casts it to; and every
 * drawable, anim and style the code names resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * These custom views are given by full class name, so viewClass loads them as is; both must be
     * on the test classpath, or the test fails with ClassNotFoundException.
     */
    private static final String UC_NAV = "com.bg.sdk.usercenter.ui.BGUserCenterNavigationView";
    private static final String RED_TOGGLE = "com.bg.sdk.common.ui.BGRedToggleButton";

    /** layout, then id:Class (android.widget/view/webkit class by simple name, else full name). */
    private static final String[][] LAYOUTS = {
            {"sysavan_image_list", "gridView:GridView", "spinner:Spinner", "tv_sure:TextView", "title:View", "tv_cancel:View"},
            {"sysavan_item_folder", "icon:ImageView", "name:TextView", "count:TextView"},
            {"sysavan_item_image", "imageView:ImageView", "checkBox:CheckBox"},
            {"biguo_float_item", "bg_imageview:ImageView", "bg_name:TextView", "bg_point:View"},
            {"biguo_pay_view", "biguo_btn_close_area:View", "biguo_tv_title:TextView", "biguo_pay_tv_price:TextView",
                    "biguo_pay_rl_voucher:View", "biguo_pay_tv_type:TextView", "biguo_pay_rl_pay_type:View",
                    "biguo_pay_btn_confirm:Button", "biguo_pay_tv_voucher:TextView", "biguo_pay_tv_voucher_txb:TextView"},
            {"biguo_pay_view_old", "biguo_rl_alipay:View", "biguo_rl_wechat:View", "biguo_img_native_close:View",
                    "biguo_product_name:TextView", "biguo_tv_pay_price:TextView", "biguo_tv_card:TextView",
                    "biguo_tv_choose_card:TextView", "biguo_tv_des:TextView", "biguo_tv_real_pay:TextView",
                    "tv_tx_pay:View", "rl_product_title:View"},
            {"biguo_pay_card_list_view", "listview:ListView", "biguo_img_native_close:View"},
            {"biguo_pay_card_item_view", "count:TextView", "des:TextView", "use:TextView"},
            {"biguo_pay_voucher_view", "biguo_btn_close:ImageView", "biguo_btn_close_area:View", "biguo_tv_title:TextView",
                    "biguo_pay_voucher_list:ListView"},
            {"biguo_pay_voucher_item_view", "biguo_pay_bg_voucher:RelativeLayout", "biguo_voucher_tv_price:TextView",
                    "biguo_voucher_tv_use_price_limit:TextView", "biguo_voucher_tv_use_dec:TextView",
                    "biguo_voucher_tv_use_date_limit:TextView", "biguo_pay_voucher_rb:RadioButton"},
            {"biguo_pay_type_view", "biguo_btn_close:ImageView", "biguo_btn_close_area:View", "biguo_tv_title:TextView",
                    "biguo_pay_type_wx:View", "biguo_pay_type_rb_wx_area:View", "biguo_pay_type_zfb:View",
                    "biguo_pay_type_rb_zfb_area:View", "biguo_pay_type_rb_wx:RadioButton", "biguo_pay_type_rb_zfb:RadioButton"},
            {"biguo_confirm_dialog", "biguo_confirm_title:TextView", "biguo_confirm_message:TextView",
                    "biguo_confirm_btn_ok:View", "biguo_confirm_btn_cancel:View"},
            {"biguo_mini_game_view", "bg_webview:WebView"},
            {"biguo_mini_game_body_view", "tv_tips:TextView", "iv_confirm:ImageView"},
            {"biguo_agreement_view", "bg_btn_read:View", "bg_btn_cancel:View", "bg_webview:WebView"},
            {"biguo_toast_view", "bg_toast_title:TextView", "bg_toast_content:TextView", "bg_toast_btn_confirm:View"},
            {"biguo_loading_view"},
            {"biguo_incre_update_view", "biguo_incre_update_close_area:View", "biguo_incre_update_tv_update_version:TextView",
                    "biguo_incre_update_tv_update_size:TextView", "biguo_incre_update_tv_update_content:TextView",
                    "biguo_incre_update_btn_ignore:View", "biguo_incre_update_btn_confirm:Button"},
            {"biguo_add_shortcut_view", "bg_shortcut_content:TextView", "bg_btn_shortcut_close:View", "bg_btn_shortcut_confirm:View"},
            {"biguo_add_shortcut_guide_view", "btn_shortcut_guide_more:View", "bg_shortcut_guide_cb_ignore:CheckBox",
                    "btn_shortcut_guide_close:View"},
            {"biguo_add_shortcut_guide_detail_view", "bg_shortcut_guide_detail_back:View"},
            {"biguo_login_tip_top_view", "biguo_login_tip_logging_in:TextView", "biguo_login_tv_sw_account:View"},
            {"biguo_tips_top_view", "bg_tv_tips:TextView", "bg_btn_tips:View"},
            {"biguo_tips_bulletin_view", "biguo_btn_close_area:View", "biguo_tv_title:TextView", "biguo_btn_read:View",
                    "biguo_btn_add_group:View", "bg_webview:WebView"},
            {"biguo_real_name_view", "bg_webview:WebView", "bg_web_error_rl:RelativeLayout", "bg_btn_refresh:View"},
            {"biguo_exit_view", "bg_webview:WebView", "biguo_btn_close_area:View", "biguo_tv_title:TextView",
                    "biguo_exit_btn_confirm:View", "biguo_exit_btn_cancel:View"},
            {"biguo_exit_view_nothing", "biguo_btn_close:View", "biguo_tv_title:TextView", "biguo_exit_btn_confirm:View",
                    "biguo_exit_btn_cancel:View"},
            {"biguo_message_view", "bg_btn_close:View", "bg_tv_message:TextView"},
            {"biguo_splash_view", "bg_imageview:ImageView"},
            {"biguo_recommend_view", "bg_webview:WebView"},
            {"biguo_strong_update_view", "bg_content:TextView", "bg_progress:ProgressBar", "bg_progress_des:TextView",
                    "bg_btn_ok:Button"},
            {"biguo_login_forgetpwd_view", "bg_btn_back:View", "bg_btn_confirm:View", "bg_btn_verify_code:Button",
                    "bg_clear:View", "bg_clear2:View", "bg_tv_connectkf:TextView", "bg_et_code:EditText",
                    "bg_et_phone:EditText", "bg_et_pwd:EditText", "bg_tg_look:ToggleButton"},
            {"biguo_login_user_view", "bg_btn_phone:View", "bg_btn_enter:View", "bg_tv_forget:View", "bg_tv_quick:View",
                    "bg_clear:View", "bg_clear2:View", "bg_et_phone:EditText", "bg_et_pwd:EditText",
                    "bg_listview:ListView", "bg_iv_more:ImageView", "bg_tg_look:ToggleButton"},
            {"biguo_login_history_item", "bg_textview:TextView", "bg_clear:View"},
            {"biguo_login_agreement_view", "bg_btn_read:View", "bg_webview:WebView"},
            {"biguo_login_phone_view", "bg_btn_quick:View", "bg_btn_enter:View", "bg_btn_verify_code:Button",
                    "bg_et_phone:EditText", "bg_et_code:EditText", "bg_tv_agreement:TextView", "bg_tv_user:TextView",
                    "bg_clear:View"},
            {"biguo_login_quick_view", "bg_btn_enter:View", "bg_tv_user:View", "bg_tv_account:TextView", "bg_tv_pwd:TextView"},
            {"biguo_usercenter", "bg_textview:View", "bg_webview:WebView"},
            {"biguo_usercenter_view_p", "bg_naviView:" + UC_NAV, "bg_listview:ListView", "bg_textview:View"},
            {"biguo_usercenter_view_l", "bg_naviView:" + UC_NAV, "bg_listview:ListView", "bg_textview:View"},
            {"biguo_usercenter_item", "bg_tv_name:TextView", "bg_btn:" + RED_TOGGLE},
    };

    /** Drawables, anims and styles the code names (BGUIHelper.drawableID/animID/styleID). */
    private static final String[] NAMED = {
            "drawable/ibiguo_shape_float_close_bg", "drawable/ibiguo_float", "drawable/ibiguo_float_hide_left",
            "drawable/ibiguo_float_hide_right", "drawable/ibiguo_float_account", "drawable/ibiguo_float_gift",
            "drawable/ibiguo_float_gw", "drawable/ibiguo_float_vip", "drawable/ibiguo_float_question",
            "drawable/ibiguo_float_find", "drawable/ibiguo_float_message", "drawable/ibiguo_bg_btn_back",
            "drawable/ibiguo_arrow_down", "drawable/ibiguo_arrow_up",
            "drawable/ibiguo_usercenter_item_user_toggle", "drawable/ibiguo_usercenter_item_customer_toggle",
            "drawable/ibiguo_usercenter_item_recomand_toggle", "drawable/ibiguo_usercenter_item_find_toggle",
            "drawable/ibiguo_usercenter_item_gift_toggle", "drawable/ibiguo_usercenter_item_message_toggle",
            "drawable/ibiguo_usercenter_item_card_toggle", "drawable/ibiguo_usercenter_item_vip_toggle",
            "anim/ibiguo_anim_login_show_right2left", "anim/ibiguo_anim_login_show_left2right",
            "anim/ibiguo_anim_login_show_top2bottom", "anim/ibiguo_anim_login_hide_left2right",
            "anim/ibiguo_anim_login_hide_right2left", "anim/ibiguo_anim_login_hide_top2bottom",
            "style/bg_popwin_bulletin_anim_style", "style/bg_popwin_pay_anim_style",
            "style/bg_popwin_toptips_anim_style", "style/bg_popwin_user_center_anim_style",
    };

    /**
     * In each row, row[0] is the layout name and the later cells are id:Class pairs; a row with
     * only a name, such as biguo_loading_view, only checks that the layout exists and inflates.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
        // setup() takes the activity through create, start and resume, so its resources and theme
        // are ready for inflation.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = activity.getResources();
        // The code under test looks up its resources by name in the app package, so the test does
        // the same instead of using R fields.
        String pkg = activity.getPackageName();
        for (String[] row : LAYOUTS) {
            // getIdentifier returns 0 when no resource has that name and type, and the assertion
            // turns that into a failure naming the layout.
            int layout = res.getIdentifier(row[0], "layout", pkg);
            assertNotEquals(row[0], 0, layout);
            // With a null parent, the inflated layout's own root comes back; the lookups below
            // only need the view tree.
            View root = LayoutInflater.from(activity).inflate(layout, null);
            for (int i = 1; i < row.length; i++) {
                // For example, "gridView:GridView" splits into the id name gridView and the simple
                // name GridView, which viewClass turns into android.widget.GridView. Full class
                // names contain dots but no colon, so each cell gives exactly two parts.
                String[] idClass = row[i].split(":");
                View view = root.findViewById(res.getIdentifier(idClass[0], "id", pkg));
                // A missing view fails here with layout/id as the message; a view of the wrong
                // kind fails the next check, which quotes the whole id:Class cell.
                assertNotNull(row[0] + "/" + idClass[0], view);
                assertTrue(row[0] + "/" + row[i], viewClass(idClass[1]).isInstance(view));
            }
            // Layout params come from the parent the view was inflated into, so this holds only
            // while bg_webview sits directly in a FrameLayout or a subclass of it.
            if (row[0].equals("biguo_usercenter")) { // BGUserCenterManager casts its web view's params
                assertTrue(root.findViewById(res.getIdentifier("bg_webview", "id", pkg)).getLayoutParams()
                        instanceof FrameLayout.LayoutParams);
            }
        }
        // Each entry is type/name; for example, "anim/ibiguo_anim_login_show_right2left" gives the
        // type anim and the name ibiguo_anim_login_show_right2left for getIdentifier.
        for (String name : NAMED) {
            String[] typeName = name.split("/");
            int id = res.getIdentifier(typeName[1], typeName[0], pkg);
            assertNotEquals(name, 0, id);
            // Drawables are also loaded, so a name that resolves to a file the platform cannot
            // turn into a drawable fails here; anims and styles are only checked for existence.
            if (typeName[0].equals("drawable")) assertNotNull(name, activity.getDrawable(id));
        }
        // The splash image is read from assets by file name, not through resources; open throws if
        // the file is absent, which fails the test.
        assertNotNull(activity.getAssets().open("itx_splash.png"));
    }

    /**
     * A dotted name is loaded as given; a simple name is tried in android.widget, then
     * android.view, then android.webkit, and the first class that loads is returned.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) return Class.forName(name);
        // View is found only on the second try and WebView only on the third, after the earlier
        // packages miss.
        for (String pkg : new String[]{"android.widget.", "android.view.", "android.webkit."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // No package held the name, so the failure carries the simple name and points to a
        // mistyped cell in LAYOUTS.
        throw new ClassNotFoundException(name);
    }
}
