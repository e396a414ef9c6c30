/*
 * Drives the trick page and the screens it opens inside a Robolectric ExploreActivity, against a
 * StandInServer started fresh for every test and reached through the riders.api.base system
 * property. The framework never runs the app's services on its own: each test waits for a started
 * service intent with awaitService and, where the server must see the request, runs it on the test
 * thread with runService. Fragments are reached through shown, which searches the whole fragment
 * tree for a resumed, visible one. The server's stored state is then read back with get and http,
 * so each check compares what the screen did with what the server kept.
 */
package app.trick;

import com.obretia.ride_allinone.controller.StartFlowTest;
import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import addmedia.UserListFragment;

import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.tips.TipJobsTest;

import backend.StandInServer;

import dialogs.RateDialogFragment;

import sync.TrickProgressTask;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.AddMediaActivity;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.PurchaseProActivity;
import com.obretia.ride_allinone.controller.PurchaseProTest;
import com.obretia.ride_allinone.controller.service.CommentLikeService;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.controller.service.TrickGetPendingListService;
import com.obretia.ride_allinone.controller.service.TrickInfoService;
import com.obretia.ride_allinone.controller.service.UserProgressUpdateService;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.User;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 25-32 from the trick page: page and Pro lock, progress, new trick suggestions, media, riders, questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class TrickJobsTest {
    /**
     * Trick id opened by every test through openKickflip and used in every server path; the
     * server's data must hold a trick with this id, with comments and at least two media items.
     */
    private static final long KICKFLIP = 102;
    private StandInServer server;
    private ActivityController<ExploreActivity> exploreScreen;
    private ExploreActivity explore;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so comments, likes and progress posted by one test are not
        // seen by the next; tearDown stops it.
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // Marks the app debuggable; the second landing in progressMovesBetweenZeroTenAndHundred
        // relies on this for its rating prompt.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // English, so the labels and plural strings the tests compare are the English ones.
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        // Signs in through the server's authenticate endpoint and stores the returned profile
        // before ExploreActivity is built, so the activity starts as a signed-in rider and http
        // can send that rider's access token.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"trick-jobs\"}"),
                RuntimeEnvironment.getApplication());
        explore = (exploreScreen = Robolectric.buildActivity(ExploreActivity.class).setup()).get();
        // ExploreActivity starts UpdateService while it is set up; running it here takes its
        // intent off the queue and lets its work finish before any test step.
        runService(UpdateService.class);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the address of a stopped server is not left behind for the rest of the JVM.
        System.clearProperty("riders.api.base");
    }

    /**
     * Takes started service intents off the application's queue until one for type turns up.
     * Intents of other services met on the way are dropped, so a test that needs several services
     * must await them in the order they were started.
     */
    private Intent awaitService(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (type.getName().equals(i.getComponent().getClassName())) return (found[0] = i) != null;
            return false;
        });
        // Fails with the service's name when no matching intent was found during the wait.
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    private Intent runService(Class<?> type) throws InterruptedException {
        Intent intent = awaitService(type);
        // Creates the IntentService and calls handleIntent directly, so its request has reached
        // the server when this returns; the raw Class cast is needed because type is a wildcard
        // class.
        Robolectric.buildIntentService((Class) type, intent).create().handleIntent();
        return intent;
    }

    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        // The lambda stores the match in an array because a captured local cannot be assigned.
        await(() -> (found[0] = find(explore.getSupportFragmentManager(), type)) != null);
        assertNotNull(type.getSimpleName() + " not shown", found[0]);
        return type.cast(found[0]);
    }

    /**
     * Depth-first over a manager's fragments and, for added ones, their child managers. A match
     * must be resumed, not hidden and have a view, so a fragment left on the back stack is
     * skipped; when several match, the first in list order wins.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed() && !f.isHidden() && f.getView() != null) return f;
            Fragment c = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }

    private TrickFragment openKickflip() throws Exception {
        Navigator.openTrickPage(explore, "Kickflip", KICKFLIP, null, null);
        TrickFragment page = shown(TrickFragment.class);
        // The page's data comes only through TrickInfoService; running it fills the page from the
        // server.
        runService(TrickInfoService.class);
        TextView required = page.getView().findViewById(R.id.requiredTv);
        // requiredTv turning visible is taken as the sign that the loaded info has been applied,
        // so callers get a filled page.
        await(() -> required.getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void trickPageShowsRequiredTricksLockedWithoutPro() throws Exception {
        TrickFragment page = openKickflip();
        assertFalse(AppPrefs.hasPro(explore));
        TextView required = page.getView().findViewById(R.id.requiredTv);
        assertEquals(View.VISIBLE, required.getVisibility());
        // Index 2 of getCompoundDrawables is the right-hand drawable; the text must carry one
        // while the rider has no Pro.
        assertNotNull(required.getCompoundDrawables()[2]);
        required.performClick();
        Intent offer = shadowOf(explore).getNextStartedActivity();
        assertEquals(PurchaseProActivity.class.getName(), offer.getComponent().getClassName());
        // The offered intent is built into a real activity to check that the paywall stays open
        // and shows its Pro text; idle lets its posted work run first.
        PurchaseProActivity paywall = Robolectric.buildActivity(PurchaseProActivity.class, offer).setup().get();
        idle(100);
        assertFalse(paywall.isFinishing());
        assertNotNull(PurchaseProTest.find(paywall.findViewById(android.R.id.content), "Pro for riders"));
    }

    @Test
    public void blankQuestionIsNotSent() throws Exception {
        TrickFragment page = openKickflip();
        // The server's comment list before anything is typed, compared as raw text after the blank
        // attempt.
        String before = get("tricks/" + KICKFLIP + "/comments");
        Navigator.openAddQuestion(explore, page, KICKFLIP);
        TrickCommentFragment ask = shown(TrickCommentFragment.class);
        EditText field = ask.getView().findViewById(R.id.questionAnswerEt);
        // Spaces only: dismissing the compose screen with this must send nothing.
        field.setText("   ");
        ask.dismiss();
        // The condition never holds, so the whole await period passes, giving any request the
        // blank text might have started time to reach the server before the list is read again.
        await(() -> false);
        assertEquals(before, get("tricks/" + KICKFLIP + "/comments"));
        // The same screen is dismissed again with real text, showing that dismissing is what sends
        // a non-blank question.
        field.setText("How do I flick?");
        ask.dismiss();
        await(() -> get("tricks/" + KICKFLIP + "/comments").contains("How do I flick?"));
        assertTrue(get("tricks/" + KICKFLIP + "/comments").contains("How do I flick?"));
    }

    /** Job 26: a tap on the bar starts learning: PUT progress 10, kept in PROGRESS, riders and profile refreshed. */
    @Test
    public void tapOnTheBarStartsLearning() throws Exception {
        TrickFragment page = openKickflip();
        View landed = page.getView().findViewById(R.id.landedTv);
        assertFalse(landed.isShown()); // not started: not "You landed"
        page.getView().findViewById(R.id.experienceBar).performClick();
        // The bar tap only starts UserProgressUpdateService; running it sends the PUT that the
        // server check below reads.
        runService(UserProgressUpdateService.class);
        assertFalse(landed.isShown());
        assertTrue(get("users/" + AppPrefs.getUid(explore) + "/tricks/" + KICKFLIP).contains("\"progress\":10"));
        // The same 10 must also be in the local progress table, keyed by the trick id.
        assertEquals(10, AppComponent.getComponent().getDaoSession().getProgressDao().load(KICKFLIP).getPercent().intValue());
        // After the update the app starts a page reload and a profile refresh; they are awaited in
        // that order, since awaitService drops whatever it passes over.
        awaitService(TrickInfoService.class);
        awaitService(ProfileUpdateService.class);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.progressSeek).getVisibility());
        TextView learning = page.getView().findViewById(R.id.learningTv);
        assertTrue("the bar says the trick is being learned", learning.isShown() && learning.length() > 0);
    }

    /** Job 26 rule: from learning a drag down cancels (0, start shown), a drag up lands (100): an unpaid rider gets the
     *  paywall, and back on the page the landed bar; a tap on it resets (0, start shown), the next tap starts learning
     *  again (10), and a landing within 12 hours of the paywall gets the landed (here: rating) dialog instead. */
    @Test
    public void progressMovesBetweenZeroTenAndHundred() throws Exception {
        // Progress 10 is saved locally before the page opens, so the page starts in the learning
        // state with the seek bar shown.
        TrickProgressTask.saveTrickProgress(KICKFLIP, AppComponent.getComponent().getDaoSession().getProgressDao(), 10);
        View page = openKickflip().getView(), bar = page.findViewById(R.id.experienceBar), start = page.findViewById(R.id.startLearning);
        SeekBar seek = page.findViewById(R.id.progressSeek);
        await(() -> seek.getVisibility() == View.VISIBLE);
        // drag returns the progress the app sends, not the seek position; a drag to 0 from
        // learning sends 0.
        assertEquals(0, drag(seek, 0));
        assertEquals(View.VISIBLE, start.getVisibility());
        // Lets a second of posted main-thread work run before the bar is tapped again.
        idle(1000);
        bar.performClick();
        assertEquals(10, awaitService(UserProgressUpdateService.class).getIntExtra("progress", -1));
        await(() -> seek.getVisibility() == View.VISIBLE);
        // A drag to 700 is sent as 100, a landing.
        assertEquals(100, drag(seek, 700));
        Intent[] paywall = new Intent[1];
        // Polls until the landing has queued the paywall activity.
        await(() -> (paywall[0] = shadowOf(explore).getNextStartedActivity()) != null);
        assertEquals(PurchaseProActivity.class.getName(), paywall[0].getComponent().getClassName());
        // Pausing and resuming ExploreActivity plays the return from the paywall.
        exploreScreen.pause().resume(); // the rider closes the paywall
        idle(1000);
        View prove = page.findViewById(R.id.proveHolder); // landed: a video of the trick is asked for
        // The landed prompt must be visible, at least 48 dp tall, and have text in its first
        // child.
        assertTrue(prove.isShown() && prove.getHeight() >= 48 * explore.getResources().getDisplayMetrics().density
                && ((TextView) ((ViewGroup) prove).getChildAt(0)).length() > 0);
        TipJobsTest.tap(prove);
        Intent add = shadowOf(explore).getNextStartedActivity();
        assertEquals(AddMediaActivity.class.getName(), add.getComponent().getClassName());
        // The media screen gets this trick through the MEDIA_TRICK_ID extra; -1 is the fallback
        // when the extra is missing.
        assertEquals(KICKFLIP, add.getLongExtra("MEDIA_TRICK_ID", -1));
        // A tap on the landed bar resets to 0 and shows the start view again.
        bar.performClick();
        assertEquals(0, awaitService(UserProgressUpdateService.class).getIntExtra("progress", -1));
        assertEquals(View.VISIBLE, start.getVisibility());
        idle(1000);
        bar.performClick();
        assertEquals(10, awaitService(UserProgressUpdateService.class).getIntExtra("progress", -1));
        await(() -> seek.getVisibility() == View.VISIBLE);
        // This second landing comes well within 12 hours of the first paywall, so the rating
        // dialog is shown instead, and the final null check proves no paywall activity was
        // started.
        assertEquals(100, drag(seek, 700));
        Fragment[] landed = new Fragment[1];
        await(() -> (landed[0] = explore.getSupportFragmentManager().findFragmentByTag("TRICK_COMPLETE_DIALOG")) != null
                && landed[0].isResumed());
        assertTrue(landed[0] instanceof RateDialogFragment); // a debug build always has a rating prompt
        assertNull(shadowOf(explore).getNextStartedActivity());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Plays a user drag through the bar's own listener: touch start, new position, touch end. The
     * touch end starts UserProgressUpdateService, which is run, and its progress extra is
     * returned; -1 means the intent had none.
     */
    private int drag(SeekBar seek, int to) throws InterruptedException {
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(to);
        drag.onStopTrackingTouch(seek);
        return runService(UserProgressUpdateService.class).getIntExtra("progress", -1);
    }

    /** Job 28: "+" on a sport's categories opens the editor; a name, a new category and a difficulty are picked, the
     *  suggestion is posted (201) and PlainFragment follows; the pending suggestion is then listed in the category picker. */
    @Test
    public void newTrickIsSuggestedAndListedAsPending() throws Exception {
        // Opens the category list of sport 1; the "+" is the last child of the action bar's
        // options view.
        Navigator.openDisciplineList(explore, "Skateboarding", 1, null, Navigator.RequestCode.NONE);
        shown(CategoryListFragment.class);
        ViewGroup bar = explore.findViewById(R.id.abOptions);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        View editor = shown(NewTrickFragment.class).getView();
        // The editor is left twice for input screens after this pick, and the submit button stays
        // disabled until a name and a category are set.
        editor.findViewById(R.id.hard).performClick(); // the difficulty first: the returned-to form keeps it
        assertFalse(editor.findViewById(R.id.submitButton).isEnabled());

        editor.findViewById(R.id.trick_name).performClick();
        // TextInputFragment takes the text and submits; the editor comes back showing it
        // capitalised as Hardflip, as checked below.
        type(shown(TextInputFragment.class), "hardflip");
        editor = shown(NewTrickFragment.class).getView();
        editor.findViewById(R.id.trick_category).performClick();
        ListView picker = shown(CategoryListFragment.class).getView().findViewById(R.id.listCats);
        // The picker's last row is built through the adapter and must be the add-new-category row.
        TextView newCategory = (TextView) picker.getAdapter().getView(picker.getAdapter().getCount() - 1, null, picker);
        assertEquals(explore.getString(R.string.addNewCategory), newCategory.getText().toString());
        newCategory.performClick();
        type(shown(TextInputFragment.class), "Ledges");
        editor = shown(NewTrickFragment.class).getView();
        assertEquals("Hardflip", ((TextView) editor.findViewById(R.id.trick_name).findViewById(R.id.option_value)).getText().toString());
        assertEquals("Ledges", ((TextView) editor.findViewById(R.id.trick_category).findViewById(R.id.option_value)).getText().toString());
        assertTrue(editor.findViewById(R.id.submitButton).isEnabled());
        editor.findViewById(R.id.submitButton).performClick();
        shown(PlainFragment.class);
        // The suggestion reaches the server's user_tricks list under the capitalised title.
        assertTrue(get("tricks/user_tricks").contains("\"title\":\"Hardflip\""));

        // PlainFragment's submit returns to the category list; the editor is then opened again to
        // reach a fresh picker.
        shown(PlainFragment.class).getView().findViewById(R.id.submit).performClick();
        shown(CategoryListFragment.class);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shown(NewTrickFragment.class).getView().findViewById(R.id.trick_category).performClick();
        ListView pending = shown(CategoryListFragment.class).getView().findViewById(R.id.listCats);
        // Pending suggestions come through TrickGetPendingListService; the new category then shows
        // as the row just above the add-new-category row, hence count - 2.
        runService(TrickGetPendingListService.class);
        await(() -> text(pending, pending.getAdapter().getCount() - 2).equals("Ledges"));
        assertEquals("Ledges", text(pending, pending.getAdapter().getCount() - 2));
    }

    /** Job 28 from the Tricks tab: "+" on the sports, then "Select sport" lists them above an "Add new sport" row; the
     *  picked sport is shown and its categories are then offered. */
    @Test
    public void newTrickFromTheTricksTabPicksItsSport() throws Exception {
        // SportListFragment is already on screen after setUp, with no navigation.
        shown(SportListFragment.class);
        ViewGroup bar = explore.findViewById(R.id.abOptions);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shown(NewTrickFragment.class).getView().findViewById(R.id.trick_sport).performClick();
        ListView sports = shown(SportListFragment.class).getListView();
        // Two sports and, last, the add-new-sport row.
        await(() -> sports.getAdapter() != null && sports.getAdapter().getCount() == 3);
        assertEquals(explore.getString(R.string.addNewSport), ((TextView) sports.getAdapter().getView(2, null, sports)).getText().toString());
        // Row 1 is BMX, as the next check shows.
        sports.getAdapter().getView(1, null, sports).performClick();
        View editor = shown(NewTrickFragment.class).getView();
        assertEquals("BMX", ((TextView) editor.findViewById(R.id.trick_sport).findViewById(R.id.option_value)).getText().toString());
        editor.findViewById(R.id.trick_category).performClick();
        ListView categories = shown(CategoryListFragment.class).getView().findViewById(R.id.listCats);
        await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        assertEquals("Basics", text(categories, 0));
    }

    private static String text(ListView list, int position) {
        // Builds the row afresh through the adapter, with no view to reuse, and reads its term
        // text, so rows need not be laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.term)).getText().toString();
    }

    /**
     * Fills the compose screen and dismisses it; dismissing is what sends a non-blank text.
     */
    private static void type(TrickCommentFragment post, String text) {
        ((EditText) post.getView().findViewById(R.id.questionAnswerEt)).setText(text);
        post.dismiss();
    }

    /**
     * Fills the single text field and presses the input screen's submit button.
     */
    private void type(TextInputFragment input, String text) {
        ((EditText) input.getView().findViewById(R.id.editText)).setText(text);
        input.getView().findViewById(R.id.submit).performClick();
    }

    /** Job 29: the page's replies footer opens the trick's media, most liked first; the sorter switches to newest first. */
    @Test
    public void trickMediaIsListedByLikesThenByDate() throws Exception {
        // The server's media for the trick, newest first; at least two entries are needed.
        JSONArray byDate = new JSONObject(get("tricks/" + KICKFLIP + "/media?order_by=date")).getJSONArray("results");
        JSONObject older = byDate.getJSONObject(1);
        // Liking the older item makes it the most liked, so it must come first in the default
        // order. The like path is its content_type plus "s", then its id.
        http("PUT", "user_content/" + older.getString("content_type") + "s/" + older.getLong("id") + "/like");
        openKickflip().getView().findViewById(R.id.trickRepliesLayoutFooter).performClick();
        View replies = shown(TrickRepliesFragment.class).getView();
        GridView grid = replies.findViewById(R.id.repliesGridViewMain);
        // Both items must be in the grid before its order is read.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(older.getString("content_type"), firstType(grid));
        ((RadioButton) replies.findViewById(R.id.orderRepliesByTimestamp)).performClick();
        String newest = byDate.getJSONObject(0).getString("content_type");
        // Switching the sort refills the grid; the wait holds until the newest item is first.
        await(() -> grid.getAdapter().getCount() == 2 && newest.equals(firstType(grid)));
        assertEquals(newest, firstType(grid));
    }

    /** Job 30: the page's riders header opens who is learning the trick; the other tab lists who learned it. */
    @Test
    public void trickRidersAreSplitIntoLearningAndLearned() throws Exception {
        openKickflip().getView().findViewById(R.id.usersListHeader).performClick();
        View riders = shown(TrickRidersFragment.class).getView();
        UltimateRecyclerView list = riders.findViewById(R.id.userListView);
        // The default tab lists one learning rider; the second radio button switches to the riders
        // who learned it.
        assertEquals("alexstone", firstRider(list));
        ((RadioButton) riders.findViewById(R.id.orderRepliesByTimestamp)).performClick();
        assertEquals("mariap", firstRider(list));
    }

    /** Jobs 31-32: a question opens with its answers; the question is upvoted and un-upvoted, answered, and the own
     *  answer deleted through its menu. */
    @Test
    @Config(shadows = MarshalledServiceIntents.class)
    public void questionIsUpvotedAnsweredAndTheAnswerDeleted() throws Exception {
        // The first question already on the server; the answers screen below finds one answer
        // under it.
        long id = new JSONObject(get("tricks/" + KICKFLIP + "/comments")).getJSONArray("results").getJSONObject(0).getLong("id");
        String question = "tricks/" + KICKFLIP + "/comments/" + id;
        // The questions header's add button opens the compose screen for a new question.
        openKickflip().getView().findViewById(R.id.trickQuestionsLayoutHeader).findViewById(R.id.trickReplyAddButton).performClick();
        type(shown(TrickCommentFragment.class), "Which foot flicks?");
        await(() -> get("tricks/" + KICKFLIP + "/comments").contains("Which foot flicks?"));
        assertTrue(get("tricks/" + KICKFLIP + "/comments").contains("Which foot flicks?"));
        View page = shown(TrickFragment.class).getView(); // the compose screen closes (back) only when the app gets the POST's answer
        runService(TrickInfoService.class); // the returned-to page loads again
        // The expected header is the server's comments_count run through the question plural,
        // upper-cased with Locale.US as the header shows it.
        int questions = new JSONObject(get("tricks/" + KICKFLIP + "/info?fields=comments_count")).getInt("comments_count");
        String count = explore.getResources().getQuantityString(R.plurals.questionPlurals, questions, questions).toUpperCase(Locale.US);
        TextView countText = page.findViewById(R.id.trickQuestionsLayoutHeader).findViewById(R.id.trickRepliesCountText);
        await(() -> count.equals(countText.getText().toString()));
        assertEquals(count, countText.getText().toString());

        // Question rows carry their id as tag.
        page.findViewWithTag(id).performClick();
        ListView list = shown(TrickAnswersFragment.class).getView().findViewById(android.R.id.list);
        assertEquals("Keep your shoulders level and flick less.", answer(list, 1, 0));
        // Row 0 is the question header, built through the adapter to reach its buttons.
        View header = list.getAdapter().getView(0, null, list);

        header.findViewById(R.id.upvoteThumbAndText).performClick();
        runService(CommentLikeService.class);
        // The first tap likes (count 1); the second, after the wait, unlikes (count 0).
        assertEquals(1, new JSONObject(get(question)).getInt("like_count"));
        Thread.sleep(1600); // the same button ignores a second tap within 1.5 s (wall clock)
        header.findViewById(R.id.upvoteThumbAndText).performClick();
        runService(CommentLikeService.class);
        assertEquals(0, new JSONObject(get(question)).getInt("like_count"));

        header.findViewById(R.id.questionAnswerButton).performClick();
        type(shown(TrickCommentFragment.class), "Bend your knees");
        await(() -> get(question + "/replies").contains("Bend your knees"));
        list = shown(TrickAnswersFragment.class).getView().findViewById(android.R.id.list); // the returned-to list loads again
        assertEquals("Bend your knees", answer(list, 2, 0));
        // Row 1 is now the rider's own answer; its click opens a menu whose item 0 leads to a
        // confirmation whose positive button deletes.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Lets the confirmation dialog appear before it is taken from ShadowDialog.
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Keep your shoulders level and flick less.", answer(list, 1, 0)); // the reloaded list leaves it out
        assertFalse(get(question + "/replies").contains("Bend your knees"));
    }

    /** Job 32: a question nobody has answered yet is answered from the Answer button of its header. */
    @Test
    public void unansweredQuestionIsAnsweredFromItsHeader() throws Exception {
        openKickflip().getView().findViewById(R.id.trickQuestionsLayoutHeader).findViewById(R.id.trickReplyAddButton).performClick();
        type(shown(TrickCommentFragment.class), "Which foot flicks?");
        await(() -> get("tricks/" + KICKFLIP + "/comments").contains("Which foot flicks?"));
        JSONArray questions = new JSONObject(get("tricks/" + KICKFLIP + "/comments")).getJSONArray("results");
        // The id of the new question, found by its text; it stays 0 if no entry matches.
        long id = 0;
        for (int i = 0; i < questions.length(); i++)
            if ("Which foot flicks?".equals(questions.getJSONObject(i).getString("comment"))) id = questions.getJSONObject(i).getLong("id");
        View page = shown(TrickFragment.class).getView();
        runService(TrickInfoService.class);
        // Copied into an effectively final local so the lambdas can capture it.
        long question = id;
        // The reloaded page tags the question's row with its id once TrickInfoService has run.
        await(() -> page.findViewWithTag(question) != null);
        page.findViewWithTag(question).performClick();
        ListView list = shown(TrickAnswersFragment.class).getView().findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the header and the footer, no answers
        TipJobsTest.tap(list.getAdapter().getView(0, null, list).findViewById(R.id.questionAnswerButton));
        type(shown(TrickCommentFragment.class), "Flick with the front foot");
        await(() -> get("tricks/" + KICKFLIP + "/comments/" + question + "/replies").contains("Flick with the front foot"));
        assertTrue(get("tricks/" + KICKFLIP + "/comments/" + question + "/replies").contains("Flick with the front foot"));
    }

    /** Job 32 rule: an upvote the server never gets is rolled back on the screen. */
    @Test
    @Config(shadows = MarshalledServiceIntents.class)
    public void failedUpvoteIsRolledBack() throws Exception {
        long id = new JSONObject(get("tricks/" + KICKFLIP + "/comments")).getJSONArray("results").getJSONObject(0).getLong("id");
        openKickflip().getView().findViewWithTag(id).performClick();
        ListView list = shown(TrickAnswersFragment.class).getView().findViewById(android.R.id.list);
        // Waits for the one answer to be listed, so the header taken next belongs to the loaded
        // list.
        answer(list, 1, 0);
        View header = list.getAdapter().getView(0, null, list);
        TextView upvotes = header.findViewById(R.id.trickQuestionHeaderUpvotesTv);
        // With the server stopped, the like request fails.
        server.stop();
        header.findViewById(R.id.upvoteThumbAndText).performClick();
        // The count rises at the tap, before the request is sent.
        assertEquals("1", upvotes.getText().toString());
        runService(CommentLikeService.class);
        await(() -> "0".equals(upvotes.getText().toString()));
        // Only the failed CommentLikeService run brings the count back to 0.
        assertEquals("0", upvotes.getText().toString());
    }

    /** startService hands the service a copy of the intent, as Android does (the listeners change their Question after
     *  starting CommentLikeService). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class MarshalledServiceIntents extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // Writing the intent to a parcel and reading it back builds a new Intent with its
            // extras recreated from the parcel, so later changes to an object the caller put in
            // the extras do not reach the service.
            Parcel p = Parcel.obtain();
            service.writeToParcel(p, 0);
            // Reading must start from the beginning of what was written.
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            // The parcel goes back to its pool once the copy is read.
            p.recycle();
            return super.startService(copy);
        }
    }

    /** The answer text of row (header first) once the list holds count answers. */
    private static String answer(ListView list, int count, int row) throws InterruptedException {
        // count + 2 rows: the question header first, then count answers, then a footer.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
        assertEquals(count + 2, list.getAdapter().getCount());
        return answerText(list, row);
    }

    private static String answerText(ListView list, int row) {
        // row + 1 skips the header, so row 0 is the first answer.
        return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.answerText)).getText().toString();
    }

    private static String firstType(GridView grid) {
        // Type of the first grid item, compared with the server's content_type strings.
        return ((Explorable) grid.getAdapter().getItem(0)).getType().getValue();
    }

    private static String firstRider(UltimateRecyclerView list) throws InterruptedException {
        List<User>[] users = new List[1];
        // Waits until the adapter holds exactly one rider, so a list still filled from the other
        // tab is not read.
        await(() -> list.getAdapter() != null && (users[0] = ((UserListFragment.UserListAdapter) list.getAdapter()).getItems()).size() == 1);
        return users[0].get(0).username;
    }

    private String get(String path) {
        return http("GET", path);
    }

    private String http(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
            c.setRequestMethod(method);
            // Sends the signed-in rider's token, so the server answers as that rider.
            c.setRequestProperty("X-Access-Token", AppPrefs.getAccessToken(explore));
            // The \A delimiter makes the whole body one token; an empty body gives the empty
            // string.
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            // Any failure, including an error status, for which getInputStream throws, fails the
            // test with its cause.
            throw new AssertionError(e);
        }
    }
}
