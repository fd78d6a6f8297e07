package com.cn.melritia.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons for text that is shown through HtmlImageUtils.fromHtml with a ScaledImageGetter in
 * resource mode: each emoticon key of Reflect2SmileUtils becomes an img tag whose src is the
 * drawable's resource id.
 */
public class Reflect2SmileHtmlUtils {

    /**
     * Example: "hi[e1]" gives "hi<img src=\"2131165200\">" where the number is
     * R.drawable.ee_gif_1. The rest of the text is kept as it is, so it is read as HTML.
     */
    public static String getSmiledText(String text) {
        String result = text;
        for (Map.Entry<Pattern, Integer> entry : Reflect2SmileUtils.emoticons.entrySet()) {
            result = entry.getKey().matcher(result).replaceAll(
                    Matcher.quoteReplacement("<img src=\"" + entry.getValue() + "\">"));
        }
        return result;
    }
}
