/*
 * Declares installation identity operations: registering a change listener, deleting a token,
 * reading the id as an asynchronous Task, and reading a token directly.
 */
package installations;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

@KeepForSdk
public interface InstallationsApi {

    @KeepForSdk
    public interface ChangeListener {
    }

    @KeepForSdk
    void addListener(final ChangeListener changeListener);

    @KeepForSdk
    void deleteToken(final String str, final String str2) throws IOException;

    @KeepForSdk
    Task<String> getId();

    @KeepForSdk
    String getToken();
}
