/*
 * Drives the request layer through ProgressPresenter against a StandInServer that each test starts
 * and stops, with the server's address passed in the "riders.api.base" system property. The
 * anonymous host stores the type, key and body of each delivered result in fields, and get() pumps
 * the main looper until showResult has run. Further tests check a Retrofit-style
 * PopularCitiesRequest callback and that the application's Firebase objects are built.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.request.Callback;
import app.request.PopularCitiesRequest;
import app.request.Request;

import backend.StandInServer;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.presenter.response.PopularCity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import requests.ApiUrls;
import requests.ResponseType;

/** The request layer as screens use it: ProgressPresenter -> ApiUrls -> Task2 -> the screen's result hook. */
@RunWith(RobolectricTestRunner.class)
public class ProgressPresenterRequestTest {
    private StandInServer server;
    private FragmentActivity activity;
    private ResponseType type;
    private String tag;
    private String response;

    /**
     * Both gates answer true, so every URL is loaded and allowed, and showResult is the only place
     * the tests read results from.
     */
    private final ProgressPresenter.ProgressHost host = new ProgressPresenter.ProgressHost() {
        public FragmentActivity getActivity() { return activity; }
        public boolean isLoadingEnabled(String url) { return true; }
        public Request createTask(String url, String v) { return null; }
        public boolean isAllowed(String url) { return true; }
        public void showResult(ResponseType t, String key, String v) { type = t; tag = key; response = v; }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Cleared in tearDown, so no later test keeps the address of a server that has stopped.
        System.setProperty("riders.api.base", server.baseUrl());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    private void get(String key, String path) throws InterruptedException {
        // appendEncodedPath adds the path without escaping it, so a query such as "?lang=en"
        // reaches the server as a query rather than as "%3F".
        new ProgressPresenter(host).requestGet(key, ApiUrls.baseUriBuilder().appendEncodedPath(path).toString());
        // Waits at most 1000 × 10 ms, about 10 s, and drains the main looper each round so that a
        // result posted there gets delivered. If showResult never runs, type stays null and the
        // caller's first assertion fails.
        for (int i = 0; i < 1000 && type == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getReachesTheScreenWithStatusAndBody() throws Exception {
        get("GET_SPORTS", "disciplines?lang=en");
        // The body is a JSON wrapper that holds the HTTP status and the raw response text, and
        // that text is parsed a second time as JSON of its own.
        assertEquals(ResponseType.STRING, type);
        assertEquals("GET_SPORTS", tag);
        JSONObject json = new JSONObject(response);
        assertEquals(200, json.getInt("RESPONSE_STATUS"));
        assertNotNull(new JSONObject(json.getString("RESPONSE_TEXT")).getJSONArray("object_list"));
    }

    @Test
    public void errorStatusReachesTheScreenWithTheErrorBody() throws Exception {
        get("GET_USER", "users/987654321");
        // A 404 still arrives as STRING with its status and body; in these tests only a missing
        // network produces ERROR.
        assertEquals(ResponseType.STRING, type);
        JSONObject json = new JSONObject(response);
        assertEquals(404, json.getInt("RESPONSE_STATUS"));
        assertEquals("Not found.", new JSONObject(json.getString("RESPONSE_TEXT")).getString("detail"));
    }

    @Test
    public void noNetworkGivesNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RidersApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request never reaches the server, and the screen gets ERROR
        // with the text "NETWORK_ERROR".
        shadowOf(cm).setActiveNetworkInfo(null);
        get("GET_SPORTS", "disciplines?lang=en");
        assertEquals(ResponseType.ERROR, type);
        assertEquals("NETWORK_ERROR", response);
    }

    @Test
    public void retrofitRequestDeliversTheParsedBodyOnTheMainThread() throws Exception {
        // The one-element array lets the anonymous callback store its result. It holds either the
        // list or the Throwable, so on an error the cast below fails with ClassCastException.
        final Object[] result = new Object[1];
        new PopularCitiesRequest<List<PopularCity>>(new Callback<List<PopularCity>>() {
            public void onSuccess(List<PopularCity> data) { result[0] = data; }
            public void onError(Throwable t) { result[0] = t; }
            public void onStart() { }
        }, "CITIES").fetch(true, true);
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((List<PopularCity>) result[0]).get(0).getName());
    }

    @Test
    public void firebaseStartsFromTheAppResources() {
        RidersApplication app = RidersApplication.getInstance();
        assertNotNull(app.getAnalytics());
        // The application's analytics object must be the same instance the library returns for the
        // app context.
        assertEquals(FirebaseAnalytics.getInstance(app), app.getAnalytics());
        assertNotNull(FirebaseCrashlytics.getInstance());
    }
}
