/*
 * Stacks several web pages in one FrameLayout and shows one at a time. setDataCount creates the
 * pages, showView makes one visible and hides the rest, and onDestroy releases them all.
 */
package com.bg.sdk.usercenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BGUserCenterNavigationView extends FrameLayout {
	private List<BGItemUI> uis;
	private BGItemUI showingView;

	public BGUserCenterNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		uis = new ArrayList<BGItemUI>();
	}

	/**
	 * Appends pages rather than replacing them, so calling it twice with 2 leaves four pages.
	 */
	public void setDataCount(int count) {
		for(int i=0;i<count;i++){
			
			BGItemUI v=new BGItemUI(BGSession.getMainActivity());
			uis.add(v);
			addView(v.createUI());
		}
	}

	/**
	 * A position outside 0..size-1 hides every page and leaves showingView as it was. A null url
	 * keeps whatever the chosen page already shows.
	 */
	public void showView(int positon, String url) {
		BGLog.e("showView："+positon+"  url:"+url);
		for(int i=0;i<uis.size();i++){
			if(i==positon){
				showingView=uis.get(i);
				uis.get(i).getView().setVisibility(VISIBLE);
				if (url != null) {
					uis.get(i).loadUrl(url);
				}
			}else{
				uis.get(i).getView().setVisibility(GONE);	
			}
		}
	}
	public BGItemUI getShowingView(){
		return showingView;
	}

	public void showView(int positon) {
		showView(positon, null);
	}

	public void onDestroy() {
		for (BGItemUI v : uis){
		    v.onDestroy();	
		}
	}
}
