/*
 * Stand-in for the old Places API's AutocompletePrediction (play-services-places, not served): one place
 * matching the typed text.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId, fullText;
    private final int matchStart, matchEnd;

    AutocompletePrediction(String placeId, String fullText, int matchStart, int matchEnd) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's full description, the matched part styled with matchStyle when one is given. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null || matchStart < 0) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        text.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
