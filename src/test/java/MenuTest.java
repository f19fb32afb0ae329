/*
 * Drives the shared, already agreed MIDlet through the main menu's high scores, manual and
 * settings screens, using Phone to wait for screens by title and press commands. Every test
 * returns to the "Snake Classic" menu with Back, so the next test can start there whatever order
 * JUnit uses. The settings test then opens a new game and reads its private fields to check that
 * the stored settings took effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The high scores, the manual and the settings, from the main menu. */
public class MenuTest {

    private static Snake snake;

    @BeforeClass
    public static void start() {
        snake = Phone.startAgreed();
    }

    @Test
    public void highScoresListTheBestFirstWithTheirDate() {
        // As a game over saves them.
        ScoreStore.saveScore(5);
        // Scores are saved out of rank order, so the form has to sort them, best first.
        ScoreStore.saveScore(20);
        ScoreStore.saveScore(10);
        Phone.choose(snake, "Snake Classic", 1);
        Form scores = (Form) Phone.shown(snake, "High scores");
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals(3, scores.size());
        // A row is the rank padded to two digits, the date as dd.MM.yyyy, two spaces, then the
        // score; of 5, 20 and 10, the score 20 ranks first.
        assertEquals("01. " + today + "  20\n", ((StringItem) scores.get(0)).getText());
        assertEquals("03. " + today + "  5\n", ((StringItem) scores.get(2)).getText());
        Phone.press(snake, Command.BACK);
        Phone.shown(snake, "Snake Classic");
    }

    @Test
    public void manualPagesOpenAndBackLeadsOut() {
        Phone.choose(snake, "Snake Classic", 2);
        List pages = (List) Phone.shown(snake, "Manual");
        assertEquals(3, pages.size());
        assertEquals("About", pages.getString(0));
        Phone.choose(snake, "Manual", 2);
        Form page = (Form) Phone.shown(snake, "Playing the game");
        // The first 17 characters are exactly "This classic game", so longer manual text still
        // matches.
        assertEquals("This classic game", ((StringItem) page.get(0)).getText().substring(0, 17));
        Phone.press(snake, Command.BACK);
        Phone.shown(snake, "Manual");
        Phone.press(snake, Command.BACK);
        Phone.shown(snake, "Snake Classic");
    }

    @Test
    public void eachSettingChangesIsStoredAndUsedByTheNextGame() throws Exception {
        Phone.choose(snake, "Snake Classic", 3);
        List settings = (List) Phone.shown(snake, "Settings:");
        assertEquals("Game speed: 4", settings.getString(0));
        assertEquals("Spawn apples", settings.getString(4));
        assertNotSame(settings.getImage(1), settings.getImage(2));

        // Speed steps up, and from 10 wraps to 1.
        SettingsStore.put("speed", "8");
        // The list shows the stored speed plus one: stored 8 becomes 9 and is shown as 10, and the
        // next press wraps it to stored 0, shown as 1.
        Phone.choose(snake, "Settings:", 0);
        // Each choice rebuilds the list, so the test waits for a screen other than the old one
        // rather than one with the same title.
        settings = (List) Phone.next(snake, settings);
        assertEquals("Game speed: 10", settings.getString(0));
        Phone.choose(snake, "Settings:", 0);
        settings = (List) Phone.next(snake, settings);
        assertEquals("Game speed: 1", settings.getString(0));
        assertEquals("0", SettingsStore.get("speed", null));

        // The others toggle: sound and apples off, full screen and maximize on.
        Object on = settings.getImage(1);
        for (int row = 1; row <= 4; row++) {
            Phone.choose(snake, "Settings:", row);
            settings = (List) Phone.next(snake, settings);
            assertEquals(row, settings.getSelectedIndex());
        }
        // Sound is now off and full screen now on, so their icons swap.
        assertNotSame(on, settings.getImage(1));
        assertSame(on, settings.getImage(2));
        assertEquals("0", SettingsStore.get("sound", null));
        assertEquals("1", SettingsStore.get("fullscreen", null));
        assertEquals("1", SettingsStore.get("maximize", null));
        assertEquals("0", SettingsStore.get("more_apples", null));

        Phone.press(snake, Command.BACK);
        Phone.choose(snake, "Snake Classic", 0);
        SnakeCanvas game = Phone.game(snake);
        Phone.hold(game);
        // A stored speed of 0 gives a frame delay of 210.
        assertEquals(210, game.frameDelay);
        assertEquals(Boolean.TRUE, Phone.field(game, "fullScreen"));
        assertFalse((Boolean) Phone.field(game, "soundOn"));
        assertFalse((Boolean) Phone.field(game, "moreApples"));
        TiledLayer board = Phone.board(game);
        // With maximize on, the board uses cells of 4 pixels over the full width and all but 35
        // pixels of the height.
        assertEquals(game.getWidth() / 4, board.getColumns());
        assertEquals((game.getHeight() - 35) / 4, board.getRows());
        Phone.press(snake, Command.BACK);
        Phone.shown(snake, "Snake Classic");
    }
}
