/*
 * Callback pair for dialog button presses; the bundle carries any input from the dialog, or null
 * when there is none.
 */
package dialogs;

import android.os.Bundle;

public interface AlertListener {
    void onPositive(Bundle args);

    void onNegative(Bundle args);
}
