/*
 * Turns a view's solid background color into a six-digit lowercase hex string for a web page's
 * color parameter. It falls back to the fixed theme color when the view is null, when the
 * background is neither a ColorDrawable nor a GradientDrawable with a color, or when reading it
 * throws.
 */
package com.bg.sdk.common.helper;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

/**
 * 取SDK主题色传给网页（url参数color），网页按此配色
 */
public class BGColorHelper {

    /**
     * SDK默认主题色
     */
    private static final String DEFAULT_COLOR = "38bbed";

    /**
     * 返回view背景色的16进制串（不带'#'，如"38bbed"），view为空或背景不是纯色时返回默认主题色
     */
    public static String getBGColor(View view) {
        if (view == null) {
            return DEFAULT_COLOR;
        }
        try {
            Drawable background = view.getBackground();
            if (background instanceof ColorDrawable) {
                return toHex(((ColorDrawable) background).getColor());
            }
            // GradientDrawable.getColor exists only from API 24, so older devices fall through to
            // the default color.
            if (background instanceof GradientDrawable && Build.VERSION.SDK_INT >= 24) {
                ColorStateList color = ((GradientDrawable) background).getColor();
                if (color != null) {
                    return toHex(color.getDefaultColor());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_COLOR;
    }

    private static String toHex(int color) {
        // The mask drops the alpha byte and %06x keeps leading zeros, so 0x80112233 gives "112233"
        // and 0xFF0000FF gives "0000ff".
        return String.format("%06x", color & 0xFFFFFF);
    }
}
