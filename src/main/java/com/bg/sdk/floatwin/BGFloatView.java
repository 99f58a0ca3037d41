/*
 * Draggable floating icon that an activity adds over its own window: it follows the finger, snaps
 * to the nearer side edge on release, and after five seconds without a touch slides half
 * off-screen and swaps to a tucked-away image. While dragging, it shows a centered close target
 * added to the activity's decor view; releasing inside that target asks the float-window manager
 * to hide the window, while a short tap is reported to the click listener instead. mState records
 * the side and the shown or hidden mode, and touch handling, the timer, the red-dot drawing and
 * the hide animations all read it. The icon comes from a built-in drawable, or from a URL in the
 * session's init model that is downloaded once on a background thread and applied on the main
 * handler.
 */
package com.bg.sdk.floatwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("AppCompatCustomView")
public class BGFloatView extends ImageView {
    /**
     * Raw screen coordinates of the previous touch event; each MOVE adds the distance since then
     * and then overwrites them.
     */
    float downX, downY;
    /**
     * Window size read from the decor view once, in the constructor, and used for every clamp and
     * edge target.
     */
    private int screenWidth, screenHeight;
    /**
     * Time of the last ACTION_DOWN that began while the icon was showing; onFinishMoving compares
     * against it to detect a tap.
     */
    long downTime;
    private FloatState mState;
    private FloatClickListener mListener;
    private Paint paint = new Paint();
    /**
     * Set by showRed and hideRed; when true, onDraw adds a red dot.
     */
    private boolean isRed = false;

    public void setFloatClickListener(FloatClickListener listener) {
        this.mListener = listener;
    }

    public BGFloatView(Activity activity) {
        super(activity);
        setAlpha(0.8f);
        updateFloatIcon();

        int deviceWidth = BGDeviceHelper.deviceWidth(activity);
        int deviceHeight = BGDeviceHelper.deviceHeight(activity);
        // The icon is square at 11.5% of the shorter screen side, e.g. 1080 * 115 / 1000 = 124 px.
        int shortSide = deviceWidth <= deviceHeight ? deviceWidth : deviceHeight;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(shortSide * 115 / 1000 , shortSide * 115 / 1000);
        setLayoutParams(params);

        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        screenWidth = contentView.getWidth();
        screenHeight = contentView.getHeight();
        //设置初始位置
        setY((float)(screenHeight*0.65));
        mState = FloatState.FLOAT_STATE_SHOW_LEFT;
        // The icon hides itself five seconds after construction unless a touch restarts the
        // countdown.
        timer.start();

        //初始化关闭提示图
        mCloseTips = new RelativeLayout(activity);
        FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(300, 200);
        rlParams.gravity = Gravity.CENTER;
        mCloseTips.setLayoutParams(rlParams);
        mCloseTips.setBackgroundResource(BGUIHelper.drawableID("ibiguo_shape_float_close_bg"));

        mTvTips = new TextView(activity);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTvTips.setLayoutParams(tvParams);
        mTvTips.setTextColor(Color.WHITE);
        mTvTips.setText(" 拖动到此\n关闭悬浮窗");
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mTvTips.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_CENTER);
        }

        mTvTips.setTextSize(11);

        mCloseTips.addView(mTvTips);
        // The close target lives in the decor view rather than inside this view, so it can be
        // centered on the whole window.
        contentView.addView(mCloseTips);
        mCloseTips.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isRed){
            paint.setColor(Color.RED);
            // The dot radius is 15% of the icon width; for a 124 px icon r = 18 and the centre
            // sits at (23, 23) from the chosen top corner.
            int r = (int) (this.getWidth() * 0.15);
            paint.setAntiAlias(true);
            // The dot goes on the corner facing the middle of the screen: top-left when docked
            // right, top-right otherwise.
            if(mState==FloatState.FLOAT_STATE_HIDE_RIGHT||mState==FloatState.FLOAT_STATE_SHOW_RIGHT)
                canvas.drawCircle(r+5, r+5, r, paint);
            else
                canvas.drawCircle(this.getWidth() -r-5, r+5, r, paint);
        }
    }

    public void showRed(){
        isRed = true;
        invalidate();
    }

    public void hideRed(){
        isRed = false;
        invalidate();
    }

    public FloatState getState(){
        return mState;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returns false when disabled, so the touch is not consumed.
        if (!this.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            // Touching a half-hidden icon first pulls it fully back onto its edge; downTime is
            // then left at its earlier value, so such a tap normally runs past 200 ms and fires no
            // click.
            if(mState==FloatState.FLOAT_STATE_HIDE_LEFT)
                setX(0);
            else if(mState==FloatState.FLOAT_STATE_HIDE_RIGHT)
                setX(screenWidth - getWidth());
            else
                downTime = System.currentTimeMillis();

            updateFloatIcon();
            break;
        case MotionEvent.ACTION_MOVE:
            updateFloatIcon();
            // Moves by the delta since the previous event, then clamps so the icon stays fully
            // inside the window.
            float x = getX() + (event.getRawX() - downX);
            float y = getY() + (event.getRawY() - downY);
            downX = event.getRawX();
            downY = event.getRawY();
            if (x < 0)
                x = 0;
            if (y < 0)
                y = 0;
            if (x >= screenWidth - getWidth())
                x = screenWidth - getWidth();
            if (y >= screenHeight - getHeight())
                y = screenHeight - getHeight();
            setX(x);
            setY(y);
            onMoving();
            break;
        case MotionEvent.ACTION_UP:
            // The side is chosen by the icon's centre, e.g. x = 400 and width 124 in a 1080 px
            // window gives 462 < 540, so it snaps left.
            boolean isLeft = getX() + 0.5 * getWidth() < screenWidth * 0.5;
            if (isLeft) {
                animatorToLeft();
                mState = FloatState.FLOAT_STATE_SHOW_LEFT;
            } else {
                animatorToRight();
                mState = FloatState.FLOAT_STATE_SHOW_RIGHT;
            }

            // Restarting here gives the icon a fresh five seconds before it hides on its new side.
            timer.cancel();
            timer.start();
            onFinishMoving();
            break;
        }
        return true;
    }

    /**
     * One-shot five-second countdown with a one-second tick interval; only onFinish acts.
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Any state other than SHOW_LEFT, including the hidden ones, hides to the right.
            if(mState==FloatState.FLOAT_STATE_SHOW_LEFT){
                mState = FloatState.FLOAT_STATE_HIDE_LEFT;
                hideToLeft();
            }else{
                mState = FloatState.FLOAT_STATE_HIDE_RIGHT;
                hideToRight();
            }
        }
    };

    private RelativeLayout mCloseTips;
    private TextView mTvTips;
    private boolean isOnCloseView;

    private void onMoving(){
        // Pauses auto-hide for the whole drag; ACTION_UP restarts it.
        timer.cancel();
        mCloseTips.setVisibility(VISIBLE);
        // Highlights the target only when the icon lies entirely inside the tips box: the top at
        // or below its top, the bottom strictly above its bottom, and the same horizontally with
        // both ends inclusive.
        if(getY()>=mCloseTips.getY()&&getY()+getHeight()<mCloseTips.getY()+mCloseTips.getHeight()){
            if(getX()>=mCloseTips.getX()&&getX()+getWidth()<=mCloseTips.getX()+mCloseTips.getWidth()){
                mTvTips.setTextColor(Color.RED);
                isOnCloseView = true;
            }else{
                isOnCloseView = false;
                mTvTips.setTextColor(Color.WHITE);
            }
        }else{
            isOnCloseView = false;
            mTvTips.setTextColor(Color.WHITE);
        }
    }

    /**
     * Order matters: the tips are hidden before the close check, and a close is not also taken as
     * a click.
     */
    private void onFinishMoving(){
        mTvTips.setTextColor(Color.WHITE);
        mCloseTips.setVisibility(GONE);
        if(isOnCloseView){
            timer.cancel();
            // The timer is dropped together with the window, since the view is being dismissed.
            timer = null;
            BGFloatWinManager.getInstance().hideFloatWin();
            return;
        }
        long delayTime = System.currentTimeMillis() - downTime;
        // A release within 200 ms of the press counts as a click.
        if(delayTime<=200&&mListener!=null){
            mListener.click();
        }
    }

    private String tempFloatIconUrl;
    private Bitmap bitmap;

    /**
     * True when the init model names an icon URL that differs from the one last fetched, or when
     * nothing has been fetched yet.
     */
    public boolean needUpdateFloatIcon() {
        if (BGSession.getInitModel().getFloat_icon_url() == null) {
            return false;
        } else {
            if (tempFloatIconUrl == null) {
                return true;
            } else {
                return !tempFloatIconUrl.equals(BGSession.getInitModel().getFloat_icon_url());
            }
        }
    }

    /**
     * Called on each touch down and move as well as on construction; a cached bitmap is simply
     * reapplied on the main thread.
     */
    public void updateFloatIcon() {
        if (BGSession.getInitModel().getFloat_icon_url() == null) {
            setImageResource(BGUIHelper.drawableID("ibiguo_float"));
        } else {
            if (bitmap == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        InputStream is = null;
                        try {
                            // The URL is recorded before the request, so needUpdateFloatIcon
                            // reports false even if this download later fails.
                            tempFloatIconUrl = BGSession.getInitModel().getFloat_icon_url();
                            URL iconURL = new URL(tempFloatIconUrl);
                            conn = (HttpURLConnection) iconURL.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(3000);
                            conn.setReadTimeout(3000);
                            conn.connect();
                            int rCode = conn.getResponseCode();
                            // Any status other than 200 is logged and leaves the current image in
                            // place.
                            if (rCode == HttpURLConnection.HTTP_OK) {
                                is = conn.getInputStream();
                            } else {
                                BGLog.e("获取悬浮窗icon资源失败："+rCode);
                                return;
                            }
                            bitmap = BitmapFactory.decodeStream(is);
                            // A failed decode leaves the bitmap null, so the next call tries the
                            // download again.
                            if (bitmap != null) {
                                // The view can only be changed on the UI thread, so the decoded
                                // image is posted to the main handler.
                                BGSession.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setImageBitmap(bitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BGLog.e("更新悬浮窗icon失败：" + e.toString());
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }).start();
            } else {
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * 移动到左边
     */
    @SuppressLint("NewApi")
    private void animatorToLeft(){
        // Animates translationX from the current x to the left edge over 100 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.getX(),0});
        animator1.setDuration(100);
        animator1.start();
    }

    @SuppressLint("NewApi")
    private void animatorToRight(){
        // Slides to screenWidth - width, the same rightmost x that the drag clamp allows.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.getX(),screenWidth - getWidth()});
        animator1.setDuration(100);
        animator1.start();
    }

    private void hideToLeft(){
        // Half the icon is pushed past the left edge, e.g. to -62 for a 124 px icon, while it
        // spins one full turn over 300 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.getX(),(float)(-getWidth()*0.5)});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "rotation", new float[]{360f,0f});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new LinearInterpolator());
        set.play(animator1).with(animator2);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable is swapped only once the slide has finished.
                setImageResource(BGUIHelper.drawableID("ibiguo_float_hide_left"));
            }
        });
    }

    private void hideToRight(){
        // Leaves half the icon visible at the right edge, e.g. 1080 - 62 = 1018.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.getX(),(float)(screenWidth - 0.5*getWidth())});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "rotation", new float[]{360f,0f});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new LinearInterpolator());
        set.play(animator1).with(animator2);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setImageResource(BGUIHelper.drawableID("ibiguo_float_hide_right"));
            }
        });
    }

    /**
     * Which edge the icon is docked to, and whether it is fully shown or tucked half off-screen.
     */
    enum FloatState{
        FLOAT_STATE_SHOW_LEFT, FLOAT_STATE_SHOW_RIGHT, FLOAT_STATE_HIDE_LEFT, FLOAT_STATE_HIDE_RIGHT
    }

    /**
     * Called on a short tap that did not end on the close target.
     */
    public interface FloatClickListener{
        void click();
    }

}
