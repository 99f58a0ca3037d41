/*
 * Shows a voucher picker popup whose size comes from a width-by-height string, with the user's
 * current voucher checked in a list built by VoucherAdapter. Tapping a usable row moves the check
 * mark with updateItem, passes the card to the callback under the key card and closes the popup.
 * The close area instead calls back with a null map before closing.
 */
package com.bg.sdk.pay.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.pay.BGCard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGPayVoucherPopWin {
    public static void show(final Activity mainActivity, String size,int userCardId,final List<BGCard> cardList, final BGSDKListener callback){
        View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_voucher_view"), null);
        // size must look like 600x400, giving width 600 and height 400; a value without x throws
        // an array index exception and a non-number throws NumberFormatException, before the popup
        // is shown.
        String [] widthAndHeight = size.split("x");
        final BGPopWindow popupWindow = new BGPopWindow(mainActivity, view, Integer.parseInt(widthAndHeight[0]), Integer.parseInt(widthAndHeight[1]), true, false);
        popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_pay_anim_style"));
        View rootView = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        ImageView closeBtn = view.findViewById(BGUIHelper.ID("biguo_btn_close"));
        closeBtn.setImageResource(BGUIHelper.drawableID("ibiguo_bg_btn_back"));
        view.findViewById(BGUIHelper.ID("biguo_btn_close_area")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              callback.onFinish(null,null);
              popupWindow.closePopWin();
            }
        });

        TextView title=view.findViewById(BGUIHelper.ID("biguo_tv_title"));
        title.setText("代金券");

        // Returning here leaves the popup open with no adapter set; the close handler above is
        // already in place and is the way out.
        if (cardList.size() == 0 ) {
            Toast.makeText(mainActivity,"当前无优惠券",Toast.LENGTH_SHORT).show();
            return;
        }

        final ListView payVoucherList = view.findViewById(BGUIHelper.ID("biguo_pay_voucher_list"));
        final int cardId = userCardId;
        VoucherAdapter adapter = new VoucherAdapter(cardId,cardList);
        payVoucherList.setAdapter(adapter);
        payVoucherList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BGCard bgCard = cardList.get(position);
                // Taps on cards whose can_used is not 1 do nothing, and the popup stays open.
                if(bgCard.getCan_used() != 1) {
                    return;
                }
                // Finds the row of the previously selected card by id; with duplicate ids the last
                // match wins, and -1 means none matched.
                int pos = -1;
                for (int i = 0; i < cardList.size(); i++) {
                    if(cardId == cardList.get(i).getId()) {
                        pos = i;
                    }
                }
                updateItem(payVoucherList, pos, position);
                Map<String,Object> cardMap = new HashMap<>();
                cardMap.put("card", bgCard);
                callback.onFinish(cardMap, null);
                popupWindow.closePopWin();
            }
        });


    }

    /**
     * getChildAt counts only on-screen children from getFirstVisiblePosition, so the old row is
     * unchecked only when visible; an index of -1 is always skipped. The clicked row is on screen
     * and is checked directly. Example: first visible 3, old index 5 and clicked 4 use children 2
     * and 1.
     */
    private static void updateItem(ListView payVoucherList, int itemIndex, int position){
        int visibleFirstPosi = payVoucherList.getFirstVisiblePosition();
        int visibleLastPosi = payVoucherList.getLastVisiblePosition();
        if(itemIndex >= visibleFirstPosi && itemIndex <= visibleLastPosi){
            View view=payVoucherList.getChildAt(itemIndex - visibleFirstPosi);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.rb_check.setChecked(false);
        }

        View view=payVoucherList.getChildAt(position - visibleFirstPosi);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.rb_check.setChecked(true);
    }

    /**
     * Finds a row's views once at inflation; the holder is kept in the row's tag.
     */
    static class ViewHolder{
        View view;
        RelativeLayout bg_layout;
        TextView tv_voucherPrice;
        TextView tv_usePriceLimit;
        TextView tv_useDec;
        TextView tv_useDateLimit;
        RadioButton rb_check;

        public ViewHolder(View view) {
            this.view = view;
            bg_layout = view.findViewById(BGUIHelper.ID("biguo_pay_bg_voucher"));
            tv_voucherPrice = view.findViewById(BGUIHelper.ID("biguo_voucher_tv_price"));
            tv_usePriceLimit = view.findViewById(BGUIHelper.ID("biguo_voucher_tv_use_price_limit"));
            tv_useDec = view.findViewById(BGUIHelper.ID("biguo_voucher_tv_use_dec"));
            tv_useDateLimit = view.findViewById(BGUIHelper.ID("biguo_voucher_tv_use_date_limit"));
            rb_check = view.findViewById(BGUIHelper.ID("biguo_pay_voucher_rb"));
        }
    }

    private static class VoucherAdapter extends BaseAdapter {
        /**
         * Fixed at construction, so a rebound row is checked only when it holds the card selected
         * when the popup opened.
         */
        int selectId ;
        List datas;
        public VoucherAdapter(int selectId,List datas){
            this.selectId = selectId;
            this.datas = datas;
        }

        @Override
        public int getCount(){
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            if(convertView == null){
                view = LayoutInflater.from(
                        BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_voucher_item_view"), null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            BGCard card = (BGCard) datas.get(position);
            // Shows whole units with the fraction cut off: 1550 becomes 15.5 and then 15.
            viewHolder.tv_voucherPrice.setText(String.format("%d", (int) (card.getVoucher_money() / 100.0f)));
            viewHolder.tv_usePriceLimit.setText(card.getDescription());
            viewHolder.tv_useDateLimit.setText(card.getExpire_tip());
            viewHolder.rb_check.setChecked(card.getId() == selectId);

            // The radio button ignores taps, so selection goes through the list's item click
            // handler.
            viewHolder.rb_check.setClickable(false);

            // Unusable cards get a disabled background; the item click handler separately ignores
            // them.
            viewHolder.bg_layout.setEnabled(card.getCan_used() == 1);

            return view;
        }

    }

}
