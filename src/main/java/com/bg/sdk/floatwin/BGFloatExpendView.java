/*
 * Builds the menu shown when the float ball expands. The constructor lays the given views out left
 * to right on a rounded background and gives each one a click handler that reports its index. The
 * single listener is set later and is read at click time, so it may be attached after
 * construction; until then clicks do nothing.
 */
package com.bg.sdk.floatwin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 悬浮球展开后的菜单：把各菜单项横向排成一行，点击时回调其在列表中的位置
 */
public class BGFloatExpendView extends LinearLayout {
    private onItemClickListener mListener;

    public BGFloatExpendView(Activity activity, ArrayList<View> items) {
        super(activity);
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E6FFFFFF"));
        bg.setCornerRadius(20);
        setBackground(bg);

        for (int i = 0; i < items.size(); i++) {
            final View item = items.get(i);
            // Copied into a final local so each anonymous listener keeps its own index; with items
            // a, b, c the clicks report 0, 1, 2.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, not captured when the handler is built, so
                    // setItemClickListener may come later; while it is null a click is a no-op.
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            });
            // Each item gets fresh wrap-content params, which replace any layout params it already
            // carried.
            addView(item, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(View v, int position);
    }
}
