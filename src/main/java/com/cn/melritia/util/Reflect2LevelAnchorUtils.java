/*
 * Turns anchor level keys in text into level icons. The static block maps the 47 keys "S0" to
 * "S46" to their drawables in levelMap. It also compiles each key into a literal pattern in
 * emoticons. getSmiledText hands a new Spannable of the text, together with that table, to
 * Reflect2UserTypeUtils.addSmiles. Because levelMap is public, callers can also read it directly
 * to get the icon id for a key.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.text.Spannable;

import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Anchor level icons: "S0" to "S46".
 */
public class Reflect2LevelAnchorUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Level key, as sent by the server and built by the callers (e.g. "S12"), to its icon.
     */
    public static final Map<String, Integer> levelMap = new HashMap<String, Integer>();

    /** The keys of levelMap compiled with Pattern.quote, so each matches as literal text. */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    static {
        // The keys carry no end marker, so one key can be found inside another. Both the "S1" and
        // "S12" patterns find a match in "S12", and "S4" also matches inside "S46". Which icon
        // ends up shown in such text is left to addSmiles, and HashMap gives no fixed order for
        // the patterns.
        levelMap.put("S0", R.drawable.ic_level_s0);
        levelMap.put("S1", R.drawable.ic_level_s1);
        levelMap.put("S2", R.drawable.ic_level_s2);
        levelMap.put("S3", R.drawable.ic_level_s3);
        levelMap.put("S4", R.drawable.ic_level_s4);
        levelMap.put("S5", R.drawable.ic_level_s5);
        levelMap.put("S6", R.drawable.ic_level_s6);
        levelMap.put("S7", R.drawable.ic_level_s7);
        levelMap.put("S8", R.drawable.ic_level_s8);
        levelMap.put("S9", R.drawable.ic_level_s9);
        levelMap.put("S10", R.drawable.ic_level_s10);
        levelMap.put("S11", R.drawable.ic_level_s11);
        levelMap.put("S12", R.drawable.ic_level_s12);
        levelMap.put("S13", R.drawable.ic_level_s13);
        levelMap.put("S14", R.drawable.ic_level_s14);
        levelMap.put("S15", R.drawable.ic_level_s15);
        levelMap.put("S16", R.drawable.ic_level_s16);
        levelMap.put("S17", R.drawable.ic_level_s17);
        levelMap.put("S18", R.drawable.ic_level_s18);
        levelMap.put("S19", R.drawable.ic_level_s19);
        levelMap.put("S20", R.drawable.ic_level_s20);
        levelMap.put("S21", R.drawable.ic_level_s21);
        levelMap.put("S22", R.drawable.ic_level_s22);
        levelMap.put("S23", R.drawable.ic_level_s23);
        levelMap.put("S24", R.drawable.ic_level_s24);
        levelMap.put("S25", R.drawable.ic_level_s25);
        levelMap.put("S26", R.drawable.ic_level_s26);
        levelMap.put("S27", R.drawable.ic_level_s27);
        levelMap.put("S28", R.drawable.ic_level_s28);
        levelMap.put("S29", R.drawable.ic_level_s29);
        levelMap.put("S30", R.drawable.ic_level_s30);
        levelMap.put("S31", R.drawable.ic_level_s31);
        levelMap.put("S32", R.drawable.ic_level_s32);
        levelMap.put("S33", R.drawable.ic_level_s33);
        levelMap.put("S34", R.drawable.ic_level_s34);
        levelMap.put("S35", R.drawable.ic_level_s35);
        levelMap.put("S36", R.drawable.ic_level_s36);
        levelMap.put("S37", R.drawable.ic_level_s37);
        levelMap.put("S38", R.drawable.ic_level_s38);
        levelMap.put("S39", R.drawable.ic_level_s39);
        levelMap.put("S40", R.drawable.ic_level_s40);
        levelMap.put("S41", R.drawable.ic_level_s41);
        levelMap.put("S42", R.drawable.ic_level_s42);
        levelMap.put("S43", R.drawable.ic_level_s43);
        levelMap.put("S44", R.drawable.ic_level_s44);
        levelMap.put("S45", R.drawable.ic_level_s45);
        levelMap.put("S46", R.drawable.ic_level_s46);

        // This loop runs once at class load, after all the puts, so each key in levelMap at that
        // point gets exactly one pattern. Quoting keeps the match literal, so "S1" matches only
        // those two characters.
        for (Map.Entry<String, Integer> entry : levelMap.entrySet()) {
            emoticons.put(Pattern.compile(Pattern.quote(entry.getKey())), entry.getValue());
        }
    }

    /**
     * A null context throws NullPointerException before any matching. Text with no key comes back
     * as a new Spannable of the same characters.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The application context is passed, as in Reflect2UserTypeUtils, so the spans do not keep
        // the caller's activity.
        Reflect2UserTypeUtils.addSmiles(context.getApplicationContext(), spannable, emoticons);
        // This is the Spannable that addSmiles worked on, so any spans it set are in the result.
        return spannable;
    }
}
