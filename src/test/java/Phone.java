import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.TiledLayer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the Snake MIDlet in MicroEmulator's headless phone, as its user would: reads the screen
 * that is shown and hands Snake.commandAction a command of that button's type.
 */
final class Phone {

    private Phone() {
    }

    /** Starts Snake in the emulator, as the phone does, and returns the MIDlet it created. */
    static Snake start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Snake"});
        return (Snake) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts Snake and agrees to the terms of use with Ok, leaving the main menu shown. */
    static Snake startAgreed() {
        Snake snake = start();
        if ("Terms of use".equals(shown(snake, null).getTitle())) {
            press(snake, Command.OK);
        }
        shown(snake, "Snake Classic");
        return snake;
    }

    /**
     * Waits until the screen with this title is shown (any screen when title is null; the game
     * canvas has no title) and returns it.
     */
    static Displayable shown(Snake snake, final String title) {
        return await(snake, d -> title == null || title.equals(d.getTitle()), "\"" + title + "\"");
    }

    /** Waits until a screen other than old is shown, as when a list is built anew, and returns it. */
    static Displayable next(Snake snake, final Displayable old) {
        return await(snake, d -> d != old, "other than " + old);
    }

    /** Waits until the shown screen passes the check and returns it. */
    private static Displayable await(Snake snake, Predicate<Displayable> check, String what) {
        for (int i = 0; i < 500; i++) {
            Displayable d = Display.getDisplay(snake).getCurrent();
            if (d != null && check.test(d)) {
                return d;
            }
            sleep(10);
        }
        throw new AssertionError("screen " + what + " not shown, current: "
                + Display.getDisplay(snake).getCurrent());
    }

    /** Presses the button of this command type (Command.OK, BACK or SCREEN) on the shown screen. */
    static void press(Snake snake, int type) {
        snake.commandAction(new Command("", type, 0), Display.getDisplay(snake).getCurrent());
    }

    /** Selects a row of the list with this title and presses Ok. */
    static void choose(Snake snake, String list, int row) {
        ((List) shown(snake, list)).setSelectedIndex(row, true);
        press(snake, Command.OK);
    }

    /** Waits until a game canvas is shown and returns it. */
    static SnakeCanvas game(Snake snake) {
        return (SnakeCanvas) await(snake, d -> d instanceof SnakeCanvas, "game");
    }

    /** Stops the game's own loop, so a test moves the snake one frame at a time with step. */
    static void hold(SnakeCanvas game) {
        game.stop();
        // The loop ends after the frame it is in.
        sleep(2 * game.frameDelay);
    }

    /** One frame of the game: reads the keys, moves the snake and checks the rules. */
    static void step(SnakeCanvas game) throws Exception {
        java.lang.reflect.Method update = SnakeCanvas.class.getDeclaredMethod("update");
        update.setAccessible(true);
        update.invoke(game);
    }

    /** Presses and releases a key of the phone (-1 up, -2 down, -3 left, -4 right). */
    static void key(Snake snake, int code) {
        MIDletBridge.getMIDletAccess(snake).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(snake).getDisplayAccess().keyReleased(code);
    }

    static TiledLayer board(SnakeCanvas game) throws Exception {
        return (TiledLayer) field(game, "board");
    }

    /** The snake's head. */
    static Segment head(SnakeCanvas game) throws Exception {
        return (Segment) ((java.util.Vector) field(game, "snake")).firstElement();
    }

    /** The snake's length in cells. */
    static int length(SnakeCanvas game) throws Exception {
        return ((java.util.Vector) field(game, "snake")).size();
    }

    /** A private field of the game, read as the game sees it. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }
}
