/*
 * Shows a user center popup over the main activity and manages its web page, red-point flags and
 * teardown. The two non-deprecated showUserCenter overloads fill the popup with one sized web
 * view, and the router overload also stores that view weakly and records the router in the init
 * model. The deprecated Activity overload builds a tabbed layout instead: a list of entries read
 * from the init model, where a click selects a row, shows that entry's URL in the navigation view
 * and reports a click-point type over the web socket. mPopWin is the shared open/closed state:
 * every show path returns early while it is set, and each close path nulls it. updateRedUI writes
 * red-point flags into the list entries, and onDestory closes the window and wipes the stored web
 * view's storage, cookies and cache.
 */
package com.bg.sdk.usercenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.ui.BGRedToggleButton;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGRedPoint;
import com.bg.sdk.usercenter.ui.BGUserCenterNavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class BGUserCenterManager {
    private static BGUserCenterManager instance;
    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static BGUserCenterManager getInstance() {
        if(instance == null) instance = new BGUserCenterManager();
        return instance;
    }
    private BGUserCenterManager(){}

    /**
     * Non-null while a popup is open; clearing it is what allows the next show call to build a new
     * window.
     */
    private BGPopWindow mPopWin;
    /**
     * Set only by the deprecated Activity overload and not cleared on close, so callers check
     * isShown() before trusting it.
     */
    private BGUserCenterNavigationView mNavigationView;
    /**
     * Rebuilt on each open of the deprecated layout and handed to the adapter by reference, so
     * flag changes appear after notifyDataSetChanged.
     */
    private List<UCItem> datas = new ArrayList<>();
    private UCAdapter adapter;

    /**
     * Held weakly because the manager lives in a static field; get() returns null once the view
     * has been collected.
     */
    private WeakReference<WebView> webView;

    private Timer timer = new Timer();

    /**
     * Prefers the page shown by the navigation view of the deprecated tabbed layout while that
     * window is open; falls back to the web view stored by the router overload, which may already
     * be collected.
     */
    public WebView getShowingWebView(){
        // The showing page's getView() must be a WebView, otherwise this cast throws
        // ClassCastException.
        if(mNavigationView!=null && mNavigationView.isShown() && mNavigationView.getShowingView()!=null) {
            return (WebView) (mNavigationView.getShowingView().getView());
        }else {
            if(webView!=null){
                return webView.get();
            }
            return null;
        }

    }

    /**
     * Ignores the navigation view; null when nothing was stored, after destroyWebView, or after
     * collection.
     */
    public WebView getWebView(){
        if(webView!=null){
            return webView.get();
        }
      return null;
    }

    /**
     * Does nothing when no window is open.
     */
    public void hideUserCenter(){
        if(mPopWin!=null){
            mPopWin.closePopWin();
            mPopWin = null;
        }
    }

    /**
     * Closes the window before tearing down the navigation view and the stored web view.
     */
    public void onDestory() {
        hideUserCenter();
        timer.cancel();
        if (mNavigationView != null)
            mNavigationView.onDestroy();
        // destroyWebView calls get() without its own check, so this guard is its precondition.
        if(webView!=null && webView.get()!=null){
            destroyWebView();
        }
    }

    private void destroyWebView(){
        WebView mWebView = webView.get();
        // WebStorage.deleteAllData clears storage for every origin in the app, not only this page.
        WebStorage.getInstance().deleteAllData();

        // The application context is used so the cookie sync manager does not hold on to the
        // activity.
        CookieSyncManager.createInstance(mWebView.getContext().getApplicationContext());
        CookieManager manager = CookieManager.getInstance();
        // Cookies are removed only on API 21 and above; on older devices they stay in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.removeSessionCookies(null);
            manager.removeAllCookie();
            manager.flush();
        }

        mWebView.stopLoading();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        // Blanking the page drops its content; pauseTimers pauses JavaScript and layout timers for
        // every WebView in the process.
        mWebView.loadUrl("about:blank");
        mWebView.pauseTimers();
        // After this, getWebView returns null and a second onDestory skips this method.
        webView = null;
        BGLog.d("=============销毁了==============");
    }

    /**
     * Replaces any earlier reference without touching the old view.
     */
    public void setWebView(WebView view){
        webView = new WeakReference<>(view);
    }

    /**
     * Same popup as the router overload, but without animation, offsets, storing the web view or
     * updating the router.
     */
    public void showUserCenter(){
        if (mPopWin != null) {
            BGLog.d("存在的");
            return;
        }

        Activity activity = BGSession.getMainActivity();
        int fullW = BGDeviceHelper.deviceWidth(activity);
        int fullH = BGDeviceHelper.deviceHeight(activity);
        int w;
        int h;
        View contentView = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_usercenter"), null);
        View parentView = activity.getWindow().getDecorView();

        // Tapping bg_textview closes the popup and clears mPopWin so it can be shown again.
        contentView.findViewById(BGUIHelper.ID("bg_textview")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWin.closePopWin();
                mPopWin = null;
                BGLog.d("点击空白，个人中心消失");
            }
        });

        // Landscape 2340x1080 gives w = 1134 with full height; portrait 1080x2340 gives w = 972
        // and h = 1458.
        if (fullW > fullH) {
            w = (int) (fullH * 1.05);
            h = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            w = (int) (fullW * 0.9);
            h = (int) (w * 1.5);
        }
        // The window itself covers the screen; only the web view inside gets the computed size.
        mPopWin = new BGPopWindow(activity, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Gravity.START with zero offsets puts the full-screen window at the decor view's origin.
        mPopWin.showAtLocation(parentView, Gravity.START, 0, 0);

        WebView webView = contentView.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        webView.loadUrl(BGSession.getInitModel().getFloat_ex_url());
        // bg_webview sits directly in the FrameLayout of biguo_usercenter, as in the router overload.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        lp.width=w;
        lp.height = h;
        webView.setLayoutParams(lp);
    }

    /**
     * Any failure while inflating or reading the activity returns before a window exists, so
     * mPopWin stays null.
     */
    public void showUserCenter(String router){
        if (mPopWin != null) {
            BGLog.d("窗体已存在");
            return;
        }

        Activity activity;
        int fullW;
        int fullH;
        View contentView;
        ViewGroup parentView;

        try {
            activity = BGSession.getMainActivity();
            fullW = BGDeviceHelper.deviceWidth(activity);
            fullH = BGDeviceHelper.deviceHeight(activity);
            contentView = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_usercenter"), null);
            parentView = (ViewGroup) activity.getWindow().getDecorView();
            contentView.findViewById(BGUIHelper.ID("bg_textview")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWin.closePopWin();
                    mPopWin = null;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        int w;
        int h;
        // Offsets applied to the web view after layout; both stay 0 unless a branch below sets
        // them.
        int x = 0;
        int y = 0;

        // With h MATCH_PARENT, in landscape the web view fills the height and is
        // shifted 20 px from the left edge.
        if (fullW > fullH) {
            w = (int) (fullH * 1.05);
            h = ViewGroup.LayoutParams.MATCH_PARENT;
            x = 20;
        } else {
            w = (int) (fullW * 0.9);
            h = (int) (w * 1.5);
            try {
                // Centres the page vertically: a 2340 px tall screen with h = 1458 gives y = (2340
                // - 1458) / 2 = 441.
                y = (fullH-h)/2;
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
        }

        try {
            mPopWin = new BGPopWindow(activity, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // Set before showAtLocation so the enter animation uses this style.
            mPopWin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_user_center_anim_style"));

            mPopWin.showAtLocation(parentView, Gravity.START, 0, 0);

            WebView webView = contentView.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(webView);

            webView.loadUrl(BGSession.getInitModel().getFloat_ex_url());
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
            lp.width=w;
            lp.height = h;
            webView.setLayoutParams(lp);
            // setX/setY move the view inside its parent: landscape gives (20, 0), portrait gives
            // (0, centred y).
            webView.setX(x);
            webView.setY(y);

            // Stored so getWebView, getShowingWebView and onDestory can reach this page.
            setWebView(webView);

            // The router only reaches the shared init model; the loaded URL above does not depend
            // on it.
            BGSession.getInitModel().resetRouterStatus();
            BGSession.getInitModel().setRouter(router);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static final String CENTER = "Center";
    public static final String FIND = "Find";
    public static final String GAME = "Game";
    public static final String GIFT = "Gift";
    public static final String MESSAGE = "Message";
    public static final String QUESTION = "Question";
    public static final String VIP = "Vip";

    @Deprecated
    public void showUserCenter(Activity act){
        if (mPopWin != null) {
            BGLog.d("存在的");
            return;
        }
        String style = "";
        // Chooses the portrait (_p) or landscape (_l) variant of the tabbed layout.
        if (BGDeviceHelper.isPortrait(act))
            style = "biguo_usercenter_view_p";
        else
            style = "biguo_usercenter_view_l";

        View contentView = LayoutInflater.from(act).inflate(BGUIHelper.layoutID(style), null);
        View parentView = act.getWindow().getDecorView();

        mPopWin = new BGPopWindow(act, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWin.showAtLocation(parentView, Gravity.START, 0, 0);

        // Kept on the singleton so the click handler and updateRedUI can reach it while the window
        // is open.
        mNavigationView = contentView.findViewById(BGUIHelper.ID("bg_naviView"));

        ListView listView = contentView.findViewById(BGUIHelper.ID("bg_listview"));
        contentView.findViewById(BGUIHelper.ID("bg_textview")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWin.closePopWin();
                mPopWin = null;
            }
        });
        // Clearing first avoids duplicate rows on reopen; new items also start with isRedPoint
        // false.
        datas.clear();
        // Account and customer are always added; each other entry is added only when its init
        // model flag is exactly 1. This order fixes the row positions that the navigation view
        // indexes by.
        datas.add(new UCItem("账户", "ibiguo_usercenter_item_user_toggle", UCType.ACCOUNT, BGSession.getInitModel().getUser_url()));
        datas.add(new UCItem("客服", "ibiguo_usercenter_item_customer_toggle", UCType.CUSTOMER, BGSession.getInitModel().getCustomer_url()));
        if (BGSession.getInitModel().getIs_recommend() == 1)
            datas.add(new UCItem("推荐", "ibiguo_usercenter_item_recomand_toggle", UCType.RECOMMEND, BGSession.getInitModel().getRecommend_url()));
        if (BGSession.getInitModel().getIs_find() == 1)
            datas.add(new UCItem("发现", "ibiguo_usercenter_item_find_toggle", UCType.FOUND, BGSession.getInitModel().getFind_url()));
        if (BGSession.getInitModel().getIs_gift_package() == 1)
            datas.add(new UCItem("礼包", "ibiguo_usercenter_item_gift_toggle", UCType.GIFT, BGSession.getInitModel().getGift_package_url()));
        if (BGSession.getInitModel().getIs_news() == 1)
            datas.add(new UCItem("消息", "ibiguo_usercenter_item_message_toggle", UCType.MESSAGE, BGSession.getInitModel().getNews_url()));
        if (BGSession.getInitModel().getIs_coupon() == 1)
            datas.add(new UCItem("卡卷", "ibiguo_usercenter_item_card_toggle", UCType.CARD, BGSession.getInitModel().getCoupon_url()));
        if (BGSession.getInitModel().getIs_vip() == 1)
            datas.add(new UCItem("VIP", "ibiguo_usercenter_item_vip_toggle", UCType.VIP, BGSession.getInitModel().getVip_url()));

        // The navigation view needs the entry count before a click maps a position to a page.
        mNavigationView.setDataCount(datas.size());
        adapter = new UCAdapter(act, datas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row selected and redraws, then shows that entry's page and reports the
                // click.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                mNavigationView.showView(position, datas.get(position).url);

                notifySocket(datas.get(position).ucType);
            }
        });

    }

    private void notifySocket(UCType type) {
        // A null type returns without reporting anything.
        if(type==null)return;
        String pointType = "";
        // WHAT has no case, so pointType stays "" and clickPoint receives an empty string.
        switch (type) {
            case MESSAGE:
                pointType = "news";
                break;
            case CARD:
                pointType = "coupon";
                break;
            case ACCOUNT:
                pointType = "user";
                break;
            case CUSTOMER:
                pointType = "customer";//客服中心
                break;
            case RECOMMEND:
                pointType = "recommend";
                break;
            case FOUND:
                pointType = "find";
                break;
            case VIP:
                pointType = "vip";
                break;
            case GIFT:
                pointType = "gift_package";
                break;
        }

        BGWebSocketManager.getInstance().clickPoint(pointType);
    }

    /**
     * isRedPoint starts false and changes only through updateItemViewByType.
     */
    private class UCItem {
        public UCItem(String name, String drawableName, UCType ucType, String url) {
            this.name = name;
            this.drawableName = drawableName;
            this.url = url;
            this.ucType = ucType;
        }

        public String url;
        public String name;
        public String drawableName;

        public UCType ucType;

        public boolean isRedPoint;
    }

    /**
     * No list entry is built with WHAT.
     */
    public enum UCType {
        ACCOUNT, CUSTOMER,RECOMMEND,FOUND,GIFT,MESSAGE,CARD,WHAT,VIP
    }

    /**
     * selectedPosition defaults to 0, so the first row looks selected before any click.
     */
    private class UCAdapter extends BaseAdapter {
        Activity activity;
        List<UCItem> datas;
        private int selectedPosition;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public UCAdapter(Activity act, List<UCItem> items) {
            datas = items;
            activity = act;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_usercenter_item"), null);
            TextView name = contentView.findViewById(BGUIHelper.ID("bg_tv_name"));
            BGRedToggleButton btn = contentView.findViewById(BGUIHelper.ID("bg_btn"));
            // The selected row gets a checked button and #38bbed text; every other row gets gray
            // text.
            btn.setChecked(selectedPosition == position);
            name.setTextColor(selectedPosition == position ? Color.parseColor("#38bbed") : Color.GRAY);
            name.setText(datas.get(position).name);
            btn.setBackgroundResource(BGUIHelper.drawableID(datas.get(position).drawableName));
            // The row's red dot mirrors the item's flag each time the row is drawn.
            if (datas.get(position).isRedPoint) {
                btn.showRed();
            } else {
                btn.hideRed();
            }
            return contentView;
        }
    }

    /**
     * Maps each BGRedPoint field to an entry type, for example news to MESSAGE and coupont to
     * CARD. red is read only while the navigation view exists; the adapter refresh runs whenever
     * an adapter was created.
     */
    public void updateRedUI(BGRedPoint red){
        if(mNavigationView!=null){
            updateItemViewByType(UCType.RECOMMEND,red.recommend);
            updateItemViewByType(UCType.CARD,red.coupont);
            updateItemViewByType(UCType.CUSTOMER,red.customer);
            updateItemViewByType(UCType.FOUND,red.find);
            updateItemViewByType(UCType.MESSAGE,red.news);
            updateItemViewByType(UCType.ACCOUNT,red.user);
            updateItemViewByType(UCType.VIP,red.vip);
            updateItemViewByType(UCType.GIFT,red.gift_package);
        }

        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Sets the flag on every item of that type; types left out of the list by their init model
     * flag are skipped without error.
     */
    private void updateItemViewByType(UCType type,boolean isRed){
        if(mNavigationView!=null){
            for (UCItem item:datas){
                if(item.ucType==type){
                    item.isRedPoint = isRed;
                }
            }
        }
    }

}
