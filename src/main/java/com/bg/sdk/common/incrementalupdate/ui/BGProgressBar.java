/*
 * Draws a rounded horizontal progress bar with a percentage label that rides above the end of the
 * fill. setProgress stores the target percent and starts a short linear ValueAnimator. On each
 * frame the animator turns the percent into the label text, a fill width scaled to the measured
 * width and a label offset, notifies the optional ProgressListener and invalidates. onDraw reads
 * that shared state to paint the label, the track and the gradient fill. onMeasure must have run
 * before the animator so that mWidth is set; until then the fill width works out to zero.
 */
package com.bg.sdk.common.incrementalupdate.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bg.sdk.common.BGLog;

import java.text.DecimalFormat;

/**
 * @desc 带有当前进度百分比的自定义进度条（已废弃）
 */
@Deprecated
public class BGProgressBar extends View {
    //开始百分比
    private float startmProgress = 0;
    //最终百分比
    private float mProgress;
    //当前进度，与mProgress对应
    private float currentProgress;
    /**
     * Animation length and start delay in milliseconds, both handed straight to the ValueAnimator.
     */
    private int duration = 10;
    private int startDelay = 5;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private int textPaintSize;
    private Rect textRect = new Rect();
    private int progressHeight;
    private int progressPaintWidth;
    private int progressMarginTop;
    private int roundRectRadius;
    private float textWidth, textHeight;
    /**
     * mWidth and mHeight are filled in by onMeasure; mViewHeight is the natural height computed in
     * init and used when the parent does not fix the height.
     */
    private int mWidth, mHeight, mViewHeight;

    private String textString = "0%";
    /**
     * Left offset of the label in pixels, recomputed every animation frame so that the text ends
     * at the right edge of the fill.
     */
    private float moveDis;
    private int bgColor = 0xFFEAEEF0, progressColor = 0xFFF66B12;

    private RectF bgRectF = new RectF();
    private RectF progressRectF = new RectF();

    /**
     * 进度条从左到右渐变色
     */
    private static final int[] SECTION_COLORS = {0xFF85B5FB, 0xFF0071BF};

    public BGProgressBar(Context context) {
        this(context, null);
    }

    public BGProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run first because initPaint and initTextPaint read the pixel sizes it computes.
     */
    public BGProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initPaint();
        initTextPaint();
    }

    private ValueAnimator progressAnimator;

    private void init() {
        progressPaintWidth = dp2px(1);
        progressHeight = dp2px(20);
        roundRectRadius = dp2px(50);
        textPaintSize = sp2px(12);
        textHeight = dp2px(10);
        progressMarginTop = dp2px(4);
        // Natural height stacks the label strip, the gap, twice the stroke width and the bar: 10 +
        // 4 + 2 + 20 = 36 dp, which is 72 px at a density of 2.
        mViewHeight = (int) (textHeight + progressMarginTop + progressPaintWidth * 2 + progressHeight);
    }

    private void initPaint() {
        bgPaint = getPaint(progressPaintWidth, bgColor, Paint.Style.FILL);
        progressPaint = getPaint(progressPaintWidth, progressColor, Paint.Style.FILL);
    }

    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textPaintSize);
        textPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    private Paint getPaint(int strokeWidth, int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(style);
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth(modeWidth, sizeWidth), measureHeight(modeHeight, sizeHeight));
    }

    /**
     * The bar has no width of its own, so it takes the width offered in every mode (a scroll
     * container offers its own width as the hint).
     */
    private int measureWidth(int modeWidth, int sizeWidth) {
        switch (modeWidth) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                mWidth = sizeWidth;
                break;
        }
        return mWidth;
    }

    private int measureHeight(int modeHeight, int sizeHeight) {
        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // In wrap-content style modes the view reports the natural height from init rather
                // than the offered size.
                mHeight = mViewHeight;
                break;
            case MeasureSpec.EXACTLY:
                mHeight = sizeHeight;
                break;
        }
        return mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn after the track so that it paints over it; the label sits in its own
        // strip above the bar.
        super.onDraw(canvas);
        drawText(canvas, textString);
        drawBgProgress(canvas);
        drawProgress(canvas);
    }

    /**
     * 画进度条背景
     */
    private void drawBgProgress(Canvas canvas) {
        bgRectF.left = 0;
        // The bar starts below the label strip plus the margin, which matches the layout summed in
        // mViewHeight.
        bgRectF.top = textHeight + progressMarginTop;
        bgRectF.right = getMeasuredWidth();
        bgRectF.bottom = bgRectF.top + progressHeight;
        canvas.drawRoundRect(bgRectF, roundRectRadius, roundRectRadius, bgPaint);
    }

    /**
     * 画进度条
     */
    private void drawProgress(Canvas canvas) {
        progressRectF.left = 0;
        progressRectF.top = textHeight + progressMarginTop;
        // The fill width in pixels comes from the animator: 40 percent of a 500 px view gives
        // right = 200.
        progressRectF.right = currentProgress;
        progressRectF.bottom = progressRectF.top + progressHeight;
        // The gradient spans only from 0 to the right edge of the fill, so the whole colour sweep
        // shows at any fill length; a new shader is built on each draw because that edge moves.
        LinearGradient backGradient = new LinearGradient(0, 0, progressRectF.right, 0, SECTION_COLORS, null, Shader.TileMode.CLAMP);
        progressPaint.setShader(backGradient);
        canvas.drawRoundRect(progressRectF, roundRectRadius, roundRectRadius, progressPaint);
    }

    /**
     * 画百分比文字
     */
    private void drawText(Canvas canvas, String text) {
        textRect.left = (int) moveDis;
        textRect.top = 0;
        textRect.right = (int) (textPaint.measureText(text) + moveDis);
        textRect.bottom = (int) textHeight;
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // The baseline is offset so that the midpoint of the font's top and bottom metrics lands
        // on the centre line of textRect, which centres the text vertically.
        int baseline = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        // With centre alignment, x is the middle of a rect as wide as the text and starting at
        // moveDis, so the left edge of the text lands on moveDis.
        canvas.drawText(text, textRect.centerX(), baseline, textPaint);
    }

    private void initAnimation() {
        // Values are percents; the update listener treats 100 as the full measured width.
        progressAnimator = ValueAnimator.ofFloat(startmProgress, mProgress);
        progressAnimator.setDuration(duration);
        progressAnimator.setStartDelay(startDelay);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedPercent = (float) valueAnimator.getAnimatedValue();
                // The percent is truncated, not rounded, for the label: 42.9 shows as 42%.
                textString = formatNum((int) animatedPercent) + "%";
                textWidth = textPaint.measureText(textString);
                // Example: 50 percent of an mWidth of 600 gives a 300 px fill, and with a 30 px
                // label moveDis becomes 270.
                currentProgress = animatedPercent * mWidth / 100;
                if (progressListener != null) {
                    progressListener.currentProgressListener(animatedPercent);
                }
                // The label only moves once the fill is at least as wide as the text, keeping its
                // right edge at the fill end and inside the view; a shorter fill puts it back at the left.
                if (currentProgress >= textWidth && currentProgress <= mWidth) {
                    moveDis = currentProgress - textWidth;
                } else if (currentProgress < textWidth) {
                    moveDis = 0;
                }
                invalidate();
            }
        });

        if (!progressAnimator.isStarted()) {
            progressAnimator.start();
        }
    }

    //百分比进度监听
    public interface ProgressListener {
        void currentProgressListener(float prgress);
    }

    private ProgressListener progressListener;

    public BGProgressBar setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * 设置百分比，入口方法
     */
    public BGProgressBar setProgress(float progress) {
        // Stores the percent as both the start and the end of the animation, then builds a new
        // animator; each call creates and starts its own animator.
        mProgress = progress;
        startmProgress = progress;
        BGLog.e("百分比进度条：" + progress);
        initAnimation();
        return this;
    }

    /**
     * Pattern "0" prints digits with no grouping separators, so 1000 becomes "1000".
     */
    public static String formatNum(int srcNum) {
        DecimalFormat df = new DecimalFormat("0");
        return df.format(srcNum);
    }

    /**
     * The casts truncate fractional pixel values, so 1 dp at a density of 1.5 gives 1 px.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

}
