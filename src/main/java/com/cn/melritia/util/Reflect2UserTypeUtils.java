package com.cn.melritia.util;

import android.content.Context;
import android.text.Spannable;

import com.cn.melritia.custom.DrawableImageSpan;
import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reflect2UserTypeUtils {

    public static final String user_type_0 = "0";
    public static final String user_type_1 = "1";
    public static final String user_type_2 = "2";
    public static final String user_type_3 = "3";
    public static final String user_type_4 = "4";
    public static final String user_type_5 = "5";
    public static final String user_type_6 = "6";
    public static final String user_type_7 = "7";
    public static final String user_type_8 = "8";
    public static final String user_type_9 = "9";

    public static final String isOfficialUser = "isOfficialUser";  //是否为官方账号


    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

	/**
	 * Keys are compiled with Pattern.quote, so each one matches as literal text: the digits "0" to
	 * "9" and the word "isOfficialUser". HashMap iteration order is unspecified, so keys are
	 * applied in no fixed order.
	 */
	public static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    private static void addEmoticon(Map<Pattern, Integer> map, String key, int resId) {
        map.put(Pattern.compile(Pattern.quote(key)), resId);
    }

    static {
        // Keys mapped to transparent_bg still get an image span, so their digit is covered by the
        // transparent drawable instead of being drawn as text.
        addEmoticon(emoticons, user_type_0, R.drawable.transparent_bg);
        addEmoticon(emoticons, user_type_1, R.drawable.ic_usertype_anchorinfo);
        addEmoticon(emoticons, user_type_2, R.drawable.transparent_bg);
        addEmoticon(emoticons, user_type_3, R.drawable.ic_usertype_manage);
        addEmoticon(emoticons, user_type_4, R.drawable.transparent_bg);
        addEmoticon(emoticons, user_type_5, R.drawable.ic_usertype_manage);
        addEmoticon(emoticons, user_type_6, R.drawable.transparent_bg);
        addEmoticon(emoticons, user_type_7, R.drawable.transparent_bg);
        addEmoticon(emoticons, user_type_8, R.drawable.transparent_bg);
        addEmoticon(emoticons, user_type_9, R.drawable.transparent_bg);


        addEmoticon(emoticons, isOfficialUser, R.drawable.ic_official);
    }

    /**
     * Replaces every literal occurrence of every key with a DrawableImageSpan. Returns true if at
     * least one span was set.
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        return addSmiles(context, spannable, emoticons);
    }

    /**
     * The same replacement for another key-to-icon map, as the other Reflect2 utilities use it.
     */
    static boolean addSmiles(Context context, Spannable spannable, Map<Pattern, Integer> emoticons) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Image spans lying wholly inside this match are removed and replaced. If any span
                // reaches outside the match, this occurrence is skipped and the wider image is
                // kept.
                for (DrawableImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), DrawableImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    spannable.setSpan(new DrawableImageSpan(context,
                                    entry.getValue()), matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        return hasChanges;
    }

    /**
     * True if any key occurs anywhere in keyStr. Any string containing a digit matches, so "abc7"
     * returns true.
     */
    public static boolean containsKey(String keyStr) {
        boolean result = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(keyStr);

            if (matcher.find()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The application context is passed, so whatever the spans keep refers to it rather than
        // to the caller's context.
        addSmiles(context.getApplicationContext(), spannable);
        return spannable;
    }
}
