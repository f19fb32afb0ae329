/** Used to store a score to disk. */
public final class ScoreRecord {

    /** The time this score was recorded. */
    public long time;
    
    /** The score this record represents. */
    public int score;

    /**
     * Construct a new ScoreRecord object.
     * @param time The time this was acquired.
     * @param score The score this record represents.
     */
    public ScoreRecord(long time, int score) {
        this.score = score;
        this.time = time;
    }

    /**
     * Construct a new ScoreRecord from a string representation (see <code>toString</code>).
     * @param s String representation of a record.
     */
    public ScoreRecord(String s) {
        // The format is "time:score", with time in milliseconds since the epoch. A string without
        // ':' makes indexOf return -1, and substring then throws.
        int pivot = s.indexOf(':');
        time = Long.parseLong(s.substring(0, pivot));
        score = Integer.parseInt(s.substring(pivot + 1));
    }

    /**
     * Get a string representation of this score record.
     * @return String-representation of this score record.
     */
    public String toString() {
        // This is the inverse of the string constructor: time 1000 and score 5 give "1000:5".
        return Long.toString(time) + ':' + Integer.toString(score);
    }
}
