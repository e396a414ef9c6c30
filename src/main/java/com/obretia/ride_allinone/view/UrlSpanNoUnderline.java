/*
 * Turns hashtags in a TextView into links and redraws every URL span as an un-underlined link,
 * optionally in a given typeface. linkify adds links for HASHTAG_PATTERN matches. applyTypeface
 * then swaps each URLSpan for a UrlSpanNoUnderline over the same range.
 */
package com.obretia.ride_allinone.view;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.obretia.ride_allinone.controller.ExploreActivity;

import java.util.Locale;
import java.util.regex.Pattern;

public class UrlSpanNoUnderline extends URLSpan {
    /**
     * A tag must start the text or follow whitespace or punctuation other than '/', so "a/#b" is
     * not matched.
     */
    static final Pattern HASHTAG_PATTERN = Pattern.compile("(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)");

    final Typeface typeface;

    public UrlSpanNoUnderline(String url, Typeface typeface) {
        super(url);
        this.typeface = typeface;
    }

    public static void linkify(TextView view) {
        linkify(view, null);
    }

    public static void linkify(TextView view, Typeface typeface) {
        // The link scheme names ExploreActivity and is lowercased with Locale.US, so the result
        // does not depend on the device language.
        String schema = "content://" + ExploreActivity.class.getCanonicalName() + "/";
        Linkify.addLinks(view, HASHTAG_PATTERN, schema.toLowerCase(Locale.US));
        if (view.getText() instanceof Spannable) {
            applyTypeface(view, typeface);
        }
    }

    public static final void applyTypeface(final TextView view, final Typeface typeface) {
        final Spannable text = (Spannable) view.getText();
        // Every URLSpan is replaced, including links that existed before. The cast assumes
        // Spannable text, which linkify checks but direct callers must ensure themselves.
        final URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (final URLSpan urlSpan : spans) {
            final int start = text.getSpanStart(urlSpan);
            final int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new UrlSpanNoUnderline(urlSpan.getURL(), typeface), start, end, 0);
        }
        view.setText(text);
    }

 @Override
 public void updateDrawState(TextPaint ds) {
  super.updateDrawState(ds);
  // After super applies the link colour and underline, the underline is turned off; a null
  // typeface leaves the paint's own typeface in place.
  ds.setUnderlineText(false);
     if (typeface != null) {
         ds.setTypeface(typeface);
     }
 }
}
