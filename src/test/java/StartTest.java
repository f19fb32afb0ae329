import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The terms of use on a first start, a later start, and Exit. */
public class StartTest {

    @Test
    public void termsAreAskedUntilAgreedThenTheMenuOpensAtOnceAndExitEnds() {
        Snake snake = Phone.start();
        Phone.shown(snake, "Terms of use");
        // Exit declines: the MIDlet ends and nothing is stored.
        Phone.press(snake, Command.BACK);
        assertNotSame(snake, MIDletBridge.getCurrentMIDlet());
        assertNull(SettingsStore.get("agreed_to_license", null));

        snake = Phone.start();
        Phone.shown(snake, "Terms of use");
        Phone.press(snake, Command.OK);
        List menu = (List) Phone.shown(snake, "Snake Classic");
        assertEquals("1", SettingsStore.get("agreed_to_license", null));
        assertEquals(5, menu.size());
        assertEquals("New game", menu.getString(0));
        assertEquals("Exit", menu.getString(4));

        // A later start finds the agreement and opens the main menu at once.
        snake = Phone.start();
        Phone.shown(snake, "Snake Classic");

        // Exit in the main menu ends the MIDlet.
        Phone.choose(snake, "Snake Classic", 4);
        assertNotSame(snake, MIDletBridge.getCurrentMIDlet());
    }
}
