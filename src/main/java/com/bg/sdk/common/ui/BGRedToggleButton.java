/*
 * A ToggleButton that can draw a red dot in its top-right corner over its normal look. showRed()
 * and hideRed() switch the dot on and off, and each forces a redraw.
 */
package com.bg.sdk.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class BGRedToggleButton extends ToggleButton {

    private boolean isRed = false;
    private Paint paint = new Paint();

    public BGRedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isRed) {
            paint.setColor(Color.RED);
            // The radius is 15% of the width. For example, a width of 100 gives radius 15 and a
            // circle centered at (85, 15), touching the top and right edges.
            int radius = (int) (getWidth()*0.15 );
            paint.setAntiAlias(true);
            canvas.drawCircle(getWidth() - radius, radius , radius , paint);
        }
    }

    public void showRed() {
        isRed = true;
        invalidate();
    }

    public void hideRed() {
        isRed = false;
        invalidate();
    }
}
