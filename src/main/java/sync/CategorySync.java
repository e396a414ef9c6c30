/*
 * Applies a server sync response to the local category tables. It unwraps a status-and-body
 * envelope, deletes the categories listed as removed together with their translations, then
 * inserts or updates each category in the object list and upserts its translations per language.
 * Both DAOs come from the shared application DAO session and are used without a transaction, so
 * each delete, insert or update is written as soon as it runs. The method returns true only when
 * the whole body is processed, and false on a non-200 status or any JSONException.
 */
package sync;

import android.util.Log;

import app.databinding.font.Category;
import app.databinding.font.CategoryTranslation;
import app.prefs.AppComponent;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.CategoryTranslationDao;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategorySync {

    /**
     * Rows written before a JSONException stay in the database, so a failed call can leave a
     * partly applied sync. Other runtime exceptions are not caught and reach the caller.
     */
    public static boolean syncCategories ( String jsonString ) {
        AbstractDao categoryDao = AppComponent.getComponent().getDaoSession().getCategoryDao();
        AbstractDao translationDao = AppComponent.getComponent().getDaoSession().getCategoryTranslationDao();
        try {
            JsonObjectWrapper wrapper = new JsonObjectWrapper(jsonString);
            int responseStatus = wrapper.getInt("RESPONSE_STATUS");
            String body = wrapper.getText("RESPONSE_TEXT");
            // The status is checked before the body is parsed, so a non-200 response changes no
            // rows even if its body would not parse.
            if(responseStatus != 200) {
                return false;
            }

            JsonObjectWrapper json = new JsonObjectWrapper(body);
            JSONArray array = json.getJSONArray("deleted_objects");

            for(int i=0;i<array.length();i++) {
                // Translations are removed by category id before the category key itself, so none
                // are left pointing at a deleted category. An id with no local rows deletes
                // nothing.
                List<CategoryTranslation> translations = translationDao.queryBuilder()
                        .where(CategoryTranslationDao.Properties.CatId.eq(array.getLong(i))).list();
                if(translations != null) {
                    for(CategoryTranslation translation : translations) {
                        translationDao.delete(translation);
                    }
                }

                categoryDao.deleteByKey(array.getLong(i));
            }

            JsonArrayWrapper objList = json.getJSONArray("object_list");

            boolean isDebug = RidersApplication.getInstance().isDebug();

            for(int i=0;i<objList.length();i++) {
                JsonObjectWrapper wrapperCat = objList.getJSONObject(i);
                if(isDebug) {
                    Log.i("RIDERS_UPDATE", "Category: "+(i+1)+"/"+ objList.length());
                    Log.i("RIDERS_UPDATE", wrapperCat.toString());
                }

                boolean isNew = false;
                // The server id is used as the primary key, so load chooses between insert and
                // update. A missing row gives null, and a fresh Category is then built with that
                // id.
                Category cat = (Category) categoryDao.load(wrapperCat.getLong("id"));
                if(cat == null) {
                    isNew = true;
                }

                if(isNew) {
                    cat = new Category(wrapperCat.getLong("id"));
                }

                // Every field is overwritten from the server object on both paths. The slug goes
                // into name, discipline_id links the category to its sport, and seq is stored as
                // given.
                cat.setName(wrapperCat.getText("slug"));
                cat.setSportId(wrapperCat.getLong("discipline_id"));
                cat.setSeq(wrapperCat.getLong("seq"));

                // A new category is inserted; an existing one is written back with the new values.
                if(isNew) {
                    categoryDao.insert(cat);
                } else {
                    // Unlike the other log lines, this one is written whether or not debug mode is
                    // on.
                    Log.i("RIDERS_UPDATE", "Update cat: "+cat.getName());
                    categoryDao.update(cat);
                }

                JsonArrayWrapper trans = wrapperCat.getJSONArray( "translations");

                for(int j=0;j<trans.length();j++) {
                    JsonObjectWrapper transWrapper = trans.getJSONObject(j);
                    String locale = transWrapper.getText( "language" );

                    // A translation is matched by category id plus language. unique() expects at
                    // most one such row, so two stored rows for the same pair would make the query
                    // fail rather than pick one.
                    CategoryTranslation translation = (CategoryTranslation) translationDao.queryBuilder()
                            .where(CategoryTranslationDao.Properties.CatId.eq(cat.getId()))
                            .where(CategoryTranslationDao.Properties.Locale.eq(locale))
                            .unique();

                    // isNew is reused from the category step and is reset here for each
                    // translation.
                    isNew = (translation == null);
                    if(isNew) {
                        translation = new CategoryTranslation();
                    }

                    translation.setCategoryId(cat.getId());
                    translation.setName(transWrapper.getText("title"));
                    translation.setLocale(locale);
                    // The header value fills the description, with an empty string passed as the
                    // fallback.
                    translation.setDescription(transWrapper.getTextOr("header", ""));

                    // A new translation is inserted here; the existing one is updated.
                    if(isNew) {
                        translationDao.insert(translation);
                        if(isDebug) {
                            Log.i("RIDERS_UPDATE", "Add new: " + translation.getName());
                        }
                    } else {
                        translationDao.update(translation);
                        if(isDebug) {
                            Log.i("RIDERS_UPDATE", "Update translation: " + translation.getName());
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
