import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record stores that the game rests on: high scores and settings. */
public class StoreTest {

    @BeforeClass
    public static void start() {
        Phone.startAgreed();
    }

    @Test
    public void scoresKeepRankTiesBelowAndOnlyTheBestTen() {
        assertEquals(1, ScoreStore.saveScore(50));
        assertEquals(2, ScoreStore.saveScore(30));
        assertEquals(2, ScoreStore.saveScore(40));
        // A tie goes below the equal score.
        assertEquals(3, ScoreStore.saveScore(40));
        for (int place = 5; place <= 10; place++) {
            assertEquals(place, ScoreStore.saveScore(10));
        }
        // Not beating the tenth does not enter; a better score pushes the tenth out.
        assertEquals(-1, ScoreStore.saveScore(10));
        assertEquals(2, ScoreStore.saveScore(45));
        int[] scores = new int[10];
        ScoreRecord[] s = ScoreStore.loadScores();
        for (int i = 0; i < 10; i++) {
            scores[i] = s[i].score;
        }
        assertArrayEquals(new int[] {50, 45, 40, 40, 30, 10, 10, 10, 10, 10}, scores);
        assertEquals(10, s.length);
    }

    @Test
    public void settingIsOverwrittenInPlaceAndReadBackFromTheStore() throws Exception {
        SettingsStore.put("speed", "5");
        RecordStore store = RecordStore.openRecordStore("snake_settings", false);
        int records = store.getNumRecords();
        store.closeRecordStore();
        SettingsStore.put("speed", "6");
        store = RecordStore.openRecordStore("snake_settings", false);
        assertEquals(records, store.getNumRecords());
        store.closeRecordStore();

        // The next start reads the stores anew.
        java.lang.reflect.Field loaded = SettingsStore.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        assertEquals("6", SettingsStore.get("speed", "3"));
        assertEquals("1", SettingsStore.get("agreed_to_license", "0"));
    }
}
