/*
 * Keeps the emoticon keys "[e1]" to "[e75]" and turns them into icons in text. The static block
 * pairs every key with its drawable through addEmoticon, which stores one literal pattern per key
 * in emoticons. containsKey tests whether a string holds any key at all. getSmiledText wraps the
 * text in a new Spannable and hands it, with the same table, to Reflect2UserTypeUtils.addSmiles.
 * Within this class, only the static block writes to the table, and it does so once, when the
 * class loads.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.text.Spannable;

import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons. Each public field ee_gif_N (N = 1 to 75) holds the text written for emoticon N, and
 * the face panels look the field up by name. Every key starts with "[" and ends with "]", so
 * deleting at the cursor can find a whole key after the last "[".
 */
public class Reflect2SmileUtils {

    /**
     * The closing "]" keeps keys from overlapping: "[e1]" is not found inside "[e12]", because
     * after "[e1" comes "2", not "]". A new key must keep the "[" to "]" form so that a search
     * back to the last "[" still finds it whole.
     */
    public static final String ee_gif_1 = "[e1]";
    public static final String ee_gif_2 = "[e2]";
    public static final String ee_gif_3 = "[e3]";
    public static final String ee_gif_4 = "[e4]";
    public static final String ee_gif_5 = "[e5]";
    public static final String ee_gif_6 = "[e6]";
    public static final String ee_gif_7 = "[e7]";
    public static final String ee_gif_8 = "[e8]";
    public static final String ee_gif_9 = "[e9]";
    public static final String ee_gif_10 = "[e10]";
    public static final String ee_gif_11 = "[e11]";
    public static final String ee_gif_12 = "[e12]";
    public static final String ee_gif_13 = "[e13]";
    public static final String ee_gif_14 = "[e14]";
    public static final String ee_gif_15 = "[e15]";
    public static final String ee_gif_16 = "[e16]";
    public static final String ee_gif_17 = "[e17]";
    public static final String ee_gif_18 = "[e18]";
    public static final String ee_gif_19 = "[e19]";
    public static final String ee_gif_20 = "[e20]";
    public static final String ee_gif_21 = "[e21]";
    public static final String ee_gif_22 = "[e22]";
    public static final String ee_gif_23 = "[e23]";
    public static final String ee_gif_24 = "[e24]";
    public static final String ee_gif_25 = "[e25]";
    public static final String ee_gif_26 = "[e26]";
    public static final String ee_gif_27 = "[e27]";
    public static final String ee_gif_28 = "[e28]";
    public static final String ee_gif_29 = "[e29]";
    public static final String ee_gif_30 = "[e30]";
    public static final String ee_gif_31 = "[e31]";
    public static final String ee_gif_32 = "[e32]";
    public static final String ee_gif_33 = "[e33]";
    public static final String ee_gif_34 = "[e34]";
    public static final String ee_gif_35 = "[e35]";
    public static final String ee_gif_36 = "[e36]";
    public static final String ee_gif_37 = "[e37]";
    public static final String ee_gif_38 = "[e38]";
    public static final String ee_gif_39 = "[e39]";
    public static final String ee_gif_40 = "[e40]";
    public static final String ee_gif_41 = "[e41]";
    public static final String ee_gif_42 = "[e42]";
    public static final String ee_gif_43 = "[e43]";
    public static final String ee_gif_44 = "[e44]";
    public static final String ee_gif_45 = "[e45]";
    public static final String ee_gif_46 = "[e46]";
    public static final String ee_gif_47 = "[e47]";
    public static final String ee_gif_48 = "[e48]";
    public static final String ee_gif_49 = "[e49]";
    public static final String ee_gif_50 = "[e50]";
    public static final String ee_gif_51 = "[e51]";
    public static final String ee_gif_52 = "[e52]";
    public static final String ee_gif_53 = "[e53]";
    public static final String ee_gif_54 = "[e54]";
    public static final String ee_gif_55 = "[e55]";
    public static final String ee_gif_56 = "[e56]";
    public static final String ee_gif_57 = "[e57]";
    public static final String ee_gif_58 = "[e58]";
    public static final String ee_gif_59 = "[e59]";
    public static final String ee_gif_60 = "[e60]";
    public static final String ee_gif_61 = "[e61]";
    public static final String ee_gif_62 = "[e62]";
    public static final String ee_gif_63 = "[e63]";
    public static final String ee_gif_64 = "[e64]";
    public static final String ee_gif_65 = "[e65]";
    public static final String ee_gif_66 = "[e66]";
    public static final String ee_gif_67 = "[e67]";
    public static final String ee_gif_68 = "[e68]";
    public static final String ee_gif_69 = "[e69]";
    public static final String ee_gif_70 = "[e70]";
    public static final String ee_gif_71 = "[e71]";
    public static final String ee_gif_72 = "[e72]";
    public static final String ee_gif_73 = "[e73]";
    public static final String ee_gif_74 = "[e74]";
    /**
     * This is the highest key. Adding emoticon 76 needs a field here, an addEmoticon line below,
     * and a drawable named ee_gif_76 for that line to use.
     */
    public static final String ee_gif_75 = "[e75]";

    /**
     * One factory is shared by all calls, but each newSpannable call still gives a new Spannable.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Keys compiled with Pattern.quote, so each matches as literal text. Reflect2SmileHtmlUtils
     * reads the same table.
     */
    static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    /**
     * Pattern.quote turns the key into a literal pattern. Unquoted, "[e1]" would be a character
     * class matching a single "e" or "1". Pattern keeps the identity equals of Object, so adding
     * the same key twice puts in a second entry instead of replacing the first one.
     */
    private static void addEmoticon(Map<Pattern, Integer> map, String key, int resId) {
        map.put(Pattern.compile(Pattern.quote(key)), resId);
    }

    static {
        // Field ee_gif_N is paired with drawable ee_gif_N, giving 75 pairs in all. A key with no
        // line here is never matched by containsKey or getSmiledText.
        addEmoticon(emoticons, ee_gif_1, R.drawable.ee_gif_1);
        addEmoticon(emoticons, ee_gif_2, R.drawable.ee_gif_2);
        addEmoticon(emoticons, ee_gif_3, R.drawable.ee_gif_3);
        addEmoticon(emoticons, ee_gif_4, R.drawable.ee_gif_4);
        addEmoticon(emoticons, ee_gif_5, R.drawable.ee_gif_5);
        addEmoticon(emoticons, ee_gif_6, R.drawable.ee_gif_6);
        addEmoticon(emoticons, ee_gif_7, R.drawable.ee_gif_7);
        addEmoticon(emoticons, ee_gif_8, R.drawable.ee_gif_8);
        addEmoticon(emoticons, ee_gif_9, R.drawable.ee_gif_9);
        addEmoticon(emoticons, ee_gif_10, R.drawable.ee_gif_10);
        addEmoticon(emoticons, ee_gif_11, R.drawable.ee_gif_11);
        addEmoticon(emoticons, ee_gif_12, R.drawable.ee_gif_12);
        addEmoticon(emoticons, ee_gif_13, R.drawable.ee_gif_13);
        addEmoticon(emoticons, ee_gif_14, R.drawable.ee_gif_14);
        addEmoticon(emoticons, ee_gif_15, R.drawable.ee_gif_15);
        addEmoticon(emoticons, ee_gif_16, R.drawable.ee_gif_16);
        addEmoticon(emoticons, ee_gif_17, R.drawable.ee_gif_17);
        addEmoticon(emoticons, ee_gif_18, R.drawable.ee_gif_18);
        addEmoticon(emoticons, ee_gif_19, R.drawable.ee_gif_19);
        addEmoticon(emoticons, ee_gif_20, R.drawable.ee_gif_20);
        addEmoticon(emoticons, ee_gif_21, R.drawable.ee_gif_21);
        addEmoticon(emoticons, ee_gif_22, R.drawable.ee_gif_22);
        addEmoticon(emoticons, ee_gif_23, R.drawable.ee_gif_23);
        addEmoticon(emoticons, ee_gif_24, R.drawable.ee_gif_24);
        addEmoticon(emoticons, ee_gif_25, R.drawable.ee_gif_25);
        addEmoticon(emoticons, ee_gif_26, R.drawable.ee_gif_26);
        addEmoticon(emoticons, ee_gif_27, R.drawable.ee_gif_27);
        addEmoticon(emoticons, ee_gif_28, R.drawable.ee_gif_28);
        addEmoticon(emoticons, ee_gif_29, R.drawable.ee_gif_29);
        addEmoticon(emoticons, ee_gif_30, R.drawable.ee_gif_30);
        addEmoticon(emoticons, ee_gif_31, R.drawable.ee_gif_31);
        addEmoticon(emoticons, ee_gif_32, R.drawable.ee_gif_32);
        addEmoticon(emoticons, ee_gif_33, R.drawable.ee_gif_33);
        addEmoticon(emoticons, ee_gif_34, R.drawable.ee_gif_34);
        addEmoticon(emoticons, ee_gif_35, R.drawable.ee_gif_35);
        addEmoticon(emoticons, ee_gif_36, R.drawable.ee_gif_36);
        addEmoticon(emoticons, ee_gif_37, R.drawable.ee_gif_37);
        addEmoticon(emoticons, ee_gif_38, R.drawable.ee_gif_38);
        addEmoticon(emoticons, ee_gif_39, R.drawable.ee_gif_39);
        addEmoticon(emoticons, ee_gif_40, R.drawable.ee_gif_40);
        addEmoticon(emoticons, ee_gif_41, R.drawable.ee_gif_41);
        addEmoticon(emoticons, ee_gif_42, R.drawable.ee_gif_42);
        addEmoticon(emoticons, ee_gif_43, R.drawable.ee_gif_43);
        addEmoticon(emoticons, ee_gif_44, R.drawable.ee_gif_44);
        addEmoticon(emoticons, ee_gif_45, R.drawable.ee_gif_45);
        addEmoticon(emoticons, ee_gif_46, R.drawable.ee_gif_46);
        addEmoticon(emoticons, ee_gif_47, R.drawable.ee_gif_47);
        addEmoticon(emoticons, ee_gif_48, R.drawable.ee_gif_48);
        addEmoticon(emoticons, ee_gif_49, R.drawable.ee_gif_49);
        addEmoticon(emoticons, ee_gif_50, R.drawable.ee_gif_50);
        addEmoticon(emoticons, ee_gif_51, R.drawable.ee_gif_51);
        addEmoticon(emoticons, ee_gif_52, R.drawable.ee_gif_52);
        addEmoticon(emoticons, ee_gif_53, R.drawable.ee_gif_53);
        addEmoticon(emoticons, ee_gif_54, R.drawable.ee_gif_54);
        addEmoticon(emoticons, ee_gif_55, R.drawable.ee_gif_55);
        addEmoticon(emoticons, ee_gif_56, R.drawable.ee_gif_56);
        addEmoticon(emoticons, ee_gif_57, R.drawable.ee_gif_57);
        addEmoticon(emoticons, ee_gif_58, R.drawable.ee_gif_58);
        addEmoticon(emoticons, ee_gif_59, R.drawable.ee_gif_59);
        addEmoticon(emoticons, ee_gif_60, R.drawable.ee_gif_60);
        addEmoticon(emoticons, ee_gif_61, R.drawable.ee_gif_61);
        addEmoticon(emoticons, ee_gif_62, R.drawable.ee_gif_62);
        addEmoticon(emoticons, ee_gif_63, R.drawable.ee_gif_63);
        addEmoticon(emoticons, ee_gif_64, R.drawable.ee_gif_64);
        addEmoticon(emoticons, ee_gif_65, R.drawable.ee_gif_65);
        addEmoticon(emoticons, ee_gif_66, R.drawable.ee_gif_66);
        addEmoticon(emoticons, ee_gif_67, R.drawable.ee_gif_67);
        addEmoticon(emoticons, ee_gif_68, R.drawable.ee_gif_68);
        addEmoticon(emoticons, ee_gif_69, R.drawable.ee_gif_69);
        addEmoticon(emoticons, ee_gif_70, R.drawable.ee_gif_70);
        addEmoticon(emoticons, ee_gif_71, R.drawable.ee_gif_71);
        addEmoticon(emoticons, ee_gif_72, R.drawable.ee_gif_72);
        addEmoticon(emoticons, ee_gif_73, R.drawable.ee_gif_73);
        addEmoticon(emoticons, ee_gif_74, R.drawable.ee_gif_74);
        addEmoticon(emoticons, ee_gif_75, R.drawable.ee_gif_75);
    }

    /**
     * True if any key occurs anywhere in keyStr.
     */
    public static boolean containsKey(String keyStr) {
        // The loop stops at the first pattern found, so it scans keyStr at most 75 times. HashMap
        // order does not change the result. Examples: "hi[e3]" gives true; "[e3" and "[e76]" give
        // false; "" gives false. A null keyStr throws NullPointerException from matcher.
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

    /**
     * A null context throws NullPointerException at getApplicationContext before any matching.
     * Text with no key still comes back as a new Spannable.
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
