package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Lets the background services report a failure: the message is shown as a toast and sent as the
 * local broadcast "com.obretia.ride_allinone.error-notification" (extra MESSAGE plus the given
 * data), so open screens can put back what they changed up front.
 */
public class MessageHelper {

    public static void showMessage(Context context, String message) {
        showMessageWithData(context, message, null);
    }

    public static void showMessageWithData(Context context, final String message, Bundle data) {
        final Context appContext = context.getApplicationContext();
        final Intent intent = new Intent("com.obretia.ride_allinone.error-notification").putExtra("MESSAGE", message);
        if (data != null) {
            intent.putExtras(data);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        });
    }
}
