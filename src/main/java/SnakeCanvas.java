/*
 * Runs the snake game on its own thread. start creates the thread, run calls update and then
 * render every frameDelay milliseconds while the canvas is shown, and stop ends the loop by
 * clearing the thread field. The field is a TiledLayer of 4-pixel tiles whose cell values carry
 * the game state (0 empty, 2 apple, 3 body, 4 head, 5 to 12 borders), so apple and collision
 * checks read cells rather than the segment list. The snake Vector holds Segments with the head at
 * index 0. Settings are read once in the constructor.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

/** Canvas on which the game is drawn and played. */
public final class SnakeCanvas extends GameCanvas implements Runnable {
    

    private boolean gameOver;
    /**
     * Volatile so that the game thread sees the null written by stop from another thread.
     */
    private volatile Thread thread = null;
    private Graphics graphics;
    private Display display;

    private Random random;

    private TiledLayer board;

    private int screenWidth, screenHeight;
    private int columns, rows;
    /**
     * Segment positions, with the head at index 0 and the tail last.
     */
    private Vector snake;
    /**
     * Frames left until the next extra apple when moreApples is on.
     */
    private int appleTimer;
    
    private int maxApples = 3;
    private int applesOnBoard = 0;

    private int direction;
    private int score;
    private int nextX, nextY;

    private boolean moreApples;
    private boolean maximize;
    private boolean fullScreen;
    private boolean soundOn;

    /** Delay between each game update. */
    public int frameDelay;
    
    /** Speed selected by user. */
    private int speed;

    public SnakeCanvas(Display d) {
        super(true);

        display = d;
        
        fullScreen = Integer.parseInt(SettingsStore.get("fullscreen", "0")) == 1;
        if (fullScreen)
            setFullScreenMode(true);

        soundOn = Integer.parseInt(SettingsStore.get("sound", "1")) == 1;
        maximize = Integer.parseInt(SettingsStore.get("maximize", "0")) == 1;
        moreApples = Integer.parseInt(SettingsStore.get("more_apples", "1")) == 1;
        speed = Integer.parseInt(SettingsStore.get("speed", "3"));
        
        graphics = getGraphics();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Tiles are 4 pixels wide; 35 pixels of height are held back for the title above the
        // board, which sits at y 19, and the score below. A 176 by 208 screen gives 44 columns and
        // 43 rows, which are capped to 42 each unless maximize is on.
        columns = (screenWidth / 4);
        rows = (screenHeight - 35) / 4;

        if (!maximize) {
            if (columns > 42)
                columns = 42;
            if (rows > 42)
                rows = 42;
        }

        // Speed 0 gives 210 ms per frame, 3 gives 150 ms and 9 gives 30 ms.
        frameDelay = 30 + ((9 - speed) * 20);
        random = new Random();

        try {
            board = new TiledLayer(columns, rows, Image.createImage("/tiles.png"), 4, 4);
        } catch (IOException ex) {
            System.out.println("Loading tileset failed:");
            ex.printStackTrace();
        }
        snake = new Vector();
        reset();
    }

    public synchronized void reset() {

        // Delete the old snake
        snake.removeAllElements();

        // Draw borders
        for (int i = 1; i < columns - 1; i++) {
            // Top edge cells get tile 7 and bottom edge cells tile 8; the left and right edges
            // below get 5 and 6.
            board.setCell(i, 0, 7);
            board.setCell(i, rows - 1, 8);
        }
        for (int i = 1; i < rows - 1; i++) {
            board.setCell(0, i, 5);
            board.setCell(columns - 1, i, 6);
        }
        board.setCell(0, 0, 9); // 9 is top-left
        board.setCell(columns - 1, 0, 10); // 10 is top-right
        board.setCell(0, rows - 1, 11); // 11 is bottom-left
        board.setCell(columns - 1, rows - 1, 12); // 12 is bottom-right

        // Centers the board horizontally and places it just below the title.
        board.setPosition((getWidth() - (columns * 4)) / 2, 19);

        // Delete any old stray apples.
        for (int i = 1; i < rows - 1; i++) {
            // Clears every interior cell, removing the old snake and apples while keeping the
            // border.
            for (int j = 1; j < columns - 1; j++) {
                board.setCell(j, i, 0);
            }
        }

        // Set score
        score = 0;
        // Zeroed together with the cleared cells, so the count matches the apples on the board.
        applesOnBoard = 0;

        // Set apple timer
        appleTimer = 20 + Math.abs(random.nextInt() % 100);
        // The head starts at columns/2 with the body to its right, so the first move is away from
        // the body.
        direction = Canvas.LEFT;

        // Create a new snake
        for (int i = 0; i < 4; i++) {
            // With 42 columns and 42 rows the segments span x 21 to 24 on row 21, with the head at
            // x 21. All four are drawn as body tile 3; the head tile appears after the first
            // update.
            snake.insertElementAt(new Segment(columns / 2 + i, rows / 2), i);
            board.setCell(columns / 2 + i, rows / 2, 3);
        }
        // The first apple, placed once the snake is drawn so that it lands on an empty cell.
        spawnApple();

        gameOver = false;
    }
    
    public synchronized void start() {
        // Each start makes a new thread; an older thread sees that thread no longer refers to it
        // and leaves its loop.
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        // Does not interrupt the thread; the loop exits once its current wait times out.
        thread = null;
    }

    /**
     * Run the game
     */
    public void run() {
        long beforeTime, timeDiff, sleep;
        Thread t = Thread.currentThread();

        try {
            
            while (t == thread) {
                beforeTime = System.currentTimeMillis();

                // While the canvas is hidden nothing moves, which pauses the game.
                if (isShown()) {
                    update();
                    render();
                }

                timeDiff = System.currentTimeMillis() - beforeTime;
                // For example, with frameDelay 150 and a frame taking 20 ms, the thread waits 130
                // ms.
                sleep = frameDelay - timeDiff;

                if (timeDiff < frameDelay) {
                    synchronized (this) {
                        // A timed wait on the canvas monitor acts as the frame sleep.
                        wait(sleep);
                    }
                } else {
                    // A frame that overran its delay starts the next one at once.
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    private void update() {

        if (gameOver) {
            // No more updates, we're done.
            return;
        }

        // Keys are read before moving, so a turn applies to this frame's step.
        readKeys();
        
        if (moreApples) {
            if (appleTimer > 0) {
                --appleTimer;
            } else {
                // nextInt() % 100 lies in -99 to 99, so the reset value is 20 to 119 frames.
                appleTimer = 20 + Math.abs(random.nextInt() % 100);
                spawnApple();
            }
        }
        
        // Move snake.

        Segment s = (Segment)snake.firstElement();
        // direction always holds one of these four values, as set by reset and readKeys.
        switch (direction) {
            case Canvas.UP:
                nextX = s.x;
                nextY = s.y - 1;
                break;
            case Canvas.LEFT:
                nextX = s.x - 1;
                nextY = s.y;
                break;
            case Canvas.RIGHT:
                nextX = s.x + 1;
                nextY = s.y;
                break;
            case Canvas.DOWN:
                nextX = s.x;
                nextY = s.y + 1;
                break;
        }
        
        // Check if snake is eating apple.

        int cell = board.getCell(nextX, nextY);
        // The target cell is read before the tail is cleared, so moving into the cell the tail is
        // leaving still counts as hitting the body.
        if (isApple(nextX, nextY)) {
            // Eat the apple.

            s = new Segment(nextX, nextY);
            --applesOnBoard;
            // Replaces the last apple eaten, so the board keeps at least one apple.
            if (applesOnBoard == 0) {
                spawnApple();
            }
            // Points use the length before growth; length 4 at speed 3 earns 8.
            score += 1 + snake.size() + speed;

        } else {
            // Remove last part of the snake
            s = (Segment) snake.lastElement();
            // The removed tail Segment is reused below as the new head.
            snake.removeElementAt(snake.size() - 1);
            board.setCell(s.x, s.y, 0);
        }

        // Add new section to snake.
        s.x = nextX;
        // The new head is inserted at index 0, so the snake grows by one only when an apple was
        // eaten.
        s.y = nextY;
        snake.insertElementAt(s, 0);
        // Old head
        s = (Segment) snake.elementAt(1);
        // Redraws the previous head as body.
        board.setCell(s.x, s.y, 3);
        // New head
        board.setCell(nextX, nextY, 4);

        // The edge cells hold the border, so reaching index 0 or the last index ends the game.
        if (nextX == 0 || nextX == columns - 1) gameOver = true;
        if (nextY == 0 || nextY == rows - 1) gameOver = true;
        // Only an empty cell or an apple is safe; a body cell, head cell or border tile ends the
        // game.
        if ((cell != 0) && (cell != 2)) gameOver = true;

        if (gameOver) {
            // Saved only once, because update returns early while gameOver is set.
            ScoreStore.saveScore(score);
            if (soundOn) {
                AlertType.ERROR.playSound(display);
            }
        }
    }

    /**
     * Horizontal keys are checked first, and at most one turn is taken per frame. A key that would
     * reverse the snake is ignored; a reversing left press still lets a vertical key apply, while
     * a reversing right press does not.
     */
    private void readKeys() {
        int k = getKeyStates();
        if ((k & GameCanvas.LEFT_PRESSED) != 0) {
            if (direction != Canvas.RIGHT) {
                direction = Canvas.LEFT;
                return;
            }
        } else if ((k & GameCanvas.RIGHT_PRESSED) != 0 && direction != Canvas.LEFT) {
            direction = Canvas.RIGHT;
            return;
        }

        if ((k & GameCanvas.UP_PRESSED) != 0) {
            if (direction != Canvas.DOWN) {
                direction = Canvas.UP;
                return;
            }
        } else if ((k & GameCanvas.DOWN_PRESSED) != 0 && direction != Canvas.UP) {
            direction = Canvas.DOWN;
            return;
        }
    }

    private boolean isApple(int x, int y) {
        if (board.getCell(x, y) == 2)
            return true;
        return false;
    }

    private void spawnApple() {
        // Besides the cap, an apple can still be placed while fewer than maxApples are on the
        // board.
        if (applesOnBoard >= maxApples)
            return;

        int x, y;
        do {
            // With 42 columns, % 40 and abs give 0 to 39, then +1 gives 1 to 40, so only interior
            // cells are picked. The loop retries until it hits an empty cell.
            x = Math.abs(random.nextInt() % (columns - 2)) + 1;
            y = Math.abs(random.nextInt() % (rows - 2)) + 1;
            
        } while (board.getCell(x, y) != 0);

        board.setCell(x, y, 2);

        ++applesOnBoard;
    }

    private void render() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(64, 64, 64);
        graphics.drawString("Snake Classic", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        // The score is drawn right-aligned at the bottom, in the space left below the board.
        graphics.drawString(Integer.toString(score), getWidth() - 4, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        if (gameOver) {
            graphics.setColor(192, 192, 192);
            // The box is inset 10 pixels at the sides and 50 pixels at top and bottom.
            graphics.fillRoundRect(10, 50, getWidth() - 20, getHeight() - 100, 10, 10);
            graphics.setColor(64, 64, 64);
            graphics.drawRoundRect(10, 50, getWidth() - 20, getHeight() - 100, 10, 10);
            graphics.setColor(0, 0, 0);
            // Subtracting half the font height centers the text vertically.
            graphics.drawString("Game Over", getWidth() / 2, (getHeight() / 2) - (Font.getDefaultFont().getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
        } else {
            board.paint(graphics);
        }
        // Copies the off-screen buffer of the GameCanvas to the display.
        flushGraphics();
    }
}
