package app.prefs;

import android.content.Context;
import android.content.Intent;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.service.RegisterFcmService;

/**
 * Process-wide flags of the background work: push-token registration (running), the view-count
 * upload (busy), the catalogue sync (updating), and whether the purchase screen has registered
 * itself as open (registered).
 */
public class FcmRegistrationState {
    private static final FcmRegistrationState instance = new FcmRegistrationState();

    private volatile boolean running;
    private volatile boolean busy;
    private volatile boolean updating;
    private volatile boolean registered;

    public static FcmRegistrationState getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** After a catalogue sync, a push token the server does not have yet is sent by RegisterFcmService. */
    public void onUpdateFinished() {
        Context context = RidersApplication.getInstance();
        if (AppPrefs.getToken(context) != null && !AppPrefs.isRegIdSet(context) && !running) {
            context.startService(new Intent(context, RegisterFcmService.class));
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public void ensureRegistered() {
        registered = true;
    }

    public void clear() {
        registered = false;
        running = false;
        busy = false;
        updating = false;
    }
}
