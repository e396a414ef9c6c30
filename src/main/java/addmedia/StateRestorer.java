/*
 * Callback that restores a component's state from an Android Bundle.
 */
package addmedia;

import android.os.Bundle;

public interface StateRestorer {
	void restoreState(Bundle bundle);
}
