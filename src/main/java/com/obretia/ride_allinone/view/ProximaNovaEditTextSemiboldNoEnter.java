/*
 * A semibold EditText that rewrites the IME options sent to the keyboard, turning several action
 * keys into Done and clearing the no-enter-action flag.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class ProximaNovaEditTextSemiboldNoEnter extends ProximaNovaEditTextSemibold {
    public ProximaNovaEditTextSemiboldNoEnter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // IME_ACTION_DONE is 6 (binary 110), so any action sharing a bit with it is replaced:
        // SEARCH (3) becomes DONE, while NONE (1) stays.
        if ((outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION & EditorInfo.IME_ACTION_DONE) != 0) {
            // x ^= x & mask clears only the action bits, so that DONE can be set cleanly.
            outAttrs.imeOptions ^= outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return ic;
    }
}
