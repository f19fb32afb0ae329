/** One cell of the snake on the board. */
public final class Segment {

    /** Column of this cell. */
    public int x;

    /** Row of this cell. */
    public int y;

    /**
     * Construct a new Segment object.
     * @param x Column of the cell.
     * @param y Row of the cell.
     */
    public Segment(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
