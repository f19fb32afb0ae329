import javax.microedition.rms.RecordStore;

/**
 * Used to store high scores.
 */
public abstract class ScoreStore {

    /**
     * Load the 10 best scores from the record store. If fewer than 10 scores are stored, the rest are filled with empty scores.
     * @return 10 best scores.
     */
    public static ScoreRecord[] loadScores() {

        RecordStore store = null;
        // The array always has length 10. If the store fails to open or read, slots not yet filled
        // stay null.
        ScoreRecord s[] = new ScoreRecord[10];
        try {
            store = RecordStore.openRecordStore("scores", true);
            int records = store.getNumRecords();
            byte[] data = new byte[32];

            if (records != 0) {
                // Record IDs are taken to be 1 to n with no gaps. This holds because saveScore
                // recreates the store and adds records in rank order.
                for (int i = 1; i <= records; i++) {

                    // Resize the buffer if it is too small.
                    if (store.getRecordSize(i) > data.length) {
                        System.out.println("Default buffer too small, data was " +
                                store.getRecordSize(i) + " bytes.");
                        data = new byte[store.getRecordSize(i)];
                    }

                    // Load and store the record.
                    s[i - 1] = new ScoreRecord(new String(data, 0, store.getRecord(i, data, 0)));
                }
            }

            // Fillers have time 0, which showHighScores treats as the end of the list.
            if (records < 10) {
                for (int i = records; i < 10; i++) {
                    s[i] = new ScoreRecord(0, 0);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close(store);
        }
        
        return s;
    }

    /**
     * Save a score to disk.
     * @param score The score to save.
     * @return The place on the high score list this score reached (or -1 if it did not make it)
     */
    public static int saveScore(int score) {

        // Create new record to save.
        ScoreRecord sr = new ScoreRecord(System.currentTimeMillis(), score);

        // Load existing scores.
        ScoreRecord[] s = loadScores();
        int index = -1;
        
        byte[] data = sr.toString().getBytes();
        RecordStore store = null;
        try {

            // Remove the old recordstore and create a new one in its place
            // with the new, updated high scores.
            RecordStore.deleteRecordStore("scores");
            store = RecordStore.openRecordStore("scores", true);

            // Find the position where the new score should be placed.
            int i;
            // Stops at the first stored score that is lower, so a tie goes below existing equal
            // scores. For example, with 50, 40, 40, 30, a new 40 lands at i = 3.
            for (i = 0; (i < 10) && (score <= s[i].score); i++) {

            }

            if (i < 10) {
                // Score goes between i and i-1
                
                for (int j = 9; j > i; j--) {
                    s[j] = s[j - 1];
                }

                // The returned place is 1-based.
                index = i + 1;
                s[i] = sr;
            }

            for (i = 0; i < 10; i++) {
                data = s[i].toString().getBytes();
                store.addRecord(data, 0, data.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close(store);
        }
        return index;
    }

    /**
     * Close a store that was opened, also after an error, so that the next delete of it works.
     * @param store The store to close, or null if it was not opened.
     */
    private static void close(RecordStore store) {
        try {
            if (store != null)
                store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
