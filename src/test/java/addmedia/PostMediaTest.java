/*
 * Exercises posting media through AddMediaActivity: a photo started from a feed card and carried
 * through sport pick, trick pick, location and caption to the upload; a file shared into the app
 * from outside; an avatar change from the profile menu; and the checks that refuse bad videos,
 * oversized files and signed-out use. Robolectric only records started activities, so each test
 * builds the next screen from the intent the previous one queued, which started and startedService
 * pull off the application's queues. Uploads run through upload on a separate thread and are
 * checked against the server's JSON via get and against the single notification the service
 * leaves.
 */
package addmedia;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.profile.ProfileAction;
import app.trick.CategoryListFragment;
import app.trick.SportListFragment;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.AddMediaActivity;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.FragmentOwnerActivity;
import com.obretia.ride_allinone.controller.MediaDetailsActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.UploadAcivity;
import com.obretia.ride_allinone.controller.WSCSplashScreen;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.controller.sport.WSCSportListActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 17, 18 and 42: post a photo, share a file into the app, change the avatar; the app's media checks. */
@RunWith(RobolectricTestRunner.class)
public class PostMediaTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; tearDown stops it and clears the base URL property.
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(app, "en");
        // Signing in through the server and saving the response in AppPrefs makes every screen
        // below start signed in.
        String signedIn = StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"post-test\"}");
        AppPrefs.saveUserProfile(signedIn, app);
        ProfileUpdateService.saveProfileJson( // the sign-in screens store the profile too
                new JSONObject(signedIn).getJSONObject("profile").toString(), app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Reads the whole response body as one string: the "\\A" delimiter matches only at the start
     * of input, so next() returns everything. An empty body makes next() throw.
     */
    private String get(String path) throws Exception {
        try (Scanner in = new Scanner(new URL(server.baseUrl() + "/" + path).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** A file of the given size in the app's cache, as a picker or a share hands it in. */
    private Uri file(String name, long size) throws Exception {
        // Writes three fixed leading bytes, then setLength pads the file with zeros to the
        // requested size, so the size checks see exactly `size` bytes.
        File f = new File(app.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
            out.setLength(size);
        }
        return Uri.fromFile(f);
    }

    /**
     * Skips queued activity starts until one of the given class appears and fails if there is
     * none; skipped entries are consumed.
     */
    private Intent started(Class<?> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null && !type.getName().equals(i.getComponent().getClassName())) { }
        assertNotNull(type.getSimpleName() + " not started", i);
        return i;
    }

    /**
     * The same drain as started, applied to the queue of started services.
     */
    private Intent startedService(Class<?> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null && !type.getName().equals(i.getComponent().getClassName())) { }
        assertNotNull(type.getSimpleName() + " not started", i);
        return i;
    }

    /** Taps "select existing media" and answers the system picker with the file; returns the picker's request. */
    private Intent pick(AddMediaActivity a, Uri uri) {
        // The add-media screen hosts its fragment under the tag "ADD_MEDIA_FRAGMENT".
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("ADD_MEDIA_FRAGMENT");
        f.getView().findViewById(R.id.selectExistingMedia).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Feeding the picker's result back and idling the main looper lets the activity handle the
        // chosen file before the caller checks what it started next.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** Runs the upload as the IntentService's worker thread does; returns the notification it left. */
    private Notification upload(Intent intent) throws Exception {
        UploadService service = Robolectric.buildIntentService(UploadService.class, intent).create().get();
        // Reflection reaches onHandleIntent whatever its access, so the handler can run off the
        // main thread.
        Method handle = UploadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // An exception on the worker would not fail the test by itself, so it is kept in a
        // one-slot array and rethrown as an AssertionError on the test thread; reflection delivers
        // it wrapped in an InvocationTargetException.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        await(() -> !worker.isAlive());
        // await may give up on a slow thread; this assert turns that case into a clear failure.
        assertFalse("upload still running", worker.isAlive());
        if (failure[0] != null) throw new AssertionError(failure[0]);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must remain, whether the upload succeeded or failed.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Returns the first fragment of the type that has a view, or null; it is used both inside
     * await conditions and to pass a possibly null fragment on.
     */
    private static <T extends Fragment> T find(ExploreActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    @Test
    public void photoIsPostedFromTheFeedCard() throws Exception {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The activity queues UpdateService at start; running it before the feed opens.
        Robolectric.buildIntentService(UpdateService.class, startedService(UpdateService.class)).create().handleIntent();
        Navigator.openTrendingFeed(explore, null);
        await(() -> find(explore, FeedFragment.class) != null && !find(explore, FeedFragment.class).adapter.getItems().isEmpty());
        RecyclerView.Adapter<RecyclerView.ViewHolder> feed = find(explore, FeedFragment.class).adapter;
        // The item at position 1 is built and bound in a detached RecyclerView and clicked; the
        // test expects that click to start AddMediaActivity.
        RecyclerView parent = new RecyclerView(explore);
        parent.setLayoutManager(new LinearLayoutManager(explore));
        RecyclerView.ViewHolder card = feed.createViewHolder(parent, feed.getItemViewType(1));
        feed.bindViewHolder(card, 1);
        card.itemView.performClick();

        AddMediaActivity add = Robolectric.buildActivity(AddMediaActivity.class, started(AddMediaActivity.class)).setup().get();
        pick(add, file("ride.jpg", 3000));
        // Once the file is accepted, the add screen opens the sport picker for a result, which the
        // test builds from that intent.
        WSCSportListActivity sports = Robolectric.buildActivity(WSCSportListActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        SportListFragment sportList = (SportListFragment) sports.getSupportFragmentManager().findFragmentByTag("DISCIPLINES_FRAGMENT");
        await(() -> sportList.getListView().getAdapter() != null && sportList.getListView().getAdapter().getCount() > 1);
        ListView list = sportList.getListView();
        // Taps the first sport; the wait for more than one row ensures the list has been filled.
        list.getAdapter().getView(0, null, list).performClick();

        Intent detailsIntent = shadowOf(sports).getNextStartedActivityForResult().intent;
        MediaDetailsActivity details = Robolectric.buildActivity(MediaDetailsActivity.class, detailsIntent).setup().get();
        details.findViewById(R.id.markTrick).performClick();
        Intent pickTricks = shadowOf(details).getNextStartedActivityForResult().intent;
        FragmentOwnerActivity picker = Robolectric.buildActivity(FragmentOwnerActivity.class, pickTricks).setup().get();
        CategoryListFragment tricks = (CategoryListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView trickList = tricks.getView().findViewById(R.id.listCats);
        await(() -> trickList.getAdapter() != null && trickList.getAdapter().getCount() > 1);
        // Clicks every row whose name is "Kickflip"; the posted record is then expected to carry
        // trick id 102.
        for (int i = 0; i < trickList.getAdapter().getCount(); i++) {
            View row = trickList.getAdapter().getView(i, null, trickList);
            if ("Kickflip".equals(((TextView) row.findViewById(R.id.trickName)).getText().toString())) row.performClick();
        }
        // The trick picker's result code and intent are handed back to the details screen by hand.
        shadowOf(details).receiveResult(pickTricks, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Permission and an enabled GPS provider must be in place before addLocation is tapped.
        // The simulated fix at 51.5, -0.12 is then expected to appear in the post's location as
        // the city "London".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        details.findViewById(R.id.addLocation).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf(gps).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) details.findViewById(R.id.addSelfComment)).setText("First try");
        details.findViewById(R.id.submitMedia).performClick();
        Notification done = upload(startedService(UploadService.class));

        // Entry 0 of the rider's media activity is taken as the new post; its action_object
        // carries the caption, tricks, discipline and location.
        JSONObject posted = new JSONArray(get("users/" + AppPrefs.getUid(app) + "/activity/media")).getJSONObject(0).getJSONObject("action_object");
        assertEquals("First try", posted.getString("comment"));
        assertEquals(102, posted.getJSONArray("tricks").getLong(0));
        assertTrue(posted.has("discipline"));
        assertEquals("London", posted.getJSONObject("location").getString("city"));

        assertEquals(app.getString(R.string.photoUploadSucceeded), shadowOf(done).getContentTitle().toString());
        // The notification's content intent is replayed into UploadAcivity, which must forward to
        // ExploreActivity with the posted object's id.
        UploadAcivity tapped = Robolectric.buildActivity(UploadAcivity.class, shadowOf(done.contentIntent).getSavedIntent()).setup().get();
        Intent main = shadowOf(tapped).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(posted.getString("id"), main.getStringExtra("object_id"));
    }

    @Test
    public void sharedFileIsUploadedAndGoesOnToTheSportPick() throws Exception {
        // A send intent carrying a file Uri in EXTRA_STREAM, as another app would hand it in.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, file("shared.jpg", 4000));
        WSCSplashScreen splash = Robolectric.buildActivity(WSCSplashScreen.class, share).setup().get();
        // A touch on the splash screen moves it on; AddMediaActivity is then expected in the
        // queue.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AddMediaActivity add = Robolectric.buildActivity(AddMediaActivity.class, started(AddMediaActivity.class)).setup().get();
        Intent[] found = {null};
        await(() -> { // passes over screens started before this one
            // Results queued for earlier screens are consumed and ignored until the sport picker
            // appears; the loop stops at the first match.
            for (ShadowActivity.IntentForResult r; found[0] == null && (r = shadowOf(add).getNextStartedActivityForResult()) != null; ) {
                if (WSCSportListActivity.class.getName().equals(r.intent.getComponent().getClassName())) found[0] = r.intent;
            }
            return found[0] != null;
        });
        Intent next = found[0];
        assertNotNull(next);
        // The sport picker's intent carries the uploaded file id, and the server must serve that
        // file under files/.
        assertNotNull(get("files/" + next.getStringExtra("UPLOADCARE_FILE_ID")));
    }

    @Test
    public void avatarIsChangedFromTheProfileMenu() throws Exception {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // find may return null here; it is passed to performAction as is.
        ProfileAction.CHANGE_AVATAR.performAction(explore, find(explore, SportListFragment.class), null, "User image menu");

        AddMediaActivity add = Robolectric.buildActivity(AddMediaActivity.class, started(AddMediaActivity.class)).setup().get();
        // In avatar mode the video button is gone, the picker asks for images only, and the
        // activity finishes right after the pick.
        assertEquals(View.GONE, add.findViewById(R.id.makeVideo).getVisibility());
        assertEquals("image/*", pick(add, file("me.jpg", 2000)).getType());
        assertTrue(add.isFinishing());
        // The details screen is built from its queued intent so that it starts the upload service.
        Robolectric.buildActivity(MediaDetailsActivity.class, started(MediaDetailsActivity.class)).setup();
        upload(startedService(UploadService.class));

        // The server's photo URL must point at an uploaded file and equal the one AppPrefs stores.
        String photo = new JSONObject(get("users/" + AppPrefs.getUid(app))).getString("photo");
        assertTrue(photo, photo.contains("/files/"));
        assertEquals(photo, AppPrefs.getUserPhoto(app));
    }

    @Test
    public void badMediaAndNoSignInAreRefusedAndAFailedUploadIsReported() throws Exception {
        // The accepted video sits exactly on both boundaries, 15000 ms and a height of 360. The
        // long video is one millisecond over and the small one is one pixel under.
        Uri longVideo = file("long.mp4", 5000), smallVideo = file("small.mp4", 5000), okVideo = file("ok.mp4", 5000);
        video(longVideo, "15001", "640", "480");
        video(smallVideo, "5000", "640", "359");
        video(okVideo, "15000", "640", "360");
        Object[][] cases = {{longVideo, app.getString(R.string.mediaVideoLong)}, {smallVideo, app.getString(R.string.tipVideoQualityLow)},
                {file("huge.jpg", 25L * 1024 * 1024), app.getString(R.string.tooLong, AppUtils.formatBytes(26214400L, app))}, {okVideo, null}};
        for (Object[] c : cases) {
            // A new activity for each case keeps one pick from affecting the next.
            AddMediaActivity add = Robolectric.buildActivity(AddMediaActivity.class).setup().get();
            pick(add, (Uri) c[0]);
            ShadowActivity.IntentForResult next = shadowOf(add).getNextStartedActivityForResult();
            // A refused pick starts nothing and shows a toast with the expected text; the accepted
            // video starts the next screen with IS_VIDEO true.
            if (c[1] != null) {
                assertNull(next);
                assertTrue((String) c[1], ShadowToast.showedToast((String) c[1]));
            } else {
                assertTrue(next.intent.getBooleanExtra("IS_VIDEO", false));
            }
        }

        // An upload naming an unknown file id must end in an error notification that carries the
        // server's message.
        Notification failed = upload(new Intent(app, UploadService.class).putExtra("UPLOADCARE_FILE_ID", "no-such-file"));
        assertEquals(app.getString(R.string.error), shadowOf(failed).getContentTitle().toString());
        assertEquals("The uploaded image was not found.", shadowOf(failed).getContentText().toString());

        AppPrefs.clearAll(app); // as signing out does
        // With no stored sign-in, the activity finishes at once and the splash screen is started.
        AddMediaActivity signedOut = Robolectric.buildActivity(AddMediaActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());
        started(WSCSplashScreen.class);
    }

    /**
     * Registers duration, width and height for the file's data source with Robolectric's metadata
     * shadow, so the app's video checks read these strings instead of decoding a file.
     */
    private void video(Uri uri, String millis, String width, String height) {
        DataSource source = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
    }
}
