package app.prefs;

import android.content.Context;
import android.content.Intent;

import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.CategoryTranslationDao;
import com.obretia.ride_allinone.model.SportTranslationDao;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import app.databinding.font.Category;
import app.databinding.font.CategoryTranslation;
import app.databinding.font.DaoSession;
import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;

import java.util.List;

/**
 * Lookups of the synced catalogue (sports, categories, tricks and their translations). A row that
 * is not stored locally is reported as a RidersException.
 */
public final class TrickRepository {

    private TrickRepository() {
    }

    private static DaoSession session() {
        return AppComponent.getComponent().getDaoSession();
    }

    private static <T> T require(T row, String what, long id) throws RidersException {
        if (row == null) {
            throw new RidersException(what + " " + id + " not found");
        }
        return row;
    }

    public static Trick getTrick(long id) throws RidersException {
        return require(session().getTrickDao().load(id), "Trick", id);
    }

    /** Translation titles are held in getName(), the language code in getLocale(). */
    public static TrickTranslation getTranslation(long trickId, String language) throws RidersException {
        return require(session().getTrickTranslationDao().queryBuilder()
                .where(TrickTranslationDao.Properties.TrickId.eq(trickId),
                        TrickTranslationDao.Properties.Locale.eq(language))
                .limit(1).unique(), "Trick translation", trickId);
    }

    public static TrickTranslation getTranslation(long trickId, Context context) throws RidersException {
        return getTranslation(trickId, AppPrefs.getAppLanguage(context));
    }

    public static String getTrickName(long trickId, Context context) throws RidersException {
        return getTranslation(trickId, context).getName();
    }

    public static Sport getSportOfTrick(long trickId) throws RidersException {
        return getSport(getCategory(getTrick(trickId).getCategoryId()).getSportId());
    }

    /** The category of a hub (group) trick. */
    public static Category findHubCategory(long hubTrickId) throws RidersException {
        return getCategory(getTrick(hubTrickId).getCategoryId());
    }

    /** A pushed trick that is not stored yet is brought in by a catalogue sync. */
    public static void fetchTrick(long trickId, Context context) {
        if (session().getTrickDao().load(trickId) == null) {
            context.startService(new Intent(context, UpdateService.class));
        }
    }

    public static Sport getSport(long id) throws RidersException {
        return require(session().getSportDao().load(id), "Sport", id);
    }

    /** Sport titles are held in getDescription(). */
    public static SportTranslation getSportTranslation(long sportId, String language) throws RidersException {
        return require(session().getSportTranslationDao().queryBuilder()
                .where(SportTranslationDao.Properties.SportId.eq(sportId),
                        SportTranslationDao.Properties.Locale.eq(language))
                .limit(1).unique(), "Sport translation", sportId);
    }

    public static SportTranslation getSportTranslation(long sportId, Context context) throws RidersException {
        return getSportTranslation(sportId, AppPrefs.getAppLanguage(context));
    }

    public static String getSportName(long sportId, Context context) throws RidersException {
        return getSportTranslation(sportId, context).getDescription();
    }

    public static Category getCategory(long id) throws RidersException {
        return require(session().getCategoryDao().load(id), "Category", id);
    }

    /** Category titles are held in getName(), the language code in getLocale(). */
    public static CategoryTranslation getCategoryTranslation(long categoryId, String language) throws RidersException {
        return require(session().getCategoryTranslationDao().queryBuilder()
                .where(CategoryTranslationDao.Properties.CatId.eq(categoryId),
                        CategoryTranslationDao.Properties.Locale.eq(language))
                .limit(1).unique(), "Category translation", categoryId);
    }

    public static CategoryTranslation getCategoryTranslation(long categoryId, Context context) throws RidersException {
        return getCategoryTranslation(categoryId, AppPrefs.getAppLanguage(context));
    }

    public static String getCategoryName(long categoryId, String language) throws RidersException {
        return getCategoryTranslation(categoryId, language).getName();
    }

    public static String getCategoryName(long categoryId, Context context) throws RidersException {
        return getCategoryName(categoryId, AppPrefs.getAppLanguage(context));
    }

    /** A sport's categories in catalogue order. */
    public static List<Category> getSportCategories(long sportId) {
        return session().getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.SportId.eq(sportId))
                .orderAsc(CategoryDao.Properties.Seq, CategoryDao.Properties.Slug).list();
    }
}
