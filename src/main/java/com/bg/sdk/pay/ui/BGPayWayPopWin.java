/*
 * Shows a centred popup for choosing between WeChat and Alipay, with the radio button for the
 * incoming payWay checked. Each option has two tap areas that do the same thing: check its radio
 * button, report its pay-way constant through BGPayWayListener and close the popup. The close area
 * reports null before closing.
 */
package com.bg.sdk.pay.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.pay.BGPayManager;

public class BGPayWayPopWin {
	/**
	 * payWay may be null; only an exact match with the WeChat constant preselects WeChat, and any
	 * other value preselects Alipay.
	 */
	public static void show(final Activity mainActivity, String payWay, final BGPayWayListener payWayListener){
		final View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_type_view"), null);
		final BGPopWindow popupWindow = new BGPopWindow(mainActivity, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true, false);
		popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_pay_anim_style"));
		View rootView = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		ImageView closeBtn = view.findViewById(BGUIHelper.ID("biguo_btn_close"));
		closeBtn.setImageResource(BGUIHelper.drawableID("ibiguo_bg_btn_back"));
		view.findViewById(BGUIHelper.ID("biguo_btn_close_area")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payWayListener.payWay(null);
				popupWindow.closePopWin();
			}
		});


		TextView title=view.findViewById(BGUIHelper.ID("biguo_tv_title")); 
		title.setText("支付类型");
		view.findViewById(BGUIHelper.ID("biguo_pay_type_wx")).setOnClickListener (                    // 相应微信框的事件。
				new OnClickListener() {
					public void onClick(View v) {
						// The radio button is checked before the listener runs and the popup
						// closes, so the chosen option shows as selected.
						initDefaultChecked(view,true);
						payWayListener.payWay(BGPayManager.PAY_WAY_WX);
						popupWindow.closePopWin();

					}
				});

		view.findViewById(BGUIHelper.ID("biguo_pay_type_rb_wx_area")).setOnClickListener (            // 相应微信框中除了rb内部按钮的事件。
				new OnClickListener() {
					public void onClick(View v) {
						initDefaultChecked(view,true);
						payWayListener.payWay(BGPayManager.PAY_WAY_WX);
						popupWindow.closePopWin();
					}
				});

		view.findViewById(BGUIHelper.ID("biguo_pay_type_zfb")).setOnClickListener (                    // 相应支付宝框的事件。
				new OnClickListener() {
					public void onClick(View v) {
						initDefaultChecked(view,false);
						payWayListener.payWay(BGPayManager.PAY_WAY_ZFB);
						popupWindow.closePopWin();
					}
				});

		view.findViewById(BGUIHelper.ID("biguo_pay_type_rb_zfb_area")).setOnClickListener(            // 相应支付宝框中除了rb内部按钮的事件。
				new OnClickListener() {
					public void onClick(View v) {
						initDefaultChecked(view, false);
						payWayListener.payWay(BGPayManager.PAY_WAY_ZFB);
						popupWindow.closePopWin();
					}
				});


		// 为视图添加默认选中状态
		initDefaultChecked(view,BGPayManager.PAY_WAY_WX.equals(payWay));

	}

	/**
	 * Sets the two radio buttons to opposite states, so exactly one of them is checked.
	 */
	private static void initDefaultChecked(View view,boolean isWXPayWay){
		((RadioButton)view.findViewById(BGUIHelper.ID("biguo_pay_type_rb_wx"))).setChecked(isWXPayWay);
		((RadioButton)view.findViewById(BGUIHelper.ID("biguo_pay_type_rb_zfb"))).setChecked(!isWXPayWay);
	}

	/**
	 * Receives PAY_WAY_WX or PAY_WAY_ZFB, or null when the popup is closed without a choice.
	 */
	public interface BGPayWayListener {
		void payWay(String type);
	}
}
