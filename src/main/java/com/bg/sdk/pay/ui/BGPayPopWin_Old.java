/*
 * Shows a centred payment popup for one order that lets the user apply a voucher and part of an
 * account balance, then pay by Alipay, by WeChat or from the balance alone. show builds the view
 * and preselects a voucher in the static currentCard. It fills the price, voucher, balance and
 * amount-due fields from getUseTxb and getRealPay. Choosing another voucher opens a second popup
 * through cardList and CardAdapter, whose callback replaces currentCard and refreshes the amounts
 * and the visible pay buttons. A pay button hands the listener its pay-way constant and the map
 * from generalCardInfo, then closes the popup.
 */
package com.bg.sdk.pay.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.pay.BGCard;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayConfig;
import com.bg.sdk.pay.BGPayManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGPayPopWin_Old {

	/**
	 * Shared by show, its click handlers and generalCardInfo; each call to show resets it, so only
	 * one popup's selection is held at a time.
	 */
	static BGCard currentCard = null;
	/**
	 * Money values are treated as hundredths and divided by 100 for display; txb is the balance
	 * available, and orderInfo supplies the price used by every calculation below.
	 */
	public static void show(final Activity mainActivity, final BGOrderInfo orderInfo, final BGPayConfig payConfig, final int txb, final List<BGCard> cardList, final BGPayWayListener listener) {

		View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_view_old"), null);
		final BGPopWindow popupWindow = new BGPopWindow(mainActivity, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true, false);
		View rootView = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		
		final View alipayView = view.findViewById(BGUIHelper.ID("biguo_rl_alipay"));
		final View wechatView = view.findViewById(BGUIHelper.ID("biguo_rl_wechat"));
		View closeBtn = view.findViewById(BGUIHelper.ID("biguo_img_native_close"));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.closePopWin();
			}
		});

		// A blank card stands in when the list is empty; otherwise the first voucher is applied by
		// default.
		currentCard = new BGCard();
		if (cardList.size()>0){
			currentCard = cardList.get(0);
		}

		TextView name = view.findViewById(BGUIHelper.ID("biguo_product_name"));
		final TextView tv_price = view.findViewById(BGUIHelper.ID("biguo_tv_pay_price"));
		final TextView tv_card = view.findViewById(BGUIHelper.ID("biguo_tv_card"));

		if(currentCard!=null){
			tv_card.setText("-"+(currentCard.getVoucher_money()/100.0f)+"天蝎币");
		}



		final TextView tvCard = view.findViewById(BGUIHelper.ID("biguo_tv_choose_card"));
		// The voucher chooser link is hidden when the list is empty, since there is nothing to
		// pick.
		tvCard.setText("有"+cardList.size()+"张代金券可以用 >");
		tvCard.setVisibility(cardList.size() == 0 ? View.GONE : View.VISIBLE);

		final TextView tvDes = view.findViewById(BGUIHelper.ID("biguo_tv_des"));

		// Example: price 1000, voucher 300 and balance 500 leave 700 after the voucher, take 500
		// from the balance and leave 200 to pay.
		int useTxb = getUseTxb(orderInfo.getMoney(),currentCard.getVoucher_money(),txb);

		tvDes.setText("将从账户余额中-"+(useTxb/100.0f)+"天蝎币");

		final TextView tv_real_pay = view.findViewById(BGUIHelper.ID("biguo_tv_real_pay"));
		tv_real_pay.setText(getRealPay(orderInfo.getMoney(),currentCard.getVoucher_money(),txb)/100.0f+"元");

		final View vTxPay = view.findViewById(BGUIHelper.ID("tv_tx_pay"));

		alipayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// generalCardInfo runs at click time, so it uses whichever voucher is current when
				// the button is pressed.
				listener.payWay(BGPayManager.PAY_WAY_ZFB, generalCardInfo(orderInfo.getMoney(),txb));
				popupWindow.closePopWin();
			}
		});

		wechatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.payWay(BGPayManager.PAY_WAY_WX, generalCardInfo(orderInfo.getMoney(),txb));
				popupWindow.closePopWin();
			}
		});

		vTxPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.payWay(BGPayManager.PAY_WAY_TX, generalCardInfo(orderInfo.getMoney(),txb));
				popupWindow.closePopWin();
			}
		});

		tvCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				cardList(cardList, new BGSDKListener() {
					@Override
					public void onFinish(Map<String, Object> map, String error) {
						// Any voucher picked in the list replaces the current card, and the
						// amounts on screen and the payment buttons are worked out again.
						currentCard = (BGCard) map.get("card");
						tv_card.setText("-"+(currentCard.getVoucher_money()/100.0f)+"天蝎币");

						int useTxb = getUseTxb(orderInfo.getMoney(),currentCard.getVoucher_money(),txb);

						tvDes.setText("将从账户余额中-"+(useTxb/100.0f)+"天蝎币");
						int realPay = getRealPay(orderInfo.getMoney(),currentCard.getVoucher_money(),txb);
						tv_real_pay.setText(realPay/100.0f+"元");
						// After a pick, the card buttons also need a positive amount due, and the
						// balance-only button appears exactly when nothing is left to pay.
						alipayView.setVisibility(payConfig.getShow_zfb()==1&&realPay>0?View.VISIBLE:View.GONE);
						wechatView.setVisibility(payConfig.getShow_wx()==1&&realPay>0?View.VISIBLE:View.GONE);
						vTxPay.setVisibility(realPay==0?View.VISIBLE:View.GONE);

					}
				});
			}
		});

		name.setText(orderInfo.getProductName());
		tv_price.setText((orderInfo.getMoney()/100.0f)+"天蝎币");
		// The product title row is hidden for a null or empty product name.
		if(orderInfo.getProductName()==null||orderInfo.getProductName().length()==0){
			view.findViewById(BGUIHelper.ID("rl_product_title")).setVisibility(View.GONE);
		}

		// A config flag equal to 1 shows each card payment option; the zero-amount check below can
		// still hide both.
		alipayView.setVisibility(payConfig.getShow_zfb()==1?View.VISIBLE:View.GONE);
		wechatView.setVisibility(payConfig.getShow_wx()==1?View.VISIBLE:View.GONE);


		// nothing left to pay by card: only the balance payment is offered
		if(getRealPay(orderInfo.getMoney(),currentCard.getVoucher_money(),txb)==0){
			alipayView.setVisibility(View.GONE);
			wechatView.setVisibility(View.GONE);
			vTxPay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the string map for BGPayWayListener: amount due, balance used, voucher id and value,
	 * and buy_type. buy_type is 0 when nothing was deducted, 3 when nothing is left to pay and 2
	 * otherwise. The price check runs first, so a price of 0 gives 0, not 3. Example: price 1000,
	 * voucher 300 and balance 800 give real_money 0, txb 700 and buy_type 3.
	 */
	private static Map<String,String> generalCardInfo(int price,int txb){
		Map<String,String> cardInfo = new HashMap<>();

		int realPrice = getRealPay(price,currentCard.getVoucher_money(),txb);

		cardInfo.put("real_money",realPrice+"");
		cardInfo.put("txb",getUseTxb(price,currentCard.getVoucher_money(),txb)+"");

		cardInfo.put("voucher_id",currentCard.getId()+"");
		cardInfo.put("voucher_money",currentCard.getVoucher_money()+"");

		if(price == realPrice){
			cardInfo.put("buy_type","0");
		}else if(realPrice == 0){
			cardInfo.put("buy_type","3");
		}else{
			cardInfo.put("buy_type","2");
		}

		return cardInfo;
	}

	// part of the price (after the voucher, never below zero) taken from the account balance
	private static int getUseTxb(int price,int card, int txb) {
		// The balance used is capped at what remains after the voucher. Example: price 500,
		// voucher 200 and balance 1000 leave 300, so 300 is used.
		int afterCard = Math.max(price-card,0);
		int useTxb = 0;
		if(txb==0){
			useTxb = 0;
		}

		if(txb>0&&txb<=afterCard){
			useTxb=txb;
		}

		if(txb>afterCard){
			useTxb = afterCard;
		}
		return useTxb;
	}

	// part of the price (after the voucher and balance, never below zero) left to pay
	private static int getRealPay(int price,int card, int txb) {

		// A zero balance leaves the whole remainder due. When the balance is at least the
		// remainder, realPay ends as 0.
		int afterCard = Math.max(price-card,0);
		int realPay = 0;
		if(txb==0){
			realPay = afterCard;
		}

		if(txb>0&&txb<afterCard){
			realPay=afterCard-txb;
		}

		if(txb>afterCard){
			realPay = 0;
		}

		return realPay;
	}

	/**
	 * Opens a second centred popup on the session's main activity that lists the vouchers. Picking
	 * one forwards the map to listener and then closes this list popup; its close button dismisses
	 * it without a callback.
	 */
	private static void cardList(List<BGCard> cardList, final BGSDKListener listener) {
		View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_card_list_view"), null);
		final BGPopWindow popupWindow = new BGPopWindow(BGSession.getMainActivity(), view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true, false);
		View rootView = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		ListView listview = view.findViewById(BGUIHelper.ID("listview"));

		listview.setAdapter(new CardAdapter(cardList, new BGSDKListener() {
			@Override
			public void onFinish(Map<String, Object> map, String error) {
				listener.onFinish(map,error);
				popupWindow.closePopWin();
			}
		}));

		View closeBtn = view.findViewById(BGUIHelper.ID("biguo_img_native_close"));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.closePopWin();
			}
		});
	}


	/**
	 * Caches a row's three text views so recycled rows skip the lookups.
	 */
	static class ViewHolder{
		TextView count;
		TextView des;
		TextView use;
	}

	/**
	 * Binds each voucher to a row showing its value and description. Tapping a row's use view
	 * reports the card under the key card, with a null error.
	 */
	public static class CardAdapter extends BaseAdapter{

		List datas;

		BGSDKListener listener;

		public CardAdapter(List datas,BGSDKListener listener){
			this.datas = datas;
			this.listener = listener;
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
			ViewHolder viewHolder = null;
			// A row is inflated once and its holder stored in the tag; a recycled row keeps the
			// holder and only its text and click handler are rebound.
			if(convertView  == null){
				viewHolder = new ViewHolder();
				convertView =  LayoutInflater.from(
						BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_card_item_view"), null);
				viewHolder.count = convertView.findViewById(BGUIHelper.ID("count"));
				viewHolder.des = convertView.findViewById(BGUIHelper.ID("des"));
				viewHolder.use = convertView.findViewById(BGUIHelper.ID("use"));
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final BGCard card = (BGCard) datas.get(position);

			viewHolder.count.setText((card.getVoucher_money()/100.0f)+"天蝎币");
			viewHolder.des.setText(card.getDescription());
			viewHolder.use.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String,Object> map = new HashMap<>();
					map.put("card",card);
					listener.onFinish(map,null);
				}
			});

			return convertView;
		}
	}

	/**
	 * Receives the pay-way constant and the map built by generalCardInfo.
	 */
	public interface BGPayWayListener {
		void payWay(String type, Map<String,String> map);
	}
}
