/*
 * Answers trick queries from the local database with a JSON array of category groups, and parses
 * such arrays back. perform reads the category or sport id, keyword, hub id and skip flag from the
 * payload, picks the categories, queries their tricks with filters, and either sends them in
 * category order or, for a keyword, ranks them through SyncTracker first. sendTricks groups
 * consecutive tricks of one category into CATEGORY/TRICKS objects using categoryToJson and
 * trickToJson; parseCategoryTricks, jsonToCategory and jsonToTrick read the same keys back.
 */
package sync;

import requests.RequestHandler;
import requests.Task2;
import app.prefs.AppComponent;
import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.TrickDao;
import app.databinding.font.Category;
import app.databinding.font.Trick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.greendao.query.QueryBuilder;

public class TrickSyncTask extends Task2 {
    public TrickSyncTask(final String json, RequestHandler requestHandler) {
        super(json, requestHandler);
    }

    /**
     * Category fields are written under the keys of their DAO properties (trick count under Count,
     * name under Slug, and so on); jsonToCategory reads the same pairing back, so the two must
     * change together.
     */
    private JsonObjectWrapper categoryToJson(final Category category) {
        final JsonObjectWrapper json = new JsonObjectWrapper();
        try {
            json.put(CategoryDao.Properties.Count.name, category.getTrickCount());
            json.put(CategoryDao.Properties.Id.name, category.getId());
            json.put(CategoryDao.Properties.Seq.name, category.getSeq());
            json.put(CategoryDao.Properties.Slug.name, category.getName());
            json.put(CategoryDao.Properties.SportId.name, category.getSportId());
        } catch (JSONException e) {
            // A failed put is only logged; the object comes back with the fields written before
            // it.
            e.printStackTrace();
        }
        return json;
    }

    // Groups consecutive tricks of the same category into CATEGORY/TRICKS entries
    private void sendTricks(final List<Trick> tricks) throws JSONException {
        final JSONArray result = new JsonArrayWrapper();

        // An empty list skips grouping and sends an empty array.
        if (!tricks.isEmpty()) {
            Trick current = null;
            JSONObject categories = new JsonObjectWrapper();
            JSONArray categoryTricks = new JsonArrayWrapper();
            for (final Trick trick : tricks) {
                // Only adjacent tricks are grouped, so categories A, A, B, A yield three groups: A
                // with two tricks, then B, then A again.
                if (current != null && current.getCategoryId() != trick.getCategoryId()) {
                    categories.put("CATEGORY", categoryToJson(current.getCategory()));
                    categories.put("TRICKS", categoryTricks);
                    result.put(categories);
                    categoryTricks = new JsonArrayWrapper();
                    categories = new JsonObjectWrapper();
                }

                categoryTricks.put(trickToJson(trick));
                current = trick;
            }

            // The last group is still open after the loop and must be flushed here; current is
            // non-null because the list is not empty.
            categories.put("CATEGORY", categoryToJson(current.getCategory()));
            categories.put("TRICKS", categoryTricks);
            result.put(categories);
        }

        setResponse(result.toString());
    }

    /**
     * Reverse of categoryToJson; keys that are absent give the opt defaults.
     */
    public static Category jsonToCategory(final JsonObjectWrapper json) {
        final Category category = new Category();
        category.setTrickCount(json.optInt(CategoryDao.Properties.Count.name));
        category.setId(json.optLong(CategoryDao.Properties.Id.name));
        category.setSeq(json.optLong(CategoryDao.Properties.Seq.name));
        category.setName(json.optNullableString(CategoryDao.Properties.Slug.name));
        category.setSportId(json.optLong(CategoryDao.Properties.SportId.name));
        return category;
    }

    /**
     * Rebuilds the category-to-tricks mapping from a sendTricks array, and the LinkedHashMap keeps
     * the array order. A JSONException stops parsing and returns the groups read so far rather
     * than throwing it.
     */
    public static Map<Category, List<Trick>> parseCategoryTricks(final String categoryTricks) {
        final Map<Category, List<Trick>> result = new LinkedHashMap<>();

        try {
            final JsonArrayWrapper categories = new JsonArrayWrapper(categoryTricks);
            for (int i = 0; i < categories.length(); i++) {
                final JsonObjectWrapper object = categories.getJSONObject(i);
                final JsonArrayWrapper tricks = object.getJSONArray("TRICKS");
                final List<Trick> trickList = new ArrayList<>(tricks.length());

                for (int j = 0; j < tricks.length(); j++) {
                    trickList.add(jsonToTrick(tricks.getJSONObject(j)));
                }

                result.put(jsonToCategory(object.getJSONObject("CATEGORY")), trickList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Key pairing mirrors trickToJson: the Difficulty key carries the name and the Slug key the
     * image URL, so both methods must change together.
     */
    public static Trick jsonToTrick(final JsonObjectWrapper json) {
        final Trick trick = new Trick();
        trick.setCategoryId(json.optInt(TrickDao.Properties.CategoryId.name));
        trick.setName(json.optNullableString(TrickDao.Properties.Difficulty.name));
        trick.setId(json.optLong(TrickDao.Properties.Id.name));
        trick.setImageUrl(json.optNullableString(TrickDao.Properties.Slug.name));
        return trick;
    }

    public static JsonObjectWrapper trickToJson(final Trick trick) {
        final JsonObjectWrapper jsonObject = new JsonObjectWrapper();
        try {
            jsonObject.put(TrickDao.Properties.CategoryId.name, trick.getCategoryId());
            jsonObject.put(TrickDao.Properties.Difficulty.name, trick.getName());
            jsonObject.put(TrickDao.Properties.Id.name, trick.getId());
            jsonObject.put(TrickDao.Properties.Slug.name, trick.getImageUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String perform() {
        try {
            // Payload keys are KEYWORD, discipline_id, category_id, HUB_ID and FORCE_SKIP_HUBS;
            // the code below treats an id of 0 as not given.
            final JSONObject keywordAndDiscipline = new JsonObjectWrapper(getPayload());
            final String keyword = keywordAndDiscipline.optString("KEYWORD");
            final long disciplineId = keywordAndDiscipline.optLong("discipline_id");
            final long categoryId = keywordAndDiscipline.optLong("category_id");
            final long hubId = keywordAndDiscipline.optLong("HUB_ID");
            final boolean forceSkipHubs = keywordAndDiscipline.optBoolean("FORCE_SKIP_HUBS");

            // At least one of discipline_id and category_id must be set; otherwise the task
            // answers with the bad-parameter status and sets no response.
            if (keyword != null && (disciplineId != 0 || categoryId != 0)) {
                List<Category> categories;

                // category_id wins over discipline_id; an id with no stored category leaves the
                // list empty, which ends in an empty array response.
                if (categoryId != 0) {
                    categories = new ArrayList<>(1);
                    final Category loaded = AppComponent.getComponent().getDaoSession().getCategoryDao().load(categoryId);
                    if (loaded != null) {
                        categories.add(loaded);
                    }
                } else {
                    categories = AppComponent.getComponent().getDaoSession().getCategoryDao().queryBuilder().where(CategoryDao.Properties.SportId.eq(disciplineId)).orderAsc(CategoryDao.Properties.Seq, CategoryDao.Properties.Slug).list();
                }

                final Set<Long> trickIds = new HashSet<>();
                final List<Trick> tricks = new ArrayList<>();

                for (final Category category : categories) {
                    final QueryBuilder<Trick> trickQuery = AppComponent.getComponent().getDaoSession().getTrickDao().queryBuilder().where(TrickDao.Properties.CategoryId.eq(category.getId())).orderAsc(TrickDao.Properties.Seq, TrickDao.Properties.Slug);

                    // A hub id limits results to that group's tricks; with no keyword, a whole
                    // sport hides group tricks while a single category hides subtricks; with a
                    // keyword, FORCE_SKIP_HUBS hides group tricks.
                    if (hubId != 0) {
                        trickQuery.where(TrickDao.Properties.GroupId.eq(hubId));
                    } else if (keyword.isEmpty()) {
                        if (categoryId == 0) {
                            trickQuery.where(TrickDao.Properties.IsGroup.eq(false));
                        } else {
                            trickQuery.where(TrickDao.Properties.IsSubtrick.eq(false));
                        }
                    } else if (forceSkipHubs) {
                        trickQuery.where(TrickDao.Properties.IsGroup.eq(false));
                    }

                    final List<Trick> categoryTricks = trickQuery.list();

                    // Without a keyword, tricks are kept in category order and then Seq/Slug
                    // order; with one, only ids are collected, and the set drops any repeats
                    // before ranking.
                    if (keyword.isEmpty()) {
                        tricks.addAll(categoryTricks);
                    } else {
                        for (final Trick trick : categoryTricks) {
                            trickIds.add(trick.getId());
                        }
                    }
                }

                if (keyword.isEmpty()) {
                    sendTricks(tricks);
                    return "OK_STATUS";
                }

                // rank maps trick ids to ranks for the keyword; its entries are read in the map's
                // own iteration order.
                final TreeMap<Long, Integer> result = SyncTracker.getInstance().rank(trickIds, keyword);

                // -1 marks that no entry has been read yet, so the first entry never triggers a
                // flush.
                int currentRank = -1;

                final TreeMap<Long, Long> rankCategoryMap = new ComparatorTreeMap<>(java.util.Comparator.naturalOrder());

                // Tricks sharing a rank are collected, then prepended in the map's order whenever the rank changes
                for (final Map.Entry<Long, Integer> entry : result.entrySet()) {
                    // Example: entries id 1 rank 2, id 3 rank 2, id 5 rank 1, with the buffer in
                    // natural id order; at id 5 the buffer {1, 3} is prepended, giving [3, 1], and
                    // the final flush makes it [5, 3, 1].
                    if (currentRank != -1 && entry.getValue() != currentRank) {
                        for (final Map.Entry<Long, Long> e : rankCategoryMap.entrySet()) {
                            tricks.add(0, AppComponent.getComponent().getDaoSession().getTrickDao().load(e.getKey()));
                        }
                        rankCategoryMap.clear();
                    }

                    rankCategoryMap.put(entry.getKey(), AppComponent.getComponent().getDaoSession().getTrickDao().load(entry.getKey()).getCategoryId());
                    currentRank = entry.getValue();
                }

                // The last rank group is still buffered after the loop and is flushed here.
                for (final Map.Entry<Long, Long> e : rankCategoryMap.entrySet()) {
                    tricks.add(0, AppComponent.getComponent().getDaoSession().getTrickDao().load(e.getKey()));
                }

                // Ranked tricks from one category that are not adjacent in the list become
                // separate groups in the response.
                sendTricks(tricks);
                return "OK_STATUS";
            } else {
                return "Error: bad parameter";
            }
        } catch (JSONException e) {
            // A JSON error is returned as the status text in place of OK_STATUS.
            return e.getLocalizedMessage();
        }
    }
}
