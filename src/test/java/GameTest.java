import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game, and the steering rules it rests on. */
public class GameTest {

    private static Snake snake;

    @BeforeClass
    public static void start() {
        snake = Phone.startAgreed();
    }

    @Test
    public void snakeMovesEatsHitsTheBorderAndIsScored() throws Exception {
        Phone.choose(snake, "Snake Classic", 0);
        SnakeCanvas game = Phone.game(snake);
        TiledLayer board = Phone.board(game);
        int columns = board.getColumns();
        int rows = board.getRows();
        assertEquals(9, board.getCell(0, 0));
        assertEquals(7, board.getCell(1, 0));
        assertEquals(12, board.getCell(columns - 1, rows - 1));

        // The game's own loop moves the snake of four left, out of the middle.
        for (int i = 0; i < 200 && board.getCell(columns / 2 - 1, rows / 2) != 4; i++) {
            Phone.sleep(10);
        }
        Phone.hold(game);
        Segment head = Phone.head(game);
        assertEquals(rows / 2, head.y);
        assertTrue(head.x < columns / 2);
        assertEquals(4, board.getCell(head.x, head.y));
        assertEquals(3, board.getCell(head.x + 3, head.y));
        assertEquals(4, Phone.length(game));

        // An apple in its way: eaten, the snake grows, 1 + length 4 + speed 3 is scored.
        board.setCell(head.x - 1, head.y, 2);
        Phone.step(game);
        assertEquals(8, Phone.field(game, "score"));
        assertEquals(5, Phone.length(game));

        // On to the border, clearing apples that appear in its way: the game is over.
        for (int i = 0; i < columns && !(Boolean) Phone.field(game, "gameOver"); i++) {
            for (int x = 1; x < Phone.head(game).x; x++) {
                if (board.getCell(x, rows / 2) == 2) {
                    board.setCell(x, rows / 2, 0);
                }
            }
            Phone.step(game);
        }
        assertEquals(0, Phone.head(game).x);
        assertTrue((Boolean) Phone.field(game, "gameOver"));
        assertEquals(8, ScoreStore.loadScores()[0].score);

        // Restart: a fresh game on the same canvas.
        Phone.press(snake, Command.SCREEN);
        assertFalse((Boolean) Phone.field(game, "gameOver"));
        assertEquals(0, Phone.field(game, "score"));
        assertEquals(4, Phone.length(game));

        // Back stops the game and shows the main menu.
        game.start();
        Phone.press(snake, Command.BACK);
        Phone.shown(snake, "Snake Classic");
        assertNull(Phone.field(game, "thread"));
    }

    @Test
    public void keysSteerButNeverStraightBack() throws Exception {
        Phone.choose(snake, "Snake Classic", 0);
        SnakeCanvas game = Phone.game(snake);
        Phone.hold(game);
        Segment head = Phone.head(game);
        int x = head.x;
        int y = head.y;

        // Right would turn straight back and is ignored; up, pressed with it, is taken.
        Phone.key(snake, -4);
        Phone.key(snake, -1);
        Phone.step(game);
        assertEquals(x, Phone.head(game).x);
        assertEquals(y - 1, Phone.head(game).y);

        // Down, while heading up, is ignored too.
        Phone.key(snake, -2);
        Phone.step(game);
        assertEquals(y - 2, Phone.head(game).y);
        Phone.press(snake, Command.BACK);
    }
}
