package sync;

import api.ApiTask;
import api.RequestHandler;
import app.prefs.AppComponent;
import com.google.common.collect.s_2;
import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.TrickDao;
import data.ComparatorTreeMap;
import data.SyncTracker;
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

public class TrickSyncTask extends ApiTask {
    public TrickSyncTask(final String json, RequestHandler requestHandler) {
        super(json, requestHandler);
    }

    /**
     * Category fields are written under keys that do not match their meaning (sort order under
     * Count, name under Slug, and so on); jsonToCategory reads the same pairing back, so the two
     * must change together.
     */
    private JsonObjectWrapper categoryToJson(final Category category) {
        final JsonObjectWrapper json = new JsonObjectWrapper();
        try {
            json.put(CategoryDao.Properties.Count.c, category.getSortOrder());
            json.put(CategoryDao.Properties.Id.c, category.getId());
            json.put(CategoryDao.Properties.Seq.c, category.getParentId());
            json.put(CategoryDao.Properties.Slug.c, category.getName());
            json.put(CategoryDao.Properties.SportId.c, category.getPosition());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // Groups consecutive tricks of the same category into CATEGORY/TRICKS entries
    private void sendTricks(final List<Trick> tricks) throws JSONException {
        final JSONArray result = new JsonArrayWrapper();

        if (!tricks.isEmpty()) {
            Trick current = null;
            JSONObject categories = new JsonObjectWrapper();
            JSONArray categoryTricks = new JsonArrayWrapper();
            for (final Trick trick : tricks) {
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

            // Flushes the last group, which the loop never closes; current is non-null here
            // because the list is not empty.
            categories.put("CATEGORY", categoryToJson(current.getCategory()));
            categories.put("TRICKS", categoryTricks);
            result.put(categories);
        }

        setResult(result.toString());
    }

    /**
     * Mirror of categoryToJson: every key maps back to the field it was written from.
     */
    public static Category jsonToCategory(final JsonObjectWrapper json) {
        final Category category = new Category();
        category.setSortOrder(json.optInt(CategoryDao.Properties.Count.c));
        category.setId(json.optLong(CategoryDao.Properties.Id.c));
        category.setParentId(json.optLong(CategoryDao.Properties.Seq.c));
        category.setName(json.getStringValue(CategoryDao.Properties.Slug.c));
        category.setPosition(json.optLong(CategoryDao.Properties.SportId.c));
        return category;
    }

    /**
     * Inverse of the sendTricks output. The linked map keeps the array order. A parse error stops
     * the loop and returns the categories read so far.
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
     * Mirror of trickToJson: the name sits under Difficulty and the image URL under Slug.
     */
    public static Trick jsonToTrick(final JsonObjectWrapper json) {
        final Trick trick = new Trick();
        trick.setCategoryId(json.optInt(TrickDao.Properties.CategoryId.c));
        trick.setName(json.getStringValue(TrickDao.Properties.Difficulty.c));
        trick.setId(json.optLong(TrickDao.Properties.Id.c));
        trick.setImageUrl(json.getStringValue(TrickDao.Properties.Slug.c));
        return trick;
    }

    public static JsonObjectWrapper trickToJson(final Trick trick) {
        final JsonObjectWrapper jsonObject = new JsonObjectWrapper();
        try {
            jsonObject.put(TrickDao.Properties.CategoryId.c, trick.getCategoryId());
            jsonObject.put(TrickDao.Properties.Difficulty.c, trick.getName());
            jsonObject.put(TrickDao.Properties.Id.c, trick.getId());
            jsonObject.put(TrickDao.Properties.Slug.c, trick.getImageUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String execute() {
        try {
            final JSONObject keywordAndDiscipline = new JsonObjectWrapper(getJson());
            final String keyword = keywordAndDiscipline.optString("KEYWORD");
            final long disciplineId = keywordAndDiscipline.optLong("discipline_id");
            final long categoryId = keywordAndDiscipline.optLong("category_id");
            final long hubId = keywordAndDiscipline.optLong("HUB_ID");
            final boolean forceSkipHubs = keywordAndDiscipline.optBoolean("FORCE_SKIP_HUBS");

            if (keyword != null && (disciplineId != 0 || categoryId != 0)) {
                List<Category> categories;

                if (categoryId != 0) {
                    categories = new ArrayList<>(1);
                    categories.add(AppComponent.getComponent().getDaoSession().getCategoryDao().s(categoryId));
                } else {
                    categories = AppComponent.getComponent().getDaoSession().getCategoryDao().B().n(CategoryDao.Properties.SportId.a(disciplineId)).k(CategoryDao.Properties.Seq, CategoryDao.Properties.Slug).j();
                }

                final Set<Long> trickIds = new HashSet<>();
                final List<Trick> tricks = new ArrayList<>();

                for (final Category category : categories) {
                    final ic.f_2 trickQuery = AppComponent.getComponent().getDaoSession().getTrickDao().B().n(TrickDao.Properties.CategoryId.a(category.getId())).k(TrickDao.Properties.Seq, TrickDao.Properties.Slug);

                    // A hub id takes precedence over every other filter, including the keyword
                    // cases.
                    if (hubId != 0) {
                        trickQuery.n(TrickDao.Properties.GroupId.a(hubId));
                    } else if (keyword.isEmpty()) {
                        // When browsing a whole discipline, hub entries are hidden; inside one
                        // category, only subtricks are hidden.
                        if (categoryId == 0) {
                            trickQuery.n(TrickDao.Properties.IsGroup.a(false));
                        } else {
                            trickQuery.n(TrickDao.Properties.IsSubtrick.a(false));
                        }
                    } else if (forceSkipHubs) {
                        trickQuery.n(TrickDao.Properties.IsGroup.a(false));
                    }

                    final List<Trick> categoryTricks = trickQuery.j();

                    if (keyword.isEmpty()) {
                        tricks.addAll(categoryTricks);
                    } else {
                        for (final Trick trick : categoryTricks) {
                            // With a keyword, only ids are gathered, in a set, so a trick found in
                            // two categories is ranked once.
                            trickIds.add(trick.getId());
                        }
                    }
                }

                if (keyword.isEmpty()) {
                    sendTricks(tricks);
                    return "OK_STATUS";
                }

                final TreeMap<Long, Integer> result = SyncTracker.getInstance().rank(trickIds, keyword);

                int currentRank = -1;

                final TreeMap<Long, Long> rankCategoryMap = new ComparatorTreeMap<>(s_2.b());

                // Tricks sharing a rank are collected, then prepended in the map's order whenever the rank changes
                for (final Map.Entry<Long, Integer> entry : result.entrySet()) {
                    // Each finished rank group is inserted at index 0, so groups visited later end
                    // up ahead of earlier ones in the final list.
                    if (currentRank != -1 && entry.getValue() != currentRank) {
                        for (final Map.Entry<Long, Long> e : rankCategoryMap.entrySet()) {
                            // Inserting every entry at index 0 reverses the comparator order
                            // within the group.
                            tricks.add(0, AppComponent.getComponent().getDaoSession().getTrickDao().s(e.getKey()));
                        }
                        rankCategoryMap.clear();
                    }

                    rankCategoryMap.put(entry.getKey(), AppComponent.getComponent().getDaoSession().getTrickDao().s(entry.getKey()).getCategoryId());
                    currentRank = entry.getValue();
                }

                // Flushes the last rank group, which the loop leaves pending; nothing is added
                // when there are no matches.
                for (final Map.Entry<Long, Long> e : rankCategoryMap.entrySet()) {
                    tricks.add(0, AppComponent.getComponent().getDaoSession().getTrickDao().s(e.getKey()));
                }

                // Because the list is ordered by rank rather than category, sendTricks may emit
                // the same category more than once.
                sendTricks(tricks);
                return "OK_STATUS";
            } else {
                return "Error: bad parameter";
            }
        } catch (JSONException e) {
            // Malformed request JSON returns the parser's message in place of a status.
            return e.getLocalizedMessage();
        }
    }
}
