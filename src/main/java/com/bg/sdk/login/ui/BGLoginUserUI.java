/*
 * Builds the account-and-password login screen, prefills it from the locally stored account
 * history and sends the entered credentials to BGLoginAction.requestLogin. createUI inflates the
 * layout, routes button clicks to onClick and loads the history, whose first entry fills the
 * fields and whose entries feed the drop-down list run by HistoryAdapter. A remembered password is
 * never written into the field; it holds six asterisks instead, and login swaps the stored value
 * back in with the MD5 flag set when the account and that placeholder are left unchanged. Results
 * reach the listener as LOGIN_UIEVENT_TYPE_TO_ENTER with a BGLoginInfo on success or an error
 * string otherwise.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGConfirmDialog;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginInfoManager;

import java.util.List;
import java.util.Map;

public class BGLoginUserUI extends BGUI implements View.OnClickListener{

    private EditText mEtPhone;
    private EditText mEtPwd;
    private ImageView mIvMore;
    private ListView mHistoryListView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Account and stored password of the history entry last picked, or of the first entry loaded;
     * login uses them only when the typed account still matches mSelectAccount.
     */
    private String mSelectAccount;
    private String mSelectPwd;

    public BGLoginUserUI(Context context, BGLoginUIListener uiListener) {
        super(context, uiListener);
    }
    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        // The checks run on trimmed text, so input made only of spaces counts as empty.
        if (phone.length() == 0) {
            BGLog.toast("请输入手机号码/账号");
        }
        else if (pwd.length() == 0) {
            BGLog.toast("请输入密码");
        }
        else {
            boolean isMd5Password = false;
            // Example: the entry {user1: storedValue} puts user1 and ****** into the fields;
            // submitting those unchanged sends storedValue with isMd5Password true, while any
            // other password or account is sent as typed with the flag false.
            if (mSelectAccount != null && mSelectAccount.equals(phone) && pwd.equals("******")) {
                pwd = mSelectPwd;
                isMd5Password = true;
            }

            // A click while a request is pending is dropped without a message; isLogining is
            // cleared in the callback whatever the outcome.
            if (!isLogining){
                isLogining = true;
                BGLoginAction.requestLogin(phone, pwd, isMd5Password, new BGSDKListener(){
                    @Override
                    public void onFinish(Map<String, Object> info, String errorCode) {
                        if (errorCode.equals(BGErrorCode.SUCCESS)){
                            // The result object is taken from the info map under the key info and
                            // passed on unchanged.
                            BGLoginInfo loginInfo = (BGLoginInfo)info.get("info");
                            //登录成功
                            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, loginInfo);
                        }else {
                            // Failure hands the listener msg + ":" + errorCode, so a message and a
                            // code arrive joined as message:code.
                            String msg = (String) info.get("msg");
                            String errorInfo = msg + ":" + errorCode;
                            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, errorInfo);
                        }
                        isLogining = false;
                    }

                });

            }
        }
    }

    long last = 0;

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_user_view"), null);
        view.findViewById(BGUIHelper.ID("bg_btn_phone")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_tv_forget")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_tv_quick")).setOnClickListener(this);

        // Each clear button is visible only while its field has text, as the two text watchers
        // below keep it.
        View clearBtn1 = view.findViewById(BGUIHelper.ID("bg_clear"));
        View clearBtn2 = view.findViewById(BGUIHelper.ID("bg_clear2"));

        mEtPhone = view.findViewById(BGUIHelper.ID("bg_et_phone"));
        mEtPwd = view.findViewById(BGUIHelper.ID("bg_et_pwd"));
        mHistoryListView = view.findViewById(BGUIHelper.ID("bg_listview"));
        mIvMore = view.findViewById(BGUIHelper.ID("bg_iv_more"));

        clearBtn1.setOnClickListener(this);
        clearBtn2.setOnClickListener(this);
        mIvMore.setOnClickListener(this);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearBtn1.setVisibility(mEtPhone.length()>0?View.VISIBLE:View.GONE);
            }
        });

        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearBtn2.setVisibility(mEtPwd.length()>0?View.VISIBLE:View.GONE);
            }
        });

        //显示或隐藏密码
        ToggleButton lookToggleButton = view.findViewById(BGUIHelper.ID("bg_tg_look"));
        lookToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    // Checked shows the password as plain text; unchecked masks it again.
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                mEtPwd.setSelection(mEtPwd.getText().length());
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each history entry is a map whose first key is the account and whose first value
                // is the stored password; the "" + turns each into a string.
                mSelectAccount = "" + mHistoryAdapter.getDatas().get(position).keySet().toArray()[0];
                mSelectPwd = "" + mHistoryAdapter.getDatas().get(position).values().toArray()[0];

                mEtPhone.setText(mSelectAccount);
                // The real password stays in mSelectPwd; the field gets only the placeholder that
                // login recognises, or stays empty when nothing was stored.
                mEtPwd.setText(mSelectPwd.length() > 0 ? "******" : "");
                mHistoryListView.setVisibility(View.GONE);
                mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
            }
        });

        //加载本地账号信息
        List<Map<String, String>> accountHistory = BGLoginInfoManager.loadAccountHistory();
        // The entry at index 0 prefills the fields; with an empty history no adapter is created,
        // so mHistoryAdapter stays null and the list has nothing to show.
        if (accountHistory.size() > 0){
            String account = "" + accountHistory.get(0).keySet().toArray()[0];
            String pwd = "" + accountHistory.get(0).values().toArray()[0];
            mEtPhone.setText(account);
            mEtPwd.setText(pwd.length() > 0 ? "******" : "");
            this.mSelectAccount = account;
            this.mSelectPwd = pwd;

            //加载登录历史
            mHistoryAdapter = new HistoryAdapter(accountHistory);
            mHistoryListView.setAdapter(mHistoryAdapter);
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取触摸点坐标
                BGLog.e("获取触摸坐标：" + event.getX() + ", " + event.getY());

                // Only a press while the drop-down is open is handled: the list's box is built
                // from its position and size and compared with the touch point.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && mHistoryListView.getVisibility() == View.VISIBLE ) {

                    float x1 = mHistoryListView.getX();
                    float y1 = mHistoryListView.getY();
                    float x2 = x1 + mHistoryListView.getWidth();
                    float y2 = y1 + mHistoryListView.getHeight();

                    RectF rectF = new RectF(x1, y1, x2, y2);
                    // A press outside the list hides it and resets the arrow icon to down.
                    if (!rectF.contains(event.getX(), event.getY())){
                        mHistoryListView.setVisibility(View.GONE);
                        mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
                    }
                    // Every press handled here is consumed, including one that lands inside the
                    // list's box.
                    return true;
                }
                return false;
            }
        });

        mEtPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the account field moves focus to the password field with the cursor at
                // the end, closes the open history list and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    mEtPwd.requestFocus();
                    mEtPwd.setSelection(mEtPwd.getText().length());
                    if (mHistoryListView.getVisibility() == View.VISIBLE){
                        mHistoryListView.setVisibility(View.GONE);
                        mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
                    }
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each click looks the ids up by name and compares them in turn; the first match decides
        // the action.
        if (view.getId() == BGUIHelper.ID("bg_btn_phone")) {
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE, null);

        } else if (view.getId() == BGUIHelper.ID("bg_btn_enter")) {
            login();

        } else if (view.getId() == BGUIHelper.ID("bg_tv_forget")) {
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_FORGET, null);

        } else if (view.getId() == BGUIHelper.ID("bg_tv_quick")) {
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_QUICK, null);

        }
        else if (view.getId() == BGUIHelper.ID("bg_clear")) {
            // Clearing the account leaves mSelectAccount unchanged, so retyping the same account
            // with the placeholder still sends the stored password.
            mEtPhone.setText("");
        }
        else if (view.getId() == BGUIHelper.ID("bg_clear2")) {
            mEtPwd.setText("");
        }
        else if (view.getId() == BGUIHelper.ID("bg_iv_more")) {

            // The arrow icon points up while the list is shown and down while it is hidden.
            if (mHistoryListView.getVisibility() == View.GONE){
                mHistoryListView.setVisibility(View.VISIBLE);
                mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_up"));
            }
            else {
                mHistoryListView.setVisibility(View.GONE);
                mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
            }

        }
    }

    /**
     * Set when a login request starts and cleared in that request's callback.
     */
    boolean isLogining = false;

    /**
     * Backs the history drop-down with a list of one-entry maps from account to stored password,
     * and deletes entries after the user confirms.
     */
    private class HistoryAdapter extends BaseAdapter{

        List<Map<String, String>> datas;
        public HistoryAdapter(List<Map<String, String>> datas){
            this.datas = datas;
        }
        public List<Map<String, String>> getDatas(){
            return datas;
        }
        public void setDatas(List<Map<String, String>> datas){
            this.datas = datas;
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
            // Each row is inflated anew from the application context; convertView is not reused.
            LayoutInflater inflater = LayoutInflater.from(BGSession.getApplicationContext());
            View view = inflater.inflate(BGUIHelper.layoutID("biguo_login_history_item"), null);
            TextView textView = view.findViewById(BGUIHelper.ID("bg_textview"));
            // A row shows only the account, the first key of its map.
            String accountName = "" + datas.get(position).keySet().toArray()[0];
            textView.setText(accountName);
            view.findViewById(BGUIHelper.ID("bg_clear")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; on confirm the record is removed from
                    // storage, the adapter's list is reloaded from storage rather than edited in
                    // place, and the list redraws.
                    BGConfirmDialog.show(null, "确认删除[" + accountName + "]记录？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BGLoginInfoManager.delLoginInfo(accountName);
                            HistoryAdapter.this.datas = BGLoginInfoManager.loadAccountHistory();
                            mHistoryAdapter.notifyDataSetChanged();
                            BGConfirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BGConfirmDialog.dismiss();
                        }
                    });
                }
            });
            return view;
        }
    }
}
