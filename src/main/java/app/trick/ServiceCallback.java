/*
 * Callback that takes an Activity class plus three strings and returns a boolean.
 */
package app.trick;

import android.app.Activity;

public interface ServiceCallback {
    boolean launch(Class<? extends Activity> onComplete, String postFix, String tag, String postFixValue);

}
