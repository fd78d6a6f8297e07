package com.cn.melritia.util;

import android.content.Context;
import android.text.Spannable;

import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Other icons set into text: the horn icons by horn colour and the top three ranking marks.
 */
public class Reflect2OtherUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    private static void addEmoticon(Map<Pattern, Integer> map, String key, int resId) {
        map.put(Pattern.compile(Pattern.quote(key)), resId);
    }

    static {
        // 喇叭
        addEmoticon(emoticons, "showHorn", R.drawable.ic_horn);
        addEmoticon(emoticons, "showRedHorn", R.drawable.ic_horn_red);
        addEmoticon(emoticons, "showPurpleHorn", R.drawable.ic_horn_purple);
        addEmoticon(emoticons, "showBlueHorn", R.drawable.ic_horn_blue);
        addEmoticon(emoticons, "showGreenHorn", R.drawable.ic_horn_green);
        // 排行前三
        addEmoticon(emoticons, "ranking_1", R.drawable.ic_ranking_1);
        addEmoticon(emoticons, "ranking_2", R.drawable.ic_ranking_2);
        addEmoticon(emoticons, "ranking_3", R.drawable.ic_ranking_3);
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The application context is passed, as in Reflect2UserTypeUtils, so the spans do not keep
        // the caller's activity.
        Reflect2UserTypeUtils.addSmiles(context.getApplicationContext(), spannable, emoticons);
        return spannable;
    }
}
