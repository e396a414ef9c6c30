/*
 * Exercises profile screens inside the explore activity against a StandInServer. The covered paths
 * are the own profile tab and another rider's profile, deleting an own post, browsing a rider's
 * tricks down to one trick's details, a bio with its contact links, and the bio editor with its
 * text editor and current-place lookup. setUp signs in, saves both the session and the profile
 * JSON, builds the activity and runs the UpdateService it starts. Fragments appear asynchronously,
 * so tests find them through shown(), which polls in await() while idling the main looper. Started
 * services and activities are run or answered by hand, and call() reads server state directly to
 * check what the app saved.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import addmedia.UserListFragment;

import app.databinding.LocationItemBinding;
import app.databinding.SearchListBinding;
import app.explore.ShareAction;
import app.prefs.AppPrefs;
import app.profile2.ProfileAdapter;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.TextEditorActivity;
import com.obretia.ride_allinone.controller.fragments.find.FindLocationFragment;
import com.obretia.ride_allinone.controller.service.ProfileGetTrickDetailsSevice;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.controller.service.UpdateService;

import dialogs.ListDialogFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36, 39, 40, 41 and 45: profiles, a rider's progress, a bio with its contacts, editing the own bio and its place. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * User id of the other rider in the server's data. It is passed to Navigator and compared with
     * the details request's USER extra. The signed-in rider is user 1.
     */
    private static final long MARIA = 2;
    private StandInServer server;
    private ExploreActivity explore;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Fixes the app language to English, which the literal text assertions below depend on.
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        String alex = StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"facebook\",\"token\":\"fb-alex\"}");
        AppPrefs.saveUserProfile(alex, RuntimeEnvironment.getApplication());
        // The profile object nested in the authenticate answer is also stored on its own. The
        // header's place assertion later relies on this stored profile.
        ProfileUpdateService.saveProfileJson(new JSONObject(alex).getJSONObject("profile").toString(), RuntimeEnvironment.getApplication());
        explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The activity must have started UpdateService, or runService fails. Running it here means
        // each test begins after that work is done.
        runService(UpdateService.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /** Sends a request to the stand-in backend with the given session token; returns the answer body. */
    public static String call(StandInServer server, String method, String path, String token, String body) throws Exception {
        // The URL is baseUrl, a slash and path, so "users/1" becomes base + "/users/1". The token,
        // when given, goes in the X-Access-Token header.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("X-Access-Token", token);
        if (body != null) {
            c.setDoOutput(true);
            // The body is written as UTF-8, and the stream is closed before the answer is read.
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        // The \A delimiter makes next() return the whole body as one token, and an empty body
        // yields "". An error status makes getInputStream throw, which fails the test.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) { return in.hasNext() ? in.next() : ""; }
    }

    /**
     * Skips queued services of other classes until one of type is found, asserts that one was
     * started, and runs its handler synchronously. Returns the intent so callers can check its
     * extras.
     */
    private static Intent runService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !type.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull(type.getSimpleName() + " not started", started);
        Robolectric.buildIntentService((Class) type, started).create().handleIntent();
        return started;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 rounds. Each round sleeps 10 ms of wall time and advances the main
        // looper 10 ms, giving about 15 s for background threads and posted UI work. The final
        // assert fails with "timed out" if done is still false.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        // The lambda stores each lookup in found, so the fragment that satisfied await is the one
        // returned.
        await(() -> (found[0] = find(explore.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // Only a resumed, shown fragment with a view counts. A fragment left on the back stack
            // or hidden by a tab switch is skipped.
            if (type.isInstance(f) && f.isResumed() && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    /** The profile's header row once the rider's media has arrived. */
    private View header(ProfileFragment profile, int media) throws InterruptedException {
        RecyclerView list = profile.getView().findViewById(R.id.listProfile);
        // Waits for media + 1 items, meaning the header row plus one per media entry, and for
        // position 0 to be bound. For example, media 2 needs an item count of 3.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == media + 1
                && list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View openMaria() throws InterruptedException {
        // Opens the other rider's profile, which is expected to hold two media items.
        Navigator.openProfileById(explore, MARIA, null);
        return header(shown(ProfileFragment.class), 2);
    }

    @Test
    public void profileTabShowsOwnMediaAndCountersOpenTheLists() throws Exception {
        explore.findViewById(R.id.tabProfile).performClick();
        View own = header(shown(ProfileFragment.class), 1);
        assertEquals("Alex Stone", text(own, R.id.name));
        assertEquals("1", text(own, R.id.followingCount));
        own.findViewById(R.id.following).performClick();
        UserListFragment following = shown(UserListFragment.class);
        // The list mode travels as the enum ordinal in the MODE argument. The -1 default marks an
        // absent argument.
        assertEquals(UserListFragment.ListMode.FOLLOWING.ordinal(), following.getArguments().getInt("MODE", -1));

        View maria = openMaria();
        assertEquals("Maria Petrova", text(maria, R.id.name));
        assertEquals("2", text(maria, R.id.followersCount));
        assertEquals(View.GONE, maria.findViewById(R.id.followButton).getVisibility()); // Alex follows her already
    }

    @Test
    public void ownPostIsDeletedFromTheProfileAndTheServer() throws Exception {
        explore.findViewById(R.id.tabProfile).performClick();
        ProfileFragment own = shown(ProfileFragment.class);
        header(own, 1);
        RecyclerView list = own.getView().findViewById(R.id.listProfile);
        // The delete is triggered through ShareAction directly on the first adapter item, not
        // through the menu dialog.
        ShareAction.DELETE.perform(own, ((ProfileAdapter) list.getAdapter()).getItems().get(0), false, false);
        // Here the confirmation is located by its ALERT_DIALOG tag.
        DialogFragment confirm = (DialogFragment) explore.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One remaining item is the header alone. The server's media list for user 1 must then be
        // empty too.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, new JSONArray(call(server, "GET", "users/1/activity/media", null, null)).length());
    }

    @Test
    public void progressOpensASportThenATrickWithItsProof() throws Exception {
        openMaria().findViewById(R.id.profileTricks).performClick();
        ProfileTricksFragment sports = shown(ProfileTricksFragment.class);
        ListView list = sports.getListView();
        // The first of the two rows belongs to a sport, and its Show all button opens that sport's
        // tricks.
        await(() -> list.getAdapter().getCount() == 2);
        // getView binds a fresh row outside the list, so its button can be clicked without a
        // layout pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.profileTricksStatsItemShowAllButton).performClick();

        ProfileTricksFragment2 tricks = shown(ProfileTricksFragment2.class);
        ListView trickList = tricks.getListView();
        await(() -> trickList.getAdapter().getCount() == 2);
        trickList.getAdapter().getView(0, null, trickList).findViewById(R.id.profileTricksItemLayout).performClick();

        ProfileTrickDetailsFragment details = shown(ProfileTrickDetailsFragment.class);
        // The details screen starts ProfileGetTrickDetailsSevice. Running it fills the screen, and
        // its USER extra must be the other rider's id.
        Intent request = runService(ProfileGetTrickDetailsSevice.class);
        assertEquals(MARIA, request.getLongExtra("USER", 0));
        await(() -> "Maria Petrova".equals(text(details.getView(), R.id.profileTrickDetailsUserName)));

        // one learned trick in a sport: its row opens that trick's details at once
        explore.findViewById(R.id.tabProfile).performClick();
        // In the own profile, the first sport's Show all goes straight to the details screen. The
        // request then names the trick through its TRICK_ID extra.
        header(shown(ProfileFragment.class), 1).findViewById(R.id.profileTricks).performClick();
        ListView own = shown(ProfileTricksFragment.class).getListView();
        await(() -> own.getAdapter().getCount() == 2);
        own.getAdapter().getView(0, null, own).findViewById(R.id.profileTricksStatsItemShowAllButton).performClick();
        shown(ProfileTrickDetailsFragment.class);
        Intent single = runService(ProfileGetTrickDetailsSevice.class);
        assertEquals(101, single.getLongExtra("TRICK_ID", 0));
    }

    @Test
    public void bioOfAnotherRiderListsItAndItsContactsOpenTheApps() throws Exception {
        // Signs in as the other rider only to get a session token for writing that rider's
        // contacts through profile/me.
        String maria = new JSONObject(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"vk-maria\"}"))
                .getString("ride_access_token");
        call(server, "PUT", "profile/me", maria, "{\"facebook\":\"maria.petrova\",\"vk\":\"mariap\",\"website_url\":\"maria.example.com\"}");

        View header = openMaria();
        assertEquals("http://maria.example.com", text(header, R.id.profileWebsite));
        header.findViewById(R.id.profileLocation).performClick(); // only the own profile's place opens the bio editor
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any pending fragment transaction commit, so the null check is
        // meaningful.
        assertNull(find(explore.getSupportFragmentManager(), ProfileBioEditFragment.class));
        header.findViewById(R.id.profileContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListDialogFragment contacts = (ListDialogFragment) explore.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ListDialogFragment).findFirst().get();
        ListView choices = ((AlertDialog) contacts.getDialog()).getListView();
        // Three contact fields were written, but the contact dialog lists two entries. Item 0 must
        // open the facebook link.
        assertEquals(2, choices.getAdapter().getCount());
        shadowOf((AlertDialog) contacts.getDialog()).clickOnItem(0);
        assertEquals("https://www.facebook.com/maria.petrova", shadowOf(explore).getNextStartedActivity().getDataString());

        header.findViewById(R.id.profileBioButton).performClick();
        ProfileBioFragment bio = shown(ProfileBioFragment.class);
        ViewGroup rows = bio.getView().findViewById(R.id.profileBioItemsListLayout);
        // Bio rows are added after the profile loads, so the test waits for the first one.
        await(() -> rows.getChildCount() > 0);
        assertEquals("Coach for beginners.", text(rows.getChildAt(0), R.id.bioItemText));
        ViewGroup icons = bio.getView().findViewById(R.id.profileBioContactsListLayout);
        icons.getChildAt(1).performClick(); // after the website
        // The vk link is built from the stored handle.
        assertEquals("https://vk.com/mariap", shadowOf(explore).getNextStartedActivity().getDataString());
    }

    private static View row(ProfileBioEditFragment edit, BioField field) {
        // Link fields are searched in the contacts layout and all others in the items layout. A
        // row matches when its title text equals the field's title resource.
        ViewGroup rows = edit.getView().findViewById(field.hasLink ? R.id.profileBioContactsListLayout : R.id.profileBioItemsListLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (edit.getString(field.titleResId).equals(text(rows.getChildAt(i), R.id.bioItemTitle))) return rows.getChildAt(i);
        }
        throw new AssertionError(field + " row missing");
    }

    /** Taps a bio row and returns the editor request it starts. */
    private Intent tap(ProfileBioEditFragment edit, BioField field) {
        row(edit, field).performClick();
        // Each tap is expected to start TextEditorActivity for a result. The intent is returned so
        // the result can be delivered against the same request.
        return shadowOf(explore).getNextStartedActivityForResult().intent;
    }

    private static TextEditorActivity type(Intent request, String text) {
        // Done is triggered through onOptionsItemSelected because no real menu is shown. The
        // editor either finishes with a result or stays open with a toast.
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.textEditorField)).setText(text);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.wscMenuDone));
        return editor;
    }

    private void answer(Intent request, TextEditorActivity editor) {
        // Forwards whatever result the editor set, whether OK or canceled, back to the activity.
        // Idling then lets the bio editor update its row.
        shadowOf(explore).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void edit(ProfileBioEditFragment edit, BioField field, String text) {
        Intent request = tap(edit, field);
        answer(request, type(request, text));
    }

    @Test
    public void editedBioIsSavedAndStored() throws Exception {
        explore.findViewById(R.id.tabProfile).performClick();
        header(shown(ProfileFragment.class), 1).findViewById(R.id.profileLocation).performClick();
        ProfileBioEditFragment edit = shown(ProfileBioEditFragment.class);
        // The double space is expected to collapse. The saved first name is the first word, and
        // the rest, "Stone Jr", becomes the last name.
        edit(edit, BioField.NAME, "Alexander  Stone Jr");
        edit(edit, BioField.ABOUT, "Vert and street.");
        edit(edit, BioField.INSTAGRAM, "alex.rides");
        edit.getView().findViewById(R.id.profileBioPublish).performClick();
        // Publishing closes the bio editor, so its disappearance means the save round trip has
        // finished.
        await(() -> find(explore.getSupportFragmentManager(), ProfileBioEditFragment.class) == null);
        assertEquals("Alexander", AppPrefs.getUser(explore).getFirstName());
        View returnedTo = header(shown(ProfileFragment.class), 1);
        assertEquals("Alexander Stone Jr", text(returnedTo, R.id.name));
        assertEquals("Moscow", text(returnedTo, R.id.profileLocation)); // the stored profile's place, by its name
        JSONObject saved = new JSONObject(call(server, "GET", "users/1", null, null));
        assertEquals("Stone Jr", saved.getString("last_name"));
        assertEquals("Vert and street.", saved.getString("about"));
        assertEquals("alex.rides", saved.getString("instagram"));
    }

    /** Job 45's current place: with location off a toast; else the device fix, geocoded by the backend, becomes the bio's location. */
    @Test
    public void currentPlaceIsGeocodedFromTheDeviceFixAndSavedWithTheBio() throws Exception {
        // Location permissions are granted up front so the current-place row can request a
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Navigator.openBioEditor(explore, AppPrefs.getUser(explore), null);
        ProfileBioEditFragment edit = shown(ProfileBioEditFragment.class);
        row(edit, BioField.LOCATION).performClick(); // Alex is in Moscow: change or delete
        shadowOf(Looper.getMainLooper()).idle();
        ListDialogFragment options = (ListDialogFragment) explore.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ListDialogFragment).findFirst().get();
        // The item index comes from the CHANGE constant's ordinal, so the dialog's order must
        // follow LocationAction's.
        shadowOf((AlertDialog) options.getDialog()).clickOnItem(BioField.LocationAction.CHANGE.ordinal());

        FindLocationFragment places = shown(FindLocationFragment.class);
        ListView list = ((SearchListBinding) DataBindingUtil.getBinding(places.getView())).listView;
        // With no search text, the place list is expected to hold only the current-location row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View current = list.getAdapter().getView(0, null, list);
        assertEquals(explore.getString(R.string.profileBioCurrentLocation),
                ((LocationItemBinding) DataBindingUtil.getBinding(current)).titleView.getText().toString());
        ShadowLocationManager location = shadowOf(explore.getSystemService(LocationManager.class));
        // With location off, tapping the row must only show the failure toast.
        location.setLocationEnabled(false);
        current.performClick();
        assertEquals(explore.getString(R.string.failedToGetLocation), ShadowToast.getTextOfLatestToast());
        location.setLocationEnabled(true);
        // A freshly bound row is clicked after location is turned back on, and a simulated GPS
        // location update is then delivered.
        list.getAdapter().getView(0, null, list).performClick();
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        london.setTime(System.currentTimeMillis());
        location.simulateLocation(london);

        // The search screen returns to the same editor instance. Its location row shows the short
        // place name, while the server stores the full name.
        assertEquals(edit, shown(ProfileBioEditFragment.class));
        assertEquals("London", text(row(edit, BioField.LOCATION), R.id.bioItemText));
        edit.getView().findViewById(R.id.profileBioPublish).performClick();
        await(() -> find(explore.getSupportFragmentManager(), ProfileBioEditFragment.class) == null);
        assertEquals("London, United Kingdom", new JSONObject(call(server, "GET", "users/1", null, null)).getString("location"));
    }

    @Test
    public void editorRefusesAnEmptyNameAndTooLongTextAndACancelKeepsTheValue() throws Exception {
        Navigator.openBioEditor(explore, AppPrefs.getUser(explore), null);
        ProfileBioEditFragment edit = shown(ProfileBioEditFragment.class);
        // A single space counts as empty, so the editor stays open and shows the empty-value
        // toast.
        assertFalse(type(tap(edit, BioField.NAME), " ").isFinishing());
        assertEquals(explore.getString(R.string.emptyValueIsNotAllowed), ShadowToast.getTextOfLatestToast());

        Intent about = tap(edit, BioField.ABOUT);
        // Builds a string one character over ABOUT's maxLength from a zero-filled char array with
        // each '\0' replaced. If maxLength were 3, the text would be "aaaa".
        TextEditorActivity editor = type(about, new String(new char[BioField.ABOUT.maxLength + 1]).replace('\0', 'a'));
        assertFalse(editor.isFinishing());
        assertEquals(explore.getString(R.string.tooLongText, BioField.ABOUT.maxLength), ShadowToast.getTextOfLatestToast());
        // Back cancels the editor. Delivering that canceled result must leave the about row at its
        // stored value.
        editor.onBackPressed();
        answer(about, editor);
        ViewGroup rows = edit.getView().findViewById(R.id.profileBioItemsListLayout);
        assertTrue(rows.getChildCount() > 0);
        // The third row holds the stored about text, and the canceled edit did not replace it.
        assertEquals("Street skater.", text(rows.getChildAt(2), R.id.bioItemText));
    }
}
