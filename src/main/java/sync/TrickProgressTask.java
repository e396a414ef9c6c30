/*
 * Runs as a request task that reads per-trick progress from a response payload and stores it
 * locally, with one Progress row per trick keyed by the trick id. perform parses the payload and
 * takes the tricks list from a nested profile object when there is one, or from the top level
 * otherwise. It then saves each entry through saveTrickProgress.
 */
package sync;

import app.databinding.font.Progress;
import app.databinding.font.Trick;
import app.prefs.AppComponent;

import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.ProgressDao;

import requests.Task2;
import requests.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TrickProgressTask extends Task2{
    public TrickProgressTask(String url, RequestHandler handler){
        super(url, handler);
    }

    @Override
    public String perform() {
        ProgressDao progressDao = AppComponent.getComponent().getDaoSession().getProgressDao();

        String string = null;
        try {
            JsonObjectWrapper root = new JsonObjectWrapper ( getPayload() );
            string = root.getText ( "RESPONSE" );

            JsonObjectWrapper obj = new JsonObjectWrapper(string);

            // The tricks list is nested in "profile" when present
            JsonObjectWrapper profile = obj.optJSONObject("profile");

            JsonArrayWrapper objList;
            if(profile != null) {
                objList = profile.getJSONArray ( "tricks" );
            } else {
                objList = obj.getJSONArray ( "tricks" );
            }

            // Each entry must carry a numeric trick id and an integer progress. A missing field
            // throws and stops the loop at that entry.
            for(int i=0;i<objList.length();i++) {
                JSONObject jo = objList.getJSONObject ( i );
                long trick = jo.getLong ( "trick" );
                int progressMax = jo.getInt ( "progress" );
                saveTrickProgress(trick, progressDao, progressMax);
            }

        } catch (JSONException e) {
            // On a JSONException, the error text becomes both the stored response and the return
            // value. Entries saved before the failure remain.
            e.printStackTrace();
            setResponse(e.toString());
            return e.toString();
        }
        setResponse("OK_STATUS");
        return "OK_STATUS";
    }

    /**
     * Writes only when the value changed. With 40 stored, an incoming 40 does nothing and an
     * incoming 70 updates the row; a missing row is inserted with the given value.
     */
    public static void saveTrickProgress(long trickId, ProgressDao dao, int progressValue) {
        Progress progress = dao.load(trickId);
        if(progress == null) {
            progress = new Progress(progressValue, trickId);
            dao.insert(progress);
        } else {

            if(progress.getPercent() != progressValue) {
                progress.setPercent(progressValue);
                dao.update(progress);
            }
        }

        // After the write, the progresses loaded on the trick are cleared, but only if the trick
        // exists locally.
        Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(trickId);
        if(trick != null) {
            trick.clearProgresses();
        }
    }
}
