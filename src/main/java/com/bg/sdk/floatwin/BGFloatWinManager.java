/*
 * Shows a floating icon with an expandable menu over the activity's decor view. It first tries a
 * channel implementation through reflection and falls back to its own views when that lookup or
 * call throws. The first getInstance call creates the singleton, whose constructor starts three
 * timers: an icon refresh every 5 seconds, a 20 ms task that posts to the main handler to keep the
 * icon on top and the open menu beside it, and a 1 second task that rebuilds red-dot state from
 * the websocket session list. Red-dot state is compared with lastBGRedPoint, so only changed
 * badges are touched. Menu items come from init-model flags, and a tapped item's type picks a
 * user-center page.
 */
package com.bg.sdk.floatwin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.usercenter.BGUserCenterManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BGFloatWinManager {
	private int mScreenWidth;
	private BGFloatView mFloatWin;
	private View mExpendView;
	/**
	 * java.util.Timer runs its tasks on one background thread, so the icon and position tasks
	 * share it.
	 */
	Timer timer  =  new Timer();
	Timer timerOfRedPoint = new Timer();
	private  ArrayList<View>  itemViews = new  ArrayList<>();
	/**
	 * Last red-dot state applied to the views; all false at first, so the first tick changes only
	 * badges whose flag is true.
	 */
	private BGRedPoint lastBGRedPoint = new BGRedPoint();
	private static BGFloatWinManager instance = null;
	
	private BGFloatWinManager(){
		timerTask();
	}
	
	/**
	 * The first call builds the instance and so starts all three timers.
	 */
	public static BGFloatWinManager getInstance(){
		if(instance == null){
			instance = new BGFloatWinManager();
		}
		return instance;
	}
	/**
	 * 带渠道标识，如果没有实现渠道，则创建默认的
	 */
	public void createFloatWin(Activity activity){
		try{
			BGLog.d("渠道悬浮窗");
			// Any exception, such as a missing class or method or a failing invocation, sends
			// control to the default window. getInstance is invoked with a null target, so it must
			// be static.
			Class<?> aClass=Class.forName("com.bg.sdk.BGRedEnvelopeManager");
            Method getInstanceMethod=aClass.getDeclaredMethod("getInstance");
            Object manager=getInstanceMethod.invoke(null);
			Method createMethod=aClass.getMethod("createFloatWin", Activity.class);
			createMethod.invoke(manager, activity);
		} catch (Exception e) {
			BGLog.e("未找到渠道悬浮窗，使用默认悬浮窗");
			BGLog.e(Arrays.toString(e.getStackTrace()));
			defaultFloatWin(activity);
		}
	}
	
	private void defaultFloatWin(Activity activity) {
		// Resetting to all-false makes the next red-point tick re-apply every flag that is
		// currently true to the shown or rebuilt views.
		lastBGRedPoint = new BGRedPoint();
		// A server value of 0 hides the window, and no view is created.
		if(BGSession.getInitModel().getIs_float()==0) {
			BGLog.d("悬浮窗--------服务端控制隐藏");
			return;
		}
		
		// The existing view is reused until defaultHideFloatWin removes it and nulls the field.
		if(mFloatWin != null){
			mFloatWin.setVisibility(View.VISIBLE);
			return;
		}
		
		mFloatWin = new BGFloatView(activity);
		mFloatWin.setTag("bg_floatwin");				
		ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();		
		contentView.addView(mFloatWin);

		// Read once here; updateExpendView checks the icon's bounds against this width.
		mScreenWidth = contentView.getWidth();
		
		mFloatWin.setFloatClickListener(new BGFloatView.FloatClickListener() {
			
			@Override
			public void click() {
				// Toggling first lets updateExpendView place an opened menu next to the icon's
				// current location, or keep it hidden while the icon is partly off an edge.
				mExpendView.setVisibility(mExpendView.isShown() ? View.GONE : View.VISIBLE);
				updateExpendView();
			}
		});	
		
		// The menu is added after the icon and stays hidden until the first click. The click
		// listener reads mExpendView, which is assigned before any click can happen.
		mExpendView = initExpendView();
		contentView.addView(mExpendView);
		mExpendView.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏悬浮窗
	 */
	public void hideFloatWin(){
		
		try {
			BGLog.d("渠道悬浮窗隐藏");
			Class<?> aClass=Class.forName("com.bg.sdk.BGRedEnvelopeManager");
			Method getInstanceMethod=aClass.getDeclaredMethod("getInstance");
			Object manager=getInstanceMethod.invoke(null);
			// getDeclaredMethod finds only methods declared on that class itself, while
			// createFloatWin also accepts an inherited public method.
			Method hideMethod=aClass.getDeclaredMethod("hideFloatWin");
			hideMethod.invoke(manager);
		} catch (Exception e) {
			BGLog.e("未找到渠道悬浮窗，使用默认悬浮窗");
			BGLog.e(Arrays.toString(e.getStackTrace()));
			defaultHideFloatWin();
		}
	}
	
	/**
	 * Removes both views from their parents and nulls the fields, so the next createFloatWin
	 * builds them again.
	 */
	public void defaultHideFloatWin(){
		if(mExpendView != null){
			((ViewGroup)mExpendView.getParent()).removeView(mExpendView);
			mExpendView = null;
		}
		
		if(mFloatWin != null){
			((ViewGroup)mFloatWin.getParent()).removeView(mFloatWin);
			mFloatWin = null;
		}
	}
	
	/**
	 * 初始化扩展视图的布局
	 */
	private View initExpendView() {
		// The account item is always first; every other item is added only when its flag equals 1.
		// The list order is also the order of itemViews and of click positions.
		final List<FloatItem> itemList = new ArrayList<FloatItem>();
		itemList.add(new FloatItem("账号", "ibiguo_float_account", ItemType.ACCOUNT));
		if(BGSession.getInitModel().getIs_gift_package()==1)
			itemList.add(new FloatItem("礼包", "ibiguo_float_gift", ItemType.GIFT_BAG));
		if(BGSession.getInitModel().getIs_game()==1)
			itemList.add(new FloatItem("游戏", "ibiguo_float_gw", ItemType.GAME));
		if(BGSession.getInitModel().getIs_vip()==1)
			itemList.add(new FloatItem("VIP", "ibiguo_float_vip", ItemType.VIP));
		if(BGSession.getInitModel().getIs_customer()==1)
			itemList.add(new FloatItem("问题", "ibiguo_float_question", ItemType.CUSTOMER));
		if(BGSession.getInitModel().getIs_find()==1)
			itemList.add(new FloatItem("发现", "ibiguo_float_find", ItemType.FIND));
		if(BGSession.getInitModel().getIs_news()==1)
			itemList.add(new FloatItem("消息", "ibiguo_float_message", ItemType.MESSAGE));

		itemViews = new ArrayList<>();
		for(FloatItem item : itemList){
			View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_float_item"), null);
			ImageView imageView = view.findViewById(BGUIHelper.ID("bg_imageview"));
			TextView tvName = view.findViewById(BGUIHelper.ID("bg_name"));
			
			imageView.setImageResource(item.drawaleId);
			tvName.setText(item.name);
			// The tag holds the ItemType constant that updateItemViewByType matches by reference.
			view.setTag(item.type);
			itemViews.add(view);
		}
		
		final BGFloatExpendView floatExpendView = new BGFloatExpendView(BGSession.getMainActivity(), itemViews);
		floatExpendView.setItemClickListener(new BGFloatExpendView.onItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				BGLog.d("哈哈："+position);
				// The position indexes itemList, which lines up with itemViews. This method never
				// adds GUAN_WANG, SHARE or YOU_HUI, so those cases are not reached from this list.
				switch (itemList.get(position).type) {
				case ACCOUNT:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.CENTER);
					break;
				case CUSTOMER:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.QUESTION);
					break;
				case GIFT_BAG:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.GIFT);
					break;
				case MESSAGE:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.MESSAGE);
					break;
				case GUAN_WANG:
					String url = BGSession.getInitModel().getWebsite_url();
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					BGSession.getMainActivity().startActivity(intent);
					break;
				case SHARE:
					String shareUrl = BGSession.getInitModel().getShare_url();
					Intent it = new Intent(Intent.ACTION_SEND); 
					it.setType("text/*");
					it.putExtra(Intent.EXTRA_SUBJECT, "示例娱乐"); 
					it.putExtra(Intent.EXTRA_TEXT, shareUrl); 
					BGSession.getMainActivity().startActivity(Intent.createChooser(it, "请选择要分享的应用")); 
					break;
				case FIND:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.FIND);
					break;
				case GAME:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.GAME);
					break;
				case VIP:
					BGUserCenterManager.getInstance().showUserCenter(BGUserCenterManager.VIP);
					break;
				case YOU_HUI:
					break;
				default:
					break;
				}
				
			}
		});
		
		return floatExpendView;
	}

	private void updateExpendView() {
		// If the icon is partly past the left or right edge, the menu is hidden instead of placed.
		if (mFloatWin.getX() < 0 || (mFloatWin.getX() + mFloatWin.getWidth() > mScreenWidth)) {
			mExpendView.setVisibility(View.GONE);
			return;
		}
		mExpendView.bringToFront();

		// place the menu on the side of the float icon facing the screen center
		float x, y;
		// Example with width 1080: an icon at x 100 and width 120 has its centre at 160, below
		// 540, so the menu starts at 220. An icon at x 900 puts the menu at 900 minus the menu's
		// width.
		x = (mFloatWin.getX() + 0.5f * mFloatWin.getWidth()) < mScreenWidth / 2 ? (mFloatWin.getX() + mFloatWin
				.getWidth()) : (mFloatWin.getX() - mExpendView.getWidth());

		// Centres the menu vertically on the icon. Example: icon y 400, height 120, menu height
		// 300 gives 460 - 150 = 310.
		y = (mFloatWin.getY() + 0.5f * mFloatWin.getHeight()) - (0.5f * mExpendView.getHeight());

		mExpendView.setX(x);
		mExpendView.setY(y);
	}

	public class FloatItem {
		public int drawaleId; 
		public String name;
		public ItemType type; 
		
		public FloatItem(String name, String drawaleIdString, ItemType type){
			this.drawaleId = BGUIHelper.drawableID(drawaleIdString);
			this.name = name;
			this.type = type;
		}
	}
	
	public enum ItemType{
		ACCOUNT,
		YOU_HUI,
		GIFT_BAG,
		CUSTOMER,
		RECOMAND,
		MESSAGE,
		SHARE,
		FIND,
		GUAN_WANG,
		VIP,
		GAME
	}
	
	private void timerTask(){
		updateFloatIcon();
		updateFloatPosition();
		updateRedPoint();
	}
	
	private void updateFloatIcon(){
		TimerTask task = new TimerTask(){
			public void run() {
				// Runs on the Timer thread rather than the main handler, every 5 seconds; it reads
				// the view once, as the main thread may clear the field meanwhile.
				BGFloatView floatWin = mFloatWin;
				if(floatWin != null && floatWin.isShown() && floatWin.needUpdateFloatIcon())
					floatWin.updateFloatIcon();
			}
		};
		// Starts with no delay and repeats every 5000 ms.
		timer.schedule(task, 0, 5*1000);
	}
	
	private void updateFloatPosition(){
		TimerTask task2 = new TimerTask(){
			public void run() {
				// The field is read once on the timer thread; the posted runnable checks the
				// fields again, because the main thread may null them before it runs.
				BGFloatView floatWin = mFloatWin;
				if(floatWin!=null && floatWin.isShown()){
					BGSession.getMainHandler().post(new Runnable() {
						@Override
						public void run() {				
							if(mFloatWin!=null)
								mFloatWin.bringToFront();
							if(mExpendView!=null && mExpendView.isShown())
								updateExpendView();
						}
					});
				}	
			}
		};
		// Every 20 ms, so the icon stays above other views and the open menu follows the dragged
		// icon.
		timer.schedule(task2, 0, 20);
	}
	
	private void updateRedPoint(){
		TimerTask taskRedPoint = new TimerTask(){
			public void run() {
				BGSession.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// Entries for disabled features are removed from the shared list first, so
						// they neither badge a menu item nor light the icon's dot.
						dealHideRedPoint();
						List<String> list = BGWebSocketManager.Session.redPoints;
						final BGRedPoint redPoint = new BGRedPoint();
						// Any remaining entry, including a key with no field below, turns on the
						// icon's dot.
						if(list.size() > 0){
							redPoint.floatWin = true;
							redPoint.user = list.contains("user");
							redPoint.customer = list.contains("customer");
							redPoint.game = list.contains("game");
							redPoint.find = list.contains("find");
							redPoint.gift_package = list.contains("gift_package");
							redPoint.news = list.contains("news");
							redPoint.vip = list.contains("vip");
						}
						
						updateRedUI(redPoint);
						// The same snapshot is passed on, so the user center shows the same
						// badges.
						BGUserCenterManager.getInstance().updateRedUI(redPoint);
					}
				});
			}
		};
		// A separate timer, so this 1 second task runs on its own thread.
		timerOfRedPoint.schedule(taskRedPoint,0, 1*1000);
	}
	
	private void dealHideRedPoint() {
		if(BGSession.getInitModel().getIs_customer()!=1)
			BGWebSocketManager.Session.redPoints.remove("customer");
		if(BGSession.getInitModel().getIs_game()!=1)
			BGWebSocketManager.Session.redPoints.remove("game");
		if(BGSession.getInitModel().getIs_find()!=1)
			BGWebSocketManager.Session.redPoints.remove("find");
		if(BGSession.getInitModel().getIs_gift_package()!=1)
			BGWebSocketManager.Session.redPoints.remove("gift_package");
		if(BGSession.getInitModel().getIs_news()!=1)
			BGWebSocketManager.Session.redPoints.remove("news");
		if(BGSession.getInitModel().getIs_vip()!=1)
			BGWebSocketManager.Session.redPoints.remove("vip");
	}

	private void updateRedUI(BGRedPoint redPoint){
		// The icon's dot is touched only when the flag changes. If the icon is absent, the change
		// is still recorded below and is replayed only after the reset in defaultFloatWin.
		if(redPoint.floatWin!=lastBGRedPoint.floatWin && mFloatWin!=null){
			if(redPoint.floatWin)
				mFloatWin.showRed();
			else
				mFloatWin.hideRed();
		}
		
		if(itemViews == null){
			lastBGRedPoint = redPoint;
			return;
		}
		
		// Example: the last user value is false and the new one is true, so the account item's dot
		// is shown.
		if(redPoint.user!=lastBGRedPoint.user)
			updateItemViewByType(ItemType.ACCOUNT,redPoint.user);
		
		if(redPoint.customer!=lastBGRedPoint.customer)
			updateItemViewByType(ItemType.CUSTOMER,redPoint.customer);
		
		if(redPoint.game!=lastBGRedPoint.game)
			updateItemViewByType(ItemType.GAME,redPoint.game);
		
		if(redPoint.find!=lastBGRedPoint.find)
			updateItemViewByType(ItemType.FIND,redPoint.find);
		
		if(redPoint.gift_package!=lastBGRedPoint.gift_package)
			updateItemViewByType(ItemType.GIFT_BAG,redPoint.gift_package);
		
		if(redPoint.news!=lastBGRedPoint.news)
			updateItemViewByType(ItemType.MESSAGE,redPoint.news);
		
		if(redPoint.vip!=lastBGRedPoint.vip)
			updateItemViewByType(ItemType.VIP,redPoint.vip);
		
		// Recorded even when some views were missing, so the next tick compares against this
		// snapshot.
		lastBGRedPoint = redPoint;
	}
	
	/**
	 * Toggles the bg_point child of every item view tagged with this type.
	 */
	private void updateItemViewByType(ItemType itemType,boolean isRed){
			for(View view : itemViews){
				if(view.getTag()==itemType){
					view.findViewById(BGUIHelper.ID("bg_point")).setVisibility(isRed?View.VISIBLE:View.GONE);
				}
			}
	}

}
