/*
 * Applies a server sync response to the local trick tables and then refreshes the derived counts.
 * syncTricks checks the envelope and deletes the listed tricks through deleteTrick. It then
 * upserts each trick, rebuilds sub-trick rows for group tricks and upserts translations per
 * language, reporting deletions and translations to SyncTracker between its begin and end calls. A
 * second pass stamps each group's id on its member tricks, and updateCategoryCounts then
 * recomputes category and sport totals. The trick and sub-trick DAOs are taken once from the
 * shared session at construction, and no transaction wraps the writes.
 */
package sync;

import androidx.collection.LongSparseArray;

import app.databinding.font.Category;
import app.databinding.font.Sport;
import app.databinding.font.SubTrick;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.prefs.AppComponent;
import app.prefs.DebugLog;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.SubTrickDao;
import com.obretia.ride_allinone.model.TrickDao;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrickSync {

    private final TrickDao trickDao;
    private final SubTrickDao subTrickDao;

    public TrickSync() {

        trickDao = AppComponent.getComponent().getDaoSession().getTrickDao();
        subTrickDao = AppComponent.getComponent().getDaoSession().getSubTrickDao();
    }

    /**
     * Category trick count is set to its count of non-group tricks and sport position to the sum
     * over its categories; for example, categories with 3 and 5 tricks give the sport 8.
     */
    private static void updateCategoryCounts() {
        // Runs after every successful sync and rewrites each category's count and each sport's
        // position, whether or not they changed.
        List<Sport> categoryList = AppComponent.getComponent().getDaoSession().getSportDao().loadAll();

        for(Sport sport : categoryList) {
            List<Category> catList = sport.getCategories();

            int totalSportTricks = 0;

            for(Category cat : catList) {
                // Tricks flagged IsGroup are left out of the count.
                List<Trick> trickList = AppComponent.getComponent().getDaoSession().getTrickDao()
                        .queryBuilder()
                        .where ( TrickDao.Properties.CategoryId.eq(cat.getId()) )
                        .where(TrickDao.Properties.IsGroup.eq(false))
                        .list();

                int n = trickList.size();
                cat.setTrickCount(n);
                AppComponent.getComponent().getDaoSession().getCategoryDao().update(cat);
                totalSportTricks+=n;
            }

            sport.setPosition(totalSportTricks);
            AppComponent.getComponent().getDaoSession().getSportDao().update(sport);
        }
    }

    /**
     * Removes a trick and its dependent rows. An id with no local trick deletes nothing, including
     * its sub-trick rows.
     */
    private void deleteTrick( long id) {
        Trick pojo = trickDao.load(id);

        if(pojo != null) {
            // Sub-tricks reached through the trick's relation go first, and then its translations
            // are deleted by key.
            List<SubTrick> subTricks = pojo.getSubTricks();
            for(SubTrick subTrick : subTricks) {
                subTrickDao.delete(subTrick);
            }

            List<TrickTranslation> translations = pojo.getTranslations();
            for(TrickTranslation t : translations) {
                AppComponent.getComponent().getDaoSession().getTrickTranslationDao().deleteByKey(t.getId());
            }

            // Sub-tricks whose own Id equals the trick id are also removed before the trick row
            // itself.
            List<SubTrick> list = subTrickDao
                    .queryBuilder()
                    .where(SubTrickDao.Properties.Id.eq(id))
                    .list();

            if(list != null) {
                for(SubTrick st : list) {
                    subTrickDao.delete(st);
                }
            }

            trickDao.deleteByKey(id);
        }
    }

    /**
     * Returns false on a null argument, a non-200 status or a JSONException; rideKey is only
     * checked for null. Rows written before a failure stay, and other runtime exceptions reach the
     * caller.
     */
    public boolean syncTricks( String rideKey, String jsonString ) {
        if(rideKey == null)
            return false;

        if(jsonString == null)
            return false;

        // Group trick id -> ids of its member tricks
        LongSparseArray<long[]> groupTrickMap = new LongSparseArray<>();

        try {
            JsonObjectWrapper wrapper = new JsonObjectWrapper(jsonString);
            int responseStatus = wrapper.getInt("RESPONSE_STATUS");
            String body = wrapper.getText("RESPONSE_TEXT");
            if(responseStatus != 200) {
                return false;
            }

            JsonObjectWrapper json = new JsonObjectWrapper(body);
            JSONArray array = json.getJSONArray("deleted_objects");

            // SyncTracker is begun before the first deletion and ended only after every trick is
            // processed, so one run's deletions and translations fall between the two calls. A
            // JSONException skips the end call.
            SyncTracker.getInstance().begin();

            for(int i=0;i<array.length();i++) {
                long id = array.getLong ( i );
                deleteTrick(id);
                SyncTracker.getInstance().trackDeletion(id);
            }

            JsonArrayWrapper objList = json.getJSONArray("object_list");

            RidersApplication.getInstance().isDebug();

            for(int i=0;i<objList.length();i++) {

                JsonObjectWrapper trick = objList.getJSONObject(i);

                DebugLog.logDebug("RIDERS_UPDATE", "Trick: "+(i+1)+"/"+objList.length());
                DebugLog.logDebug("RIDERS_UPDATE", trick.toString());

                long id = trick.getLong("id");

                boolean isNew = false;
                // The server id is the primary key. A null load result means a new Trick is built
                // with that id.
                Trick pojo = trickDao.load(id);
                if(pojo == null) {
                    isNew = true;
                }

                if(isNew) {
                    pojo = new Trick(id);
                }

                // Server fields are mapped as given: slug into the image URL, difficulty into
                // name, reply_count into minimum level and seq into icon id. The optional is_group
                // and is_group_member flags are read with optBoolean into premium and completed.
                pojo.setImageUrl(trick.getText("slug"));
                pojo.setCategoryId(trick.getLong("category_id"));
                pojo.setName(trick.getText( "difficulty" ));
                pojo.setMinLevel(trick.getLong("reply_count"));
                pojo.setPremium(trick.optBoolean("is_group"));
                pojo.setIconId(trick.getLong("seq"));
                pojo.setCompleted(trick.optBoolean("is_group_member"));

                // For a group trick, its sub-trick rows are deleted and rebuilt from group_tricks,
                // so the stored list follows the server on each sync. A missing or empty array
                // leaves the group with no rows and adds no map entry.
                if(pojo.getPremium()) {

                    List<SubTrick> list = subTrickDao.queryBuilder()
                            .where(SubTrickDao.Properties.HubId.eq(pojo.getId()))
                            .list();
                    if (list != null) {
                        for (SubTrick st : list) {
                            subTrickDao.delete(st);
                        }
                    }

                    JSONArray array1 = trick.optJSONArray("group_tricks");
                    if(array1 != null && array1.length() > 0) {
                        long[] trickIdList = new long[array1.length()];
                        for (int j=0;j<array1.length();j++) {
                            trickIdList[j] = (array1.getLong(j));

                            // Each sub-trick takes its position j, the member id and the group id.
                            // For example, members [3, 4] of group 10 give (0, 3, 10) and (1, 4,
                            // 10).
                            SubTrick subTrick = new SubTrick((long)j, trickIdList[j], pojo.getId());
                            subTrickDao.insert(subTrick);
                        }

                        // Members are kept for the second pass because they may come later in
                        // object_list and not be stored yet.
                        groupTrickMap.put ( pojo.getId(), trickIdList );
                    }
                }

                if(isNew) {
                    trickDao.insert(pojo);
                } else {
                    trickDao.update(pojo);
                }

                // Called after the trick row is written, this clears the sub-tricks loaded on it.
                pojo.clearSubTricks();

                JsonArrayWrapper trans = trick.getJSONArray("translations");
                for(int j=0;j<trans.length();j++) {

                    JsonObjectWrapper transWrapper = trans.getJSONObject(j);

                    String locale = transWrapper.getText("language");

                    // A translation is matched by trick id plus language. unique() allows at most
                    // one stored row per pair.
                    TrickTranslation translation = (TrickTranslation) AppComponent.getComponent().getDaoSession().getTrickTranslationDao().queryBuilder()
                            .where(TrickTranslationDao.Properties.TrickId.eq(pojo.getId()))
                            .where(TrickTranslationDao.Properties.Locale.eq(locale))
                            .unique();

                    isNew = translation == null;
                    if(isNew) {
                        translation = new TrickTranslation();
                    }

                    translation.setTrickId(pojo.getId());
                    // The title is held in name and the language code in locale (LOCALE column).
                    translation.setName(transWrapper.getText("title"));
                    translation.setLocale(locale);
                    // web_url fills the description and description fills the summary, each with
                    // an empty string as the fallback.
                    translation.setDescription(transWrapper.getTextOr("web_url", ""));
                    translation.setSummary(transWrapper.getTextOr("description", ""));

                    if(isNew) {
                        AppComponent.getComponent().getDaoSession().getTrickTranslationDao().insert(translation);
                        DebugLog.logDebug("RIDERS_UPDATE", "Add new: " + translation.getName());
                    } else {
                        AppComponent.getComponent().getDaoSession().getTrickTranslationDao().update(translation);
                        DebugLog.logDebug("RIDERS_UPDATE", "Update translation: " + translation.getName());
                    }

                    // The second argument is true only for the first translation in each trick's
                    // list.
                    SyncTracker.getInstance().trackTranslation(translation, j==0);
                }

            }

            SyncTracker.getInstance().end();

            // Store the group trick id on each of its member tricks
            int n = groupTrickMap.size();
            // Runs after the whole list is written, so members synced in this run can be loaded;
            // member ids with no local trick are skipped. With the map 10 -> [3, 4], tricks 3 and
            // 4 each get max level 10.
            for(int i=0;i<n;i++) {
                long trickId = groupTrickMap.keyAt ( i );
                long[] trickList = groupTrickMap.valueAt ( i );

                for(long hubId : trickList) {
                    Trick trick = trickDao.load ( hubId );
                    if(trick != null) {
                        trick.setMaxLevel(trickId);
                        trickDao.update(trick);
                    }
                }
            }

            // Counts are recomputed last, so they reflect this run's deletions and inserts.
            updateCategoryCounts();

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
