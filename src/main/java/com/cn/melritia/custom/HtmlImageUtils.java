package com.cn.melritia.custom;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Html.fromHtml for text with &lt;img&gt; tags. Every image span that Html creates is replaced by
 * a DrawableImageSpan on the same drawable, so the images are centred on the text like the other
 * icons. The drawable object itself is kept, so an image getter that fills its drawable in later
 * still updates the span.
 */
public class HtmlImageUtils {

    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                Html.fromHtml(source, imageGetter, tagHandler));
        for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new DrawableImageSpan(span.getDrawable()), start, end, flags);
        }
        return builder;
    }
}
