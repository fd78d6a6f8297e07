/*
 * Builds styled CharSequences for text views: colored ranges, images drawn in place of placeholder
 * characters, and clickable ranges that call a ChatActionListener or SpanCallback. Most methods
 * take a string and style a fixed index range, or a range found with indexOf on a marker word, so
 * callers must pass text of the expected shape or setSpan throws IndexOutOfBoundsException. Color
 * spans are created fresh on each call, because attaching one span object a second time only moves
 * its range. Clickable ranges react to taps only when the hosting TextView has a link movement
 * method.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.cn.melritia.adapter.ChatMessageAdapter.ChatActionListener;
import com.cn.melritia.custom.DrawableImageSpan;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class SpannableUtil {

    public static SpannableStringBuilder buildImageSpans(Context context, int[] imageResIds) {
        // One placeholder character per image; the digit only fills the slot. Example: three ids
        // give "012". An empty array gives an empty builder.
        StringBuilder placeholder = new StringBuilder();
        for (int i = 0; i < imageResIds.length; i++) {
            placeholder.append(i % 10);
        }
        SpannableStringBuilder span = new SpannableStringBuilder(placeholder);
        for (int i = 0; i < imageResIds.length; i++) {
            Drawable drawable = context.getResources().getDrawable(imageResIds[i]);
            if (drawable != null) {
                // Each image is drawn as a 15dp square in place of its character.
                drawable.setBounds(0, 0, CollectionUtil.dip2px(context, 15f), CollectionUtil.dip2px(context, 15f));
            }
            span.setSpan(new DrawableImageSpan(drawable), i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return span;
    }

    /**
     * Needs at least one placeholder and non-empty text overall, or the final setSpan gets start
     * -1 and throws.
     */
    public static SpannableStringBuilder buildGuardImageSpans(Context context, String[] placeholders, int resId) {
        StringBuilder source = new StringBuilder();
        for (int i = 0; i < placeholders.length; i++) {
            source.append(placeholders[i]);
        }
        SpannableStringBuilder span = new SpannableStringBuilder(source);
        StringBuilder current = new StringBuilder();
        // current holds the text already placed, so its length is the start of placeholders[i].
        // Example: ["ab", "c"] puts the 5dp ic_guard_despoint image on characters 0 and 2.
        for (int i = 0; i < placeholders.length; i++) {
            Drawable despointDrawable = context.getResources().getDrawable(R.drawable.ic_guard_despoint);
            if (despointDrawable != null) {
                despointDrawable.setBounds(0, 0, CollectionUtil.dip2px(context, 5f), CollectionUtil.dip2px(context, 5f));
            }
            span.setSpan(new DrawableImageSpan(despointDrawable), current.length(), current.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            current.append(placeholders[i]);
        }
        Drawable guardDrawable = context.getResources().getDrawable(resId);
        if (guardDrawable != null) {
            guardDrawable.setBounds(0, 0, CollectionUtil.dip2px(context, 10f), CollectionUtil.dip2px(context, 10f));
        }
        // The 10dp resId image covers the last character of the whole text. It shares that
        // character with a despoint span when the last placeholder is one character long.
        span.setSpan(new DrawableImageSpan(guardDrawable), source.length() - 1, source.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * Text with inline HTML tags (for example a font color around the number) as styled text.
     */
    public static Spanned toSpanned(String text) {
        return Html.fromHtml(text);
    }

    public static SpannableStringBuilder applyTwoToneText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Needs at least 6 characters: indices 0-5 get #323232 and everything from 6 on gets
        // #F05A28. Example: "abcdefgh" colors "abcdef" and "gh".
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F05A28")), 6, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder applyPinkSuffixSpan(String text, int offset) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // Colors from index 4 up to, not including, length - offset. Example: a 10-character text
        // with offset 2 colors indices 4-7. It throws if 4 > length - offset.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FC849B")), 4, text.length() - offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static SpannableStringBuilder makeHornClickableText(String hornTitle,
                                                               final ChatHorn hornInfo,
                                                               final ChatActionListener listener) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(hornTitle);
        // Without hornInfo the title is still colored and underlined but not clickable. With
        // hornInfo, listener must be non-null or the tap throws.
        if (hornInfo != null) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.onHornClick(hornInfo);
                }
            }, 0, hornTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fc01d0")), 0, hornTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 0, hornTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public interface SpanCallback {
        /**
         * Receives the same builder the span was attached to, so the callback can change the shown
         * text.
         */
        void onTextClick(SpannableStringBuilder builder);
        void onLinkClick();
    }

    /**
     * Needs at least 15 characters, because the link span covers the fixed indices 9-14.
     */
    public static SpannableStringBuilder makeCallbackClickableText(String text, final SpanCallback callback) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FE3E62"));
                // Keeps the clickable look but replaces the default link color and removes the
                // underline.
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                // A null callback still gives the styled text; taps just do nothing.
                if (callback != null) {
                    callback.onLinkClick();
                }
            }
        }, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the first character triggers onTextClick.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onTextClick(builder);
                }
            }
        }, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 前半段粉色，后半段橙色
     */
    public static SpannableStringBuilder buildTwoPartText(String topText, String bottomText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(topText + bottomText);
        // Example: "ab" + "cde" gives pink over indices 0-1 and orange over 2-4. An empty
        // bottomText gives a zero-length orange span.
        builder.setSpan(getPinkSpan(), 0, topText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(getOrangeSpan(), topText.length(), (topText + bottomText)
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 根据等级设置字体颜色
     */
    public static SpannableStringBuilder applyLevelColor(String text, String levelInfo, int userType) {
        String color = "#FC849B";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // userType 1 always gets #FC849B, and levelInfo is not read.
        if (1 == userType) {
            color = "#FC849B";
        } else {
            try {
                int level = 0;
                if (!StringUtils.isEmpty(levelInfo)) {
                    // Every capital "V" is removed before parsing, so "V12" gives 12. Empty or
                    // null levelInfo leaves level 0.
                    level = Integer.parseInt(levelInfo.replace("V", ""));
                }
                // Ranges: below 1 #C2BDBF, 1-10 #F5650D, 11-16 #76C220, 17-24 #3783FF, 25 and up
                // #FF00B4. Example: "V12" gives #76C220.
                if (level < 1) {
                    color = "#C2BDBF";
                } else if (level < 11) {
                    color = "#F5650D";
                } else if (level < 17) {
                    color = "#76C220";
                } else if (level < 25) {
                    color = "#3783FF";
                } else {
                    color = "#FF00B4";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** 追加可点击的链接文本 */
    public static SpannableStringBuilder appendClickableLink(String baseText, String linkText,
                                                             final String url, final ChatActionListener chatActionListener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(baseText);
        // With an empty url, linkText is not appended, and the color and underline spans below
        // cover the zero-length range at the end.
        if (!StringUtils.isEmpty(url)) {
            builder.append(linkText);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // chatActionListener is only used at tap time, so it must be non-null when url
                    // is non-empty.
                    chatActionListener.onUrlClick(url);
                }
            }, baseText.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3783FF")), baseText.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), baseText.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static ForegroundColorSpan getOrangeSpan() {
        // A new instance on each call, so the span can be attached to several texts or ranges at
        // once.
        return new ForegroundColorSpan(Color.parseColor("#FFC176"));
    }

    public static ImageSpan createRegisterAgreeIcon(final Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_register_argeen);
        if (drawable != null) {
            // Draws at half the intrinsic size. Example: a 40x40 drawable shows as 20x20.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        }
        // Only creates the span; the caller chooses which character it replaces.
        ImageSpan imageSpan = new DrawableImageSpan(drawable);
        return imageSpan;
    }

    /** 全部粉色 */
    public static SpannableStringBuilder applyPinkText(String titleInfo) {
        SpannableStringBuilder span = new SpannableStringBuilder(titleInfo);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FC849B")), 0, titleInfo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** 带下划线的可点击样式文本，点击无动作 */
    public static SpannableStringBuilder applyClickableUnderline(String text, String color) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // The empty onClick still makes the text tappable when the view uses a link movement
        // method, without any action.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        span.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // color must be a string Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static ForegroundColorSpan getPinkSpan() {
        return new ForegroundColorSpan(Color.parseColor("#FC849B"));
    }

    public static ImageSpan createRegisterDisagreeIcon(final Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_register_unargeen);
        if (drawable != null) {
            // Same half-size rule as createRegisterAgreeIcon, for the other drawable.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        }
        ImageSpan imageSpan = new DrawableImageSpan(drawable);
        return imageSpan;
    }

    /** 深灰色 */
    public static SpannableStringBuilder applyDarkGrayText(String title) {
        SpannableStringBuilder span = new SpannableStringBuilder(title);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** 灰色 */
    public static SpannableStringBuilder applyGrayText(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#AEB3B4")), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** “第”之后至最后一个字符之前标黄 */
    public static SpannableStringBuilder applyYellowAfterDi(String title) {
        SpannableStringBuilder span = new SpannableStringBuilder(title);
        // Colors from just after the first "第" up to, not including, the last character. Example:
        // "排名第12名" colors "12". Without "第", indexOf gives -1, so coloring starts at index 0.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE403")), title.indexOf("第") + 1,
                title.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** “要”之后至倒数第二个字符之前标黄 */
    public static SpannableStringBuilder applyYellowBeforeYao(String title) {
        SpannableStringBuilder span = new SpannableStringBuilder(title);
        // Colors from just after the first "要" and leaves out the last two characters. Example:
        // "还要30次哦" colors "30".
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE403")), title.indexOf("要") + 1,
                title.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** 最后一个“立”字起至末尾标红并加下划线 */
    public static Spannable applyRedUnderlineLi(String title) {
        Spannable spannable = new SpannableString(title);
        // The text must contain "立": otherwise lastIndexOf gives -1 and setSpan throws. The span
        // runs from that character to the end, so "立" itself is included.
        spannable.setSpan(new UnderlineSpan(), title.lastIndexOf("立"), title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), title.lastIndexOf("立"), title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** 粉红色 */
    public static SpannableStringBuilder applyPinkRedText(String titleInfo) {
        SpannableStringBuilder span = new SpannableStringBuilder(titleInfo);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3366")), 0, titleInfo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** 粉红色 */
    public static SpannableStringBuilder applyPinkInnerText(String titleInfo) {
        SpannableStringBuilder span = new SpannableStringBuilder(titleInfo);
        // Leaves out the first three characters and the last one. Example: a 7-character text
        // colors indices 3-5.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3366")), 3, titleInfo.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** 橙色 */
    public static SpannableStringBuilder applyOrangeBeforeZai(String titleInfo) {
        SpannableStringBuilder span = new SpannableStringBuilder(titleInfo);
        // Colors from index 2 up to the first "在". Example: "恭喜ab在房间" colors "ab". "在" must sit at
        // index 2 or later.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#EE5A0C")), 2, titleInfo.indexOf("在"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** 粉红色 */
    public static SpannableStringBuilder applyPinkCostText(String titleInfo) {
        SpannableStringBuilder span = new SpannableStringBuilder(titleInfo);
        // Colors the text between the first "花费" and the first "金币". Example: "花费100金币" colors
        // "100".
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3366")), titleInfo.indexOf("花费") + 2, titleInfo.indexOf("金币"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static SpannableStringBuilder applyPinkCostAndSend(String titleInfo) {
        SpannableStringBuilder span = new SpannableStringBuilder(titleInfo);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3366")), titleInfo.indexOf("花费") + 2, titleInfo.indexOf("金币"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Also colors everything after the first "送给". Example: "花费100金币送给ab" colors "100" and
        // "ab".
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3366")), titleInfo.indexOf("送给") + 2, titleInfo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

}
