/*
 * Feeds hand-built sync answers to SportSync, CategorySync and TrickSync and checks the rows they
 * leave in the DAO session. A second round renames one trick, deletes another and changes the
 * sport. The rows are then checked for an update in place, with no duplicate translation and the
 * category's trick count kept in step. The static helpers are package-visible so that
 * TrickSearchTest can build the same catalogue.
 */
package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.databinding.font.DaoSession;
import com.obretia.ride_allinone.model.TrickTranslationDao;
import app.prefs.AppComponent;
import app.prefs.TrickRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the catalogue sync writes, updates and deletes sports, categories and tricks. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncTest {

    /**
     * Wraps a body as the text of a 200 answer, which is the string form the syncs take. For
     * example, answer("{}") gives {"RESPONSE_STATUS":200,"RESPONSE_TEXT":"{}"}.
     */
    static String answer(String body) throws Exception {
        return new JSONObject().put("RESPONSE_STATUS", 200).put("RESPONSE_TEXT", body).toString();
    }

    /**
     * Built by string concatenation, so title and difficulty must not contain quotes or
     * backslashes. Every trick is placed in category 10 with one English translation. For example,
     * trick(100, "Ollie", "beginner") gives slug "t100" and seq 100.
     */
    static String trick(long id, String title, String difficulty) {
        return "{\"id\":" + id + ",\"slug\":\"t" + id + "\",\"category_id\":10,\"difficulty\":\"" + difficulty
                + "\",\"reply_count\":0,\"seq\":" + id + ",\"translations\":[{\"language\":\"en\",\"title\":\"" + title + "\"}]}";
    }

    /**
     * Syncs sport 1, then category 10 of discipline 1, then the given tricks in category 10, and
     * asserts that each sync reports success.
     */
    static void syncCatalogue(String... tricks) throws Exception {
        assertTrue(SportSync.syncSports(answer("{\"deleted_objects\":[],\"object_list\":[{\"id\":1,\"seq\":1,\"slug\":\"skate\","
                + "\"show_in_catalogue\":\"true\",\"is_real\":true,\"translations\":[{\"language\":\"en\",\"title\":\"Skateboard\",\"header\":\"h\"}]}]}")));
        assertTrue(CategorySync.syncCategories(answer("{\"deleted_objects\":[],\"object_list\":[{\"id\":10,\"slug\":\"flat\","
                + "\"discipline_id\":1,\"seq\":1,\"translations\":[{\"language\":\"en\",\"title\":\"Flatground\",\"header\":\"h\"}]}]}")));
        assertTrue(new TrickSync().syncTricks("en", answer("{\"deleted_objects\":[],\"object_list\":[" + String.join(",", tricks) + "]}")));
    }

    @Test
    public void syncWritesUpdatesAndDeletesRows() throws Exception {
        DaoSession session = AppComponent.getComponent().getDaoSession();
        syncCatalogue(trick(100, "Ollie", "beginner"), trick(101, "Kickflip", "intermediate"));

        assertEquals("Skateboard", TrickRepository.getSportName(1, RuntimeEnvironment.getApplication()));
        assertEquals("Flatground", TrickRepository.getCategoryName(10, "en"));
        assertEquals("Kickflip", TrickRepository.getTranslation(101, "en").getName());
        // The category's trick count follows the tricks synced into it: two here.
        assertEquals(2, session.getCategoryDao().load(10L).getTrickCount().intValue());

        // A second answer renames one trick and deletes the other; both sports and categories stay.
        assertTrue(new TrickSync().syncTricks("en", answer("{\"deleted_objects\":[100],\"object_list\":[" + trick(101, "Kickflip 2", "advanced") + "]}")));
        // The same sport id arrives with a new slug, "false" for show_in_catalogue, and a new
        // title. The row should be updated rather than added.
        assertTrue(SportSync.syncSports(answer("{\"deleted_objects\":[],\"object_list\":[{\"id\":1,\"seq\":1,\"slug\":\"skateboard\","
                + "\"show_in_catalogue\":\"false\",\"is_real\":true,\"translations\":[{\"language\":\"en\",\"title\":\"Skate\",\"header\":\"h\"}]}]}")));

        assertNull(session.getTrickDao().load(100L));
        assertTrue(session.getTrickTranslationDao().queryBuilder()
                .where(TrickTranslationDao.Properties.TrickId.eq(100L)).list().isEmpty());
        assertEquals("Kickflip 2", TrickRepository.getTranslation(101, "en").getName());
        assertEquals(1, session.getTrickTranslationDao().queryBuilder()
                .where(TrickTranslationDao.Properties.TrickId.eq(101L)).count());
        // According to this assertion, the trick row's name reads back as the synced difficulty.
        assertEquals("advanced", TrickRepository.getTrick(101).getName());
        // The count drops to 1 once trick 100 is deleted.
        assertEquals(1, session.getCategoryDao().load(10L).getTrickCount().intValue());
        assertEquals("skateboard", TrickRepository.getSport(1).getName());
        assertFalse(TrickRepository.getSport(1).getFeatured());
        // The sport translation's description holds the synced title.
        assertEquals("Skate", TrickRepository.getSportTranslation(1, "en").getDescription());
    }
}
