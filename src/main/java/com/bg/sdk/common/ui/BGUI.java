/*
 * Base class for views built by subclasses. The constructor stores the context and listener, then
 * calls createUI() once and keeps its view for getView(), setGone() and setVisible().
 */
package com.bg.sdk.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bg.sdk.login.ui.BGLoginUIListener;

/**
 * UI基类
 */

public abstract class BGUI {

	protected Context context;

	protected BGLoginUIListener uiListener;

	private View view;

	protected abstract View createUI();

	public BGUI(Context context, BGLoginUIListener uiListener) {

		this.uiListener = uiListener;
		this.context = context;
		// createUI() runs inside the base constructor, so it may use context and uiListener, but
		// the subclass's own fields are not yet initialized.
		view = createUI();

	}

	public View getView() {
		return view;
	}

	public void onDestroy() {

	}

	protected void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void setGone() {
		view.setVisibility(View.GONE);
	}

	public void setVisible() {
		view.setVisibility(View.VISIBLE);
	}

}
