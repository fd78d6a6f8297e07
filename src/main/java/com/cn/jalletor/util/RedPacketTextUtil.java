/*
 * Turns statistic text into a SpannableString in which each run of digits gets one foreground
 * colour span. formatCountText only forwards to styleText.
 */
package com.cn.jalletor.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 红包记录里的统计文字：其中的数字用红色显示
 */
public class RedPacketTextUtil {

    private static final int NUMBER_COLOR = Color.parseColor("#FE3E62");

    /** 把文字里的数字标红 */
    public static CharSequence styleText(String text) {
        // Null gives an empty text instead of throwing.
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        int start = -1;
        // The loop runs one step past the end, where digit is false, so a run that reaches the end
        // of the text still gets its span. E.g. "共12个" colours indices 1 to 3, with 3 excluded.
        for (int i = 0; i <= text.length(); i++) {
            boolean digit = i < text.length() && Character.isDigit(text.charAt(i));
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                span.setSpan(new ForegroundColorSpan(NUMBER_COLOR), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        return span;
    }

    /** 领取个数、获得赞个数的文字，同样把数字标红 */
    public static CharSequence formatCountText(String text) {
        return styleText(text);
    }
}
