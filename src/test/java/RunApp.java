/*
 * Drives the app from its launcher screen through up to five screens. It starts StandInServer,
 * points the app at it through the riders.api.base system property, builds WSCSplashScreen under
 * Robolectric, and then repeats one cycle: drain the main looper until the current screen starts
 * another activity, print the screen's class name with its visible texts, and build the started
 * activity from that intent. The server is stopped whether the walk ends normally or throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInServer;

import com.obretia.ride_allinone.controller.WSCSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the stand-in backend, launches the launcher
 * activity WSCSplashScreen under Robolectric and follows the screens it opens, printing each with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Set before the first activity is built, so the screens created below already find the
        // local server's address.
        System.setProperty("riders.api.base", server.baseUrl());
        // the host has no Play services: a debug build passes the splash's check, as on a developer's device
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(WSCSplashScreen.class, launch).setup().get();
            // At most five screens are visited. The walk also ends early when a screen starts
            // nothing within its wait.
            for (int step = 0; step < 5 && screen != null; step++) {
                Intent next = null;
                // Polls up to 300 times with a 10 ms sleep, about 3 s of wall time per screen.
                // Each round runs queued main-thread work, so results that arrive from background
                // work can lead the screen to start its successor.
                for (int i = 0; i < 300 && next == null; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(screen).getNextStartedActivity();
                }
                StringBuilder texts = new StringBuilder();
                collectTexts(screen.getWindow().getDecorView(), texts);
                System.out.println("Screen: " + screen.getClass().getSimpleName() + " | " + texts);
                if (next == null) {
                    break;
                }
                // The next screen is built from the intent's component class name, so each screen
                // along the walk must start its successor with an explicit component.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk of the view tree that appends the text of each shown, non-empty TextView in
     * brackets, for example "[Sign in] [Skip] ". Buttons count too, being TextViews.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
