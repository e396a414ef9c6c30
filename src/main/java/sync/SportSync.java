/*
 * Applies a server sync response to the local sport tables. It checks the status-and-body
 * envelope, deletes the sports listed as removed along with their translations, then inserts or
 * updates each sport in the object list, including its featured and active flags, and upserts its
 * translations per language. Writes go through DAOs from the shared DAO session without a
 * transaction. The method returns true only after the whole body is processed.
 */
package sync;

import android.util.Log;

import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;
import app.prefs.AppComponent;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.SportTranslationDao;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SportSync {

    /**
     * A non-200 status or a JSONException returns false. Rows already written before a parse
     * failure remain, and other runtime exceptions reach the caller.
     */
    public static boolean syncSports(String jsonString) {
        AbstractDao sportDao = AppComponent.getComponent().getDaoSession().getSportDao();
        AbstractDao translationDao = AppComponent.getComponent().getDaoSession().getSportTranslationDao();
        try {
            JsonObjectWrapper wrapper = new JsonObjectWrapper(jsonString);
            int responseStatus = wrapper.getInt("RESPONSE_STATUS");
            String body = wrapper.getText("RESPONSE_TEXT");
            if(responseStatus != 200) {
                return false;
            }

            JsonObjectWrapper json = new JsonObjectWrapper( body );
            JSONArray array = json.getJSONArray("deleted_objects");

            // For each deleted id, the sport's translations are deleted first and then the sport
            // row by key. Ids with no local rows delete nothing.
            for(int i=0;i<array.length();i++) {
                List<SportTranslation> translations = translationDao.queryBuilder()
                        .where(SportTranslationDao.Properties.SportId.eq(array.getLong(i))).list();
                if(translations != null) {
                    for(SportTranslation translation : translations ) {
                        translationDao.delete(translation);
                    }
                }

                sportDao.deleteByKey(array.getLong(i));
            }

            boolean isDebug = RidersApplication.getInstance().isDebug();
            JsonArrayWrapper objList = json.getJSONArray("object_list");

            for(int i=0;i<objList.length();i++) {
                JsonObjectWrapper wrapperCat = objList.getJSONObject(i);
                if(isDebug) {
                    Log.i("RIDERS_UPDATE", "Sport: "+(i+1)+"/"+ objList.length());
                    Log.i("RIDERS_UPDATE", wrapperCat.toString());
                }

                // show_in_catalogue is read as text and parsed with Boolean.valueOf, so only a
                // case-insensitive "true" makes the sport featured. Any other text, including "1",
                // gives false.
                boolean isFeatured = Boolean.valueOf(wrapperCat.getText("show_in_catalogue"));
                boolean isNew = false;

                // The server id is the primary key. A null load result means the sport is new and
                // is built with that id.
                Sport cat = (Sport) sportDao.load(wrapperCat.getLong("id"));
                if(cat == null) {
                    isNew = true;
                }

                if(isNew) {
                    cat = new Sport(wrapperCat.getLong("id"));
                }

                // seq is stored as the icon id and is_real as the active flag. All four fields are
                // overwritten for both new and existing sports.
                cat.setIconId(wrapperCat.getLong("seq"));
                cat.setName(wrapperCat.getText("slug"));
                cat.setFeatured(isFeatured);
                cat.setActive(wrapperCat.getBoolean("is_real"));

                // A new sport is inserted; an existing one is written back with the new values.
                if(isNew) {
                    sportDao.insert(cat);
                } else {
                    sportDao.update(cat);
                }

                JsonArrayWrapper trans = wrapperCat.getJSONArray("translations");

                for(int j=0;j<trans.length();j++) {
                    JsonObjectWrapper transWrapper = trans.getJSONObject(j);
                    String locale = transWrapper.getText("language");

                    // A translation is matched by sport id plus language. unique() allows at most
                    // one stored row per pair.
                    SportTranslation translation = (SportTranslation) translationDao.queryBuilder()
                            .where(SportTranslationDao.Properties.SportId.eq(cat.getId()))
                            .where(SportTranslationDao.Properties.Locale.eq(locale))
                            .unique();

                    isNew = (translation == null);

                    if(isNew) {
                        translation = new SportTranslation();
                    }
                    translation.setSportId(cat.getId());
                    // Here the title goes into the description and the header into the name, with
                    // an empty string as the header fallback. As a result, the debug lines below
                    // print the title through getDescription.
                    translation.setDescription(transWrapper.getText("title"));
                    translation.setLocale(locale);
                    translation.setName(transWrapper.getTextOr("header", ""));

                    if(isNew) {
                        translationDao.insert(translation);
                        if(isDebug) {
                            Log.i("RIDERS_UPDATE", "Add new: " + translation.getDescription());
                        }
                    } else {
                        translationDao.update(translation);
                        if(isDebug) {
                            Log.i("RIDERS_UPDATE", "Update translation: " + translation.getDescription());
                        }
                    }
                }

            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
