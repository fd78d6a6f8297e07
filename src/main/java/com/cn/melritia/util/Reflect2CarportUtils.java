/*
 * Turns car markers in text into small car icons. The static block puts the 34 keys "[[1]]" to
 * "[[34]]" into carMap, each with its drawable. It then compiles every key into a literal pattern
 * in emoticons. getSmiledText wraps the text in a new Spannable and passes it, with the emoticons
 * table, to Reflect2UserTypeUtils.addSmiles, which does the matching and the span work.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.text.Spannable;

import com.ymts.wwzb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Car icons. A car is written as its id in double brackets, e.g. car 7 as "[[7]]".
 */
public class Reflect2CarportUtils {

    /**
     * One factory is shared by all calls, but each newSpannable call still gives a new Spannable,
     * so results from separate calls never hold the same object.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /** "[[carId]]" to the small icon of that car, car ids 1 to 34. */
    public static final Map<String, Integer> carMap = new HashMap<String, Integer>();

    /** The keys of carMap compiled with Pattern.quote, so each matches as literal text. */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    static {
        carMap.put("[[1]]", R.drawable.ic_car_small_1);
        carMap.put("[[2]]", R.drawable.ic_car_small_2);
        carMap.put("[[3]]", R.drawable.ic_car_small_3);
        carMap.put("[[4]]", R.drawable.ic_car_small_4);
        carMap.put("[[5]]", R.drawable.ic_car_small_5);
        carMap.put("[[6]]", R.drawable.ic_car_small_6);
        carMap.put("[[7]]", R.drawable.ic_car_small_7);
        carMap.put("[[8]]", R.drawable.ic_car_small_8);
        carMap.put("[[9]]", R.drawable.ic_car_small_9);
        carMap.put("[[10]]", R.drawable.ic_car_small_10);
        carMap.put("[[11]]", R.drawable.ic_car_small_11);
        carMap.put("[[12]]", R.drawable.ic_car_small_12);
        carMap.put("[[13]]", R.drawable.ic_car_small_13);
        carMap.put("[[14]]", R.drawable.ic_car_small_14);
        carMap.put("[[15]]", R.drawable.ic_car_small_15);
        carMap.put("[[16]]", R.drawable.ic_car_small_16);
        carMap.put("[[17]]", R.drawable.ic_car_small_17);
        carMap.put("[[18]]", R.drawable.ic_car_small_18);
        carMap.put("[[19]]", R.drawable.ic_car_small_19);
        carMap.put("[[20]]", R.drawable.ic_car_small_20);
        carMap.put("[[21]]", R.drawable.ic_car_small_21);
        carMap.put("[[22]]", R.drawable.ic_car_small_22);
        carMap.put("[[23]]", R.drawable.ic_car_small_23);
        carMap.put("[[24]]", R.drawable.ic_car_small_24);
        carMap.put("[[25]]", R.drawable.ic_car_small_25);
        carMap.put("[[26]]", R.drawable.ic_car_small_26);
        carMap.put("[[27]]", R.drawable.ic_car_small_27);
        carMap.put("[[28]]", R.drawable.ic_car_small_28);
        carMap.put("[[29]]", R.drawable.ic_car_small_29);
        carMap.put("[[30]]", R.drawable.ic_car_small_30);
        carMap.put("[[31]]", R.drawable.ic_car_small_31);
        carMap.put("[[32]]", R.drawable.ic_car_small_32);
        carMap.put("[[33]]", R.drawable.ic_car_small_33);
        carMap.put("[[34]]", R.drawable.ic_car_small_34);

        // This loop runs once, at class load, after all the puts. A key put into carMap later gets
        // no pattern, so getSmiledText never turns it into an icon. Pattern.quote is needed
        // because "[" and "]" are regex syntax: unquoted, "[[7]]" would be read as a character
        // class, not as the five literal characters.
        for (Map.Entry<String, Integer> entry : carMap.entrySet()) {
            emoticons.put(Pattern.compile(Pattern.quote(entry.getKey())), entry.getValue());
        }
    }

    /**
     * A null context throws NullPointerException at getApplicationContext before any matching
     * starts. Text with no key still comes back as a new Spannable of the same characters.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The application context is passed, as in Reflect2UserTypeUtils, so the spans do not keep
        // the caller's activity.
        Reflect2UserTypeUtils.addSmiles(context.getApplicationContext(), spannable, emoticons);
        // This is the same Spannable that addSmiles was given, so whatever spans it set are in the
        // result.
        return spannable;
    }
}
