package app.trick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.PurchaseProActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 26 (progress 0/10/100) and the Pro check after a trick is landed. */
@RunWith(RobolectricTestRunner.class)
public class ProgressStateTest {

    /** The remote config stand-in is one object for the whole JVM: later tests get the library defaults back. */
    @After
    public void clearRemoteDefaults() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>emptyMap());
    }

    @Test
    public void progressValuesMapToTheThreeStates() {
        assertEquals(ProgressState.NOT_STARTED, ProgressState.fromProgress(0));
        assertEquals(ProgressState.LEARNING, ProgressState.fromProgress(10));
        assertEquals(ProgressState.DONE, ProgressState.fromProgress(100));
        assertEquals(ProgressState.NOT_STARTED, ProgressState.fromTrick(null));
    }

    /** With the paywall on and no Pro, landing a trick opens the purchase screen. */
    @Test
    public void landedTrickWithoutProOpensThePurchaseScreen() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.<String, Object>singletonMap("android_paywall_enabled", true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        for (int id : new int[] {R.id.experienceBar, R.id.progressSeek}) {
            View v = new View(activity);
            v.setId(id);
            root.addView(v);
        }
        activity.setContentView(root);

        ProgressState.showAfterDelay(root, activity, null, progress -> { }, 300L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PurchaseProActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(View.GONE, root.findViewById(R.id.progressSeek).getVisibility());
    }
}
