/*
 * Runs TrickSyncTask directly with a KEYWORD over a catalogue synced with the CatalogueSyncTest
 * helpers. Its grouped answer is flattened into trick ids, so the test can check which tricks
 * match and in what order. A later rename checks that the old title no longer matches and the new
 * one does.
 */
package sync;

import static org.junit.Assert.assertEquals;

import com.obretia.ride_allinone.model.JsonArrayWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Trick search: TrickSyncTask with a KEYWORD lists the matching tricks, best trigram match first. */
@RunWith(RobolectricTestRunner.class)
public class TrickSearchTest {

    private static List<Long> search(String keyword) throws Exception {
        // perform is called on the test thread, not submitted, so the answer is ready as soon as
        // it returns.
        TrickSyncTask task = new TrickSyncTask(new JSONObject().put("KEYWORD", keyword).put("discipline_id", 1).toString(), null);
        assertEquals("OK_STATUS", task.perform());
        List<Long> ids = new ArrayList<>();
        // The answer is an array of groups, each with a TRICKS array. Ids are collected group by
        // group, so their order across groups also counts.
        JSONArray groups = new JsonArrayWrapper(task.getResponse());
        for (int i = 0; i < groups.length(); i++) {
            JSONArray tricks = groups.getJSONObject(i).getJSONArray("TRICKS");
            for (int j = 0; j < tricks.length(); j++) {
                ids.add(tricks.getJSONObject(j).getLong("id"));
            }
        }
        return ids;
    }

    @Test
    public void keywordRanksTricksByTrigramIndex() throws Exception {
        CatalogueSyncTest.syncCatalogue(CatalogueSyncTest.trick(100, "Ollie", "beginner"),
                CatalogueSyncTest.trick(101, "Heelflip", "intermediate"), CatalogueSyncTest.trick(102, "Kickflip", "intermediate"));

        List<Long> expected = new ArrayList<>();
        expected.add(102L);
        expected.add(101L);
        // "kickflip" finds Kickflip first and Heelflip second, and Ollie not at all.
        assertEquals(expected, search("kickflip"));

        // A renamed trick is found under its new title only.
        new TrickSync().syncTricks("en", CatalogueSyncTest.answer("{\"deleted_objects\":[],\"object_list\":["
                + CatalogueSyncTest.trick(100, "Boneless", "beginner") + "]}"));
        assertEquals(new ArrayList<Long>(), search("ollie"));
        // A partial keyword, "bone", is enough to find the renamed trick.
        assertEquals(java.util.Collections.singletonList(100L), search("bone"));
    }
}
