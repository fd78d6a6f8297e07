package com.cn.melritia.util;

import android.content.Context;
import android.text.Spannable;

import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * User (wealth) level icons: "V0" to "V30", and "yk0" for visitors.
 */
public class Reflect2LevelUserUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Level key, as sent by the server and built by the callers (e.g. "V12"), to its icon.
     */
    public static final Map<String, Integer> levelMap = new HashMap<String, Integer>();

    /** The keys of levelMap compiled with Pattern.quote, so each matches as literal text. */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    static {
        levelMap.put("yk0", R.drawable.ic_level_yk0);
        levelMap.put("V0", R.drawable.ic_level_v0);
        levelMap.put("V1", R.drawable.ic_level_v1);
        levelMap.put("V2", R.drawable.ic_level_v2);
        levelMap.put("V3", R.drawable.ic_level_v3);
        levelMap.put("V4", R.drawable.ic_level_v4);
        levelMap.put("V5", R.drawable.ic_level_v5);
        levelMap.put("V6", R.drawable.ic_level_v6);
        levelMap.put("V7", R.drawable.ic_level_v7);
        levelMap.put("V8", R.drawable.ic_level_v8);
        levelMap.put("V9", R.drawable.ic_level_v9);
        levelMap.put("V10", R.drawable.ic_level_v10);
        levelMap.put("V11", R.drawable.ic_level_v11);
        levelMap.put("V12", R.drawable.ic_level_v12);
        levelMap.put("V13", R.drawable.ic_level_v13);
        levelMap.put("V14", R.drawable.ic_level_v14);
        levelMap.put("V15", R.drawable.ic_level_v15);
        levelMap.put("V16", R.drawable.ic_level_v16);
        levelMap.put("V17", R.drawable.ic_level_v17);
        levelMap.put("V18", R.drawable.ic_level_v18);
        levelMap.put("V19", R.drawable.ic_level_v19);
        levelMap.put("V20", R.drawable.ic_level_v20);
        levelMap.put("V21", R.drawable.ic_level_v21);
        levelMap.put("V22", R.drawable.ic_level_v22);
        levelMap.put("V23", R.drawable.ic_level_v23);
        levelMap.put("V24", R.drawable.ic_level_v24);
        levelMap.put("V25", R.drawable.ic_level_v25);
        levelMap.put("V26", R.drawable.ic_level_v26);
        levelMap.put("V27", R.drawable.ic_level_v27);
        levelMap.put("V28", R.drawable.ic_level_v28);
        levelMap.put("V29", R.drawable.ic_level_v29);
        levelMap.put("V30", R.drawable.ic_level_v30);

        for (Map.Entry<String, Integer> entry : levelMap.entrySet()) {
            emoticons.put(Pattern.compile(Pattern.quote(entry.getKey())), entry.getValue());
        }
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // The application context is used, as in Reflect2UserTypeUtils, so the spans do not keep
        // the caller's activity.
        return getSmiledText(context, text, true);
    }

    /**
     * As getSmiledText(Context, CharSequence). With useApplicationContext false the icons are
     * loaded through the given context itself instead of its application context.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, boolean useApplicationContext) {
        Spannable spannable = spannableFactory.newSpannable(text);
        Reflect2UserTypeUtils.addSmiles(useApplicationContext ? context.getApplicationContext() : context, spannable, emoticons);
        return spannable;
    }
}
