/*
 * Serves sport names in the app language from the local database and turns such JSON back into
 * SportTranslation objects. The constructor takes the language from the task payload; perform
 * walks all sports in Seq order, looks up each translation and sends them as a JSON array
 * response. parseSports reads that same array shape, keyed by the SportTranslationDao property
 * names.
 */
package sync;

import requests.RequestHandler;
import requests.Task2;
import app.prefs.AppComponent;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.SportDao;
import com.obretia.ride_allinone.model.SportTranslationDao;
import app.prefs.TrickRepository;
import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportSyncTask extends Task2 {
    /**
     * Language used by perform for every translation lookup.
     */
    private final String appLanguage;

    public SportSyncTask(final String json, final RequestHandler requestHandler) {
        super(json, requestHandler);

        String appLanguage = null;

        try {
            // Any JSONException from parsing the payload or reading the key switches the language
            // to en.
            appLanguage = new JsonObjectWrapper(json).getText("appLanguage");
        } catch (JSONException e) {
            e.printStackTrace();
            appLanguage = "en";
        }

        this.appLanguage = appLanguage;
    }

    /**
     * Builds one SportTranslation per array element, keeping input order; the Name key fills the
     * description. Elements that fail to parse, or whose sport lookup throws RidersException, are
     * left out, so the result can be shorter than the array.
     */
    public static List<SportTranslation> parseSports(final JsonArrayWrapper sports) {
        final List<SportTranslation> sportTranslations = new ArrayList<>(sports.length());

        for (int i = 0; i < sports.length(); i++) {
            try {
                final JsonObjectWrapper sport = sports.getJSONObject(i);
                final SportTranslation sportTranslation = new SportTranslation();
                sportTranslation.setDescription(sport.getText(SportTranslationDao.Properties.Name.name));
                sportTranslation.setId(sport.optLong(SportTranslationDao.Properties.Id.name));
                sportTranslation.setLocale(sport.getText(SportTranslationDao.Properties.Locale.name));
                sportTranslation.setSportId(sport.optLong(SportTranslationDao.Properties.SportId.name));

                try {
                    sportTranslation.setSport(TrickRepository.getSport(sportTranslation.getSportId()));
                } catch (RidersException e) {
                    e.printStackTrace();
                    continue;
                }

                sportTranslations.add(sportTranslation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sportTranslations;
    }

    @Override
    public String perform() {
        // Sports come in ascending Seq order, and that order becomes the order of the response
        // array.
        final List<Sport> sports = AppComponent.getComponent().getDaoSession().getSportDao().queryBuilder().orderAsc(SportDao.Properties.Seq).list();
        final JsonArrayWrapper result = new JsonArrayWrapper();

        for (final Sport sport : sports) {
            final JSONObject sportJson = new JsonObjectWrapper();
            final SportTranslation sportTranslation;

            // A sport whose translation lookup or JSON write fails is logged and left out; the
            // others are still sent.
            try {
                sportTranslation = TrickRepository.getSportTranslation(sport.getId(), appLanguage);
                sportJson.put(SportTranslationDao.Properties.Name.name, sportTranslation.getDescription());
                sportJson.put(SportTranslationDao.Properties.SportId.name, sportTranslation.getSportId());
                sportJson.put(SportTranslationDao.Properties.Locale.name, sportTranslation.getLocale());
                sportJson.put(SportTranslationDao.Properties.Id.name, sportTranslation.getId());
                result.put(sportJson);
            } catch (JSONException | RidersException e) {
                e.printStackTrace();
            }
        }

        setResponse(result.toString());
        // The status is OK_STATUS even when every sport was skipped, in which case the response is
        // an empty array.
        return "OK_STATUS";
    }
}
