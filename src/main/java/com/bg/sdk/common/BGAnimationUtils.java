/*
 * Chooses slide animations for the login dialog's pages and provides two general view animations.
 * The five int constants name the pages. loadLoginEntryAnimation picks how the page being shown
 * slides in, given the page that was left. loadLoginOutAnimation picks how the page being left
 * slides out, given the next page. Each loads an anim resource by name through BGUIHelper.animID
 * with the application context. Pairs without a rule give null, so callers must check the result
 * before starting it.
 */
package com.bg.sdk.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bg.sdk.common.helper.BGUIHelper;

public class BGAnimationUtils {
    /**
     * The values must stay distinct. If two were equal, the earlier branch would win in both
     * chooser methods.
     */
    public static int ANIMATION_LOGIN_AGREEMENT = 0,//登录弹窗用户协议动画控制统一常量
            ANIMATION_LOGIN_FORGET_PASSWORD = 1,
            ANIMATION_LOGIN_PHONE = 2,
            ANIMATION_LOGIN_USER = 3,
            ANIMATION_LOGIN_QUICK = 4;

    /**
     * View逐渐消失
     * @param duration 动画时间ms
     */
    public static void fadeOut(final View view, int duration) {
        // The listener is set on the view's shared ViewPropertyAnimator, so it replaces any
        // earlier listener on that view. GONE is applied only when the fade ends, and alpha stays
        // 0, so showing the view again needs alpha restored.
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * View水平方向移动，居中
     * @param duration 动画时间ms
     */
    public static void translation(View view, int duration) {
        // The target offset centers the view horizontally in its root. For example, with root
        // width 1080, view width 400 and x 100, the offset is (1080-400)/2 - 100 = 240. The
        // halving is integer division, so with root width 1081 it still gives 340. The widths are
        // read at call time, so the view must already be laid out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, (view.getRootView().getWidth() - view.getWidth()) / 2 - view.getX());
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 进入登录弹窗的布局动画，统一管理
     */
    public static Animation loadLoginEntryAnimation(int current, int prevIndex) {
        // The agreement and forget-password pages both enter right-to-left whatever prevIndex is.
        if (current == ANIMATION_LOGIN_AGREEMENT) {
            return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_right2left"));
        } else if (current == ANIMATION_LOGIN_FORGET_PASSWORD) {
            return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_right2left"));
        } else if (current == ANIMATION_LOGIN_PHONE) {
            return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_left2right"));
        } else if (current == ANIMATION_LOGIN_QUICK) {
            // Quick login entered from any page other than user or phone matches neither branch
            // and ends with null.
            if (prevIndex == ANIMATION_LOGIN_USER) {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_left2right"));
            } else if (prevIndex == ANIMATION_LOGIN_PHONE) {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_top2bottom"));
            }
        } else if (current == ANIMATION_LOGIN_USER) {
            // The user page enters left-to-right only when returning from forget password; from
            // any other page it enters right-to-left.
            if (prevIndex == ANIMATION_LOGIN_FORGET_PASSWORD) {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_left2right"));
            } else {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_show_right2left"));
            }
        }

        // Reached for an unknown current page or for quick login with an unmatched previous page.
        return null;
    }

    /*
     * 退出登录弹窗的布局动画，统一管理
     */
    public static Animation loadLoginOutAnimation(int current, int nextIndex) {
        if (current == ANIMATION_LOGIN_AGREEMENT) {
            return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_left2right"));
        } else if (current == ANIMATION_LOGIN_FORGET_PASSWORD) {
            return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_left2right"));
        } else if (current == ANIMATION_LOGIN_PHONE) {
            // Phone to quick uses the top-to-bottom hide, which pairs with quick's top-to-bottom
            // entry from phone.
            if (nextIndex == ANIMATION_LOGIN_QUICK) {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_top2bottom"));
            } else {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_right2left"));
            }
        } else if (current == ANIMATION_LOGIN_QUICK) {
            return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_right2left"));
        } else if (current == ANIMATION_LOGIN_USER) {
            // Exit mirrors entry here: going from user to forget password slides user out
            // right-to-left, and the entry method slides forget password in right-to-left.
            if (nextIndex == ANIMATION_LOGIN_FORGET_PASSWORD) {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_right2left"));
            } else {
                return AnimationUtils.loadAnimation(BGSession.getApplicationContext(), BGUIHelper.animID("ibiguo_anim_login_hide_left2right"));
            }
        }

        // Only an unknown current page reaches here, since each known page has a branch that
        // always returns.
        return null;
    }
}
