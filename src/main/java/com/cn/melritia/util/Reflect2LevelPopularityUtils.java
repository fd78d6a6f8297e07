/*
 * Turns popularity level keys in text into level icons. The static block maps the 47 keys "R0" to
 * "R46" to their drawables in levelMap. It also compiles each key into a literal pattern in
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
 * Popularity (人气) level icons: "R0" to "R46".
 */
public class Reflect2LevelPopularityUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Level key, as sent by the server and built by the callers (e.g. "R12"), to its icon.
     */
    public static final Map<String, Integer> levelMap = new HashMap<String, Integer>();

    /** The keys of levelMap compiled with Pattern.quote, so each matches as literal text. */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    static {
        // The keys carry no end marker, so one key can be found inside another. Both the "R1" and
        // "R12" patterns find a match in "R12", and "R4" also matches inside "R46". Which icon
        // ends up shown in such text is left to addSmiles, and HashMap gives no fixed order for
        // the patterns.
        levelMap.put("R0", R.drawable.ic_level_r0);
        levelMap.put("R1", R.drawable.ic_level_r1);
        levelMap.put("R2", R.drawable.ic_level_r2);
        levelMap.put("R3", R.drawable.ic_level_r3);
        levelMap.put("R4", R.drawable.ic_level_r4);
        levelMap.put("R5", R.drawable.ic_level_r5);
        levelMap.put("R6", R.drawable.ic_level_r6);
        levelMap.put("R7", R.drawable.ic_level_r7);
        levelMap.put("R8", R.drawable.ic_level_r8);
        levelMap.put("R9", R.drawable.ic_level_r9);
        levelMap.put("R10", R.drawable.ic_level_r10);
        levelMap.put("R11", R.drawable.ic_level_r11);
        levelMap.put("R12", R.drawable.ic_level_r12);
        levelMap.put("R13", R.drawable.ic_level_r13);
        levelMap.put("R14", R.drawable.ic_level_r14);
        levelMap.put("R15", R.drawable.ic_level_r15);
        levelMap.put("R16", R.drawable.ic_level_r16);
        levelMap.put("R17", R.drawable.ic_level_r17);
        levelMap.put("R18", R.drawable.ic_level_r18);
        levelMap.put("R19", R.drawable.ic_level_r19);
        levelMap.put("R20", R.drawable.ic_level_r20);
        levelMap.put("R21", R.drawable.ic_level_r21);
        levelMap.put("R22", R.drawable.ic_level_r22);
        levelMap.put("R23", R.drawable.ic_level_r23);
        levelMap.put("R24", R.drawable.ic_level_r24);
        levelMap.put("R25", R.drawable.ic_level_r25);
        levelMap.put("R26", R.drawable.ic_level_r26);
        levelMap.put("R27", R.drawable.ic_level_r27);
        levelMap.put("R28", R.drawable.ic_level_r28);
        levelMap.put("R29", R.drawable.ic_level_r29);
        levelMap.put("R30", R.drawable.ic_level_r30);
        levelMap.put("R31", R.drawable.ic_level_r31);
        levelMap.put("R32", R.drawable.ic_level_r32);
        levelMap.put("R33", R.drawable.ic_level_r33);
        levelMap.put("R34", R.drawable.ic_level_r34);
        levelMap.put("R35", R.drawable.ic_level_r35);
        levelMap.put("R36", R.drawable.ic_level_r36);
        levelMap.put("R37", R.drawable.ic_level_r37);
        levelMap.put("R38", R.drawable.ic_level_r38);
        levelMap.put("R39", R.drawable.ic_level_r39);
        levelMap.put("R40", R.drawable.ic_level_r40);
        levelMap.put("R41", R.drawable.ic_level_r41);
        levelMap.put("R42", R.drawable.ic_level_r42);
        levelMap.put("R43", R.drawable.ic_level_r43);
        levelMap.put("R44", R.drawable.ic_level_r44);
        levelMap.put("R45", R.drawable.ic_level_r45);
        levelMap.put("R46", R.drawable.ic_level_r46);

        // This loop runs once at class load, after all the puts, so each key in levelMap at that
        // point gets exactly one pattern. Quoting keeps the match literal, so "R1" matches only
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
