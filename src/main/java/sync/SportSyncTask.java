package sync;

import api.ApiTask;
import api.RequestHandler;
import app.prefs.AppComponent;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.SportDao;
import com.obretia.ride_allinone.model.SportTranslationDao;
import data.TrickRepository;
import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportSyncTask extends ApiTask {
    private final String appLanguage;

    /**
     * Reads appLanguage from the request JSON; if it is missing or unparsable, English is used.
     */
    public SportSyncTask(final String json, final RequestHandler requestHandler) {
        super(json, requestHandler);

        String appLanguage = null;

        try {
            appLanguage = new JsonObjectWrapper(json).getRequiredString("appLanguage");
        } catch (JSONException e) {
            e.printStackTrace();
            appLanguage = "en";
        }

        this.appLanguage = appLanguage;
    }

    /**
     * Builds translations from a JSON array. An entry that fails to parse, or whose sport lookup
     * throws, is left out, so the result can be shorter than the input.
     */
    public static List<SportTranslation> parseSports(final JsonArrayWrapper sports) {
        final List<SportTranslation> sportTranslations = new ArrayList<>(sports.length());

        for (int i = 0; i < sports.length(); i++) {
            try {
                final JsonObjectWrapper sport = sports.getJSONObject(i);
                final SportTranslation sportTranslation = new SportTranslation();
                sportTranslation.setDescription(sport.getStringValue(SportTranslationDao.Properties.Name.c));
                // Absent numeric fields come back as zero from optLong instead of failing the
                // entry.
                sportTranslation.setId(sport.optLong(SportTranslationDao.Properties.Id.c));
                sportTranslation.setLocale(sport.getStringValue(SportTranslationDao.Properties.Locale.c));
                sportTranslation.setSportId(sport.optLong(SportTranslationDao.Properties.SportId.c));

                try {
                    sportTranslation.setSport(TrickRepository.findSport(sportTranslation.getSportId()));
                } catch (RidersException e) {
                    e.printStackTrace();
                    // A translation whose sport cannot be found is dropped rather than added
                    // without one.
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
    public String execute() {
        final List<Sport> sports = AppComponent.getComponent().getDaoSession().getSportDao().B().k(SportDao.Properties.Seq).j();
        final JsonArrayWrapper result = new JsonArrayWrapper();

        for (final Sport sport : sports) {
            final JSONObject sportJson = new JsonObjectWrapper();
            final SportTranslation sportTranslation;

            try {
                sportTranslation = TrickRepository.findTranslation(sport.getId(), appLanguage);
                sportJson.put(SportTranslationDao.Properties.Name.c, sportTranslation.getDescription());
                sportJson.put(SportTranslationDao.Properties.SportId.c, sportTranslation.getSportId());
                sportJson.put(SportTranslationDao.Properties.Locale.c, sportTranslation.getLocale());
                sportJson.put(SportTranslationDao.Properties.Id.c, sportTranslation.getId());
                result.put(sportJson);
            } catch (JSONException | RidersException e) {
                e.printStackTrace();
            }
        }

        setResult(result.toString());
        return "OK_STATUS";
    }
}
