/*
 * Builds the game's LCDUI screens once, then sends every command through commandAction, which
 * picks its action from the screen currently shown rather than from the command object. Settings
 * are kept in SettingsStore as digit strings, so after each toggle the settings list is rebuilt to
 * show the new value. A new game makes a fresh SnakeCanvas and starts its thread after the canvas
 * is made current; showMainMenu and destroyApp stop that thread. At startup the license form is
 * shown until it has been accepted once, which stores agreed_to_license as 1.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * A simple snake game.
 */
public class Snake extends MIDlet implements CommandListener {

    /**
     * Keeps initUi from rebuilding every screen when startApp is called again after a pause.
     */
    private boolean started = false;
    /**
     * Each row holds a title and a body. The titles fill the manual list in row order, and
     * showLicense reuses row 1, so reordering the rows changes which text is shown as the license.
     */
    private final String helpTexts[][] = {
        {"About",
        "\"Snake Classic v1.1\" was developed by Alex Sample. Please read \"Terms of use\" for information on warranty (in short: ABSOLUTELY NO WARRANTY) and license details before using this product.\n\n" +
                "For more details about this game, as well as some of my other projects, please see: http://snake.example."},
        {"Terms of use",
        "Snake Classic v1.1,\nCopyright (C) 2006\nAlex Sample.\n\n" +
                "\"Snake Classic\" comes with ABSOLUTELY NO WARRANTY; for details please see the full license, GNU GPL version 2, at the following address: http://www.gnu.org/copyleft/gpl.html\n\nThis is free software, and you are welcome to redistribute it under certain conditions; for details see the license at the forementioned URL.\n\n" +
                "By pressing \"OK\" you are stating that you have read and understood as well as agree to the terms of the license. By selecting \"Exit\" the program will exit."},
        {"Playing the game",
        "This classic game really doesn't need much of a manual since it is probably one of the earliest computer games ever made, but for those of you who still haven't had the joy the time has come.\n\n" +
                "Using the joystick or directional keys on your phone you need to guide your snake around the sandbox, and score points by guiding it to the various red apples appearing from time to time. The game is over when you either " +
                "consume part of yourself or the walls of the sandbox."}
    };
    private Display display;
    /**
     * Null whenever no game is running; showMainMenu and destroyApp stop the canvas and clear this
     * reference.
     */
    private SnakeCanvas gameCanvas;
    private List mainMenu;
    private List settingsList;
    private Form highScoresForm;
    private List manualList;
    private Form manualForm;
    /**
     * Set only by showLicense; commandAction compares the current screen against it to decide
     * whether OK accepts the license and BACK quits.
     */
    private Form licenseForm;
    
    /**
     * Has type BACK, so commandAction handles it in the BACK branch; only the current screen
     * decides whether that branch exits or goes back.
     */
    private Command exitCommand;
    /**
     * Has type SCREEN; on the game canvas this type restarts the game instead of falling through
     * to the OK handling.
     */
    private Command restartCommand;
    private Command okCommand;
    private Command backCommand;

    private Image iconImage;
    private Image settingOnImage;
    private Image settingOffImage;

    /**
     * Start the game.
     */
    public void startApp() {
        // Runs initUi only on the first call.
        if (!started)
            initUi();
    }

    /**
     * Initialize user interface elements.
     */
    public final void initUi() {

        // A failed load is only printed; the images stay null and the lists are built without
        // icons.
        try {
            iconImage = Image.createImage("/icon.png");
            settingOnImage = Image.createImage("/setting_on.png");
            settingOffImage = Image.createImage("/setting_off.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        display = Display.getDisplay(this);

        // Commands
        okCommand = new Command("Ok", Command.OK, 0);
        // backCommand and exitCommand share type BACK and are never told apart.
        backCommand = new Command("Back", Command.BACK, 0);
        exitCommand = new Command("Exit", Command.BACK, 0);
        restartCommand = new Command("Restart", Command.SCREEN, 0);

        // Main Menu
        mainMenu = new List("Snake Classic", Choice.IMPLICIT);
        // Selecting an entry in an IMPLICIT list also fires List.SELECT_COMMAND, which has type
        // SCREEN and falls through to the OK case in commandAction.
        mainMenu.addCommand(okCommand);

        // The order of these appends fixes the indices 0 to 4 that commandAction switches on.
        mainMenu.append("New game", iconImage);
        mainMenu.append("High scores", iconImage);
        mainMenu.append("Manual", iconImage);
        mainMenu.append("Settings", iconImage);
        mainMenu.append("Exit", iconImage);
        mainMenu.setCommandListener(this);

        // Manual List
        manualList = new List("Manual", Choice.IMPLICIT);
        manualList.addCommand(okCommand);
        manualList.addCommand(backCommand);

        // Titles come from helpTexts in order, so the selected index of manualList is also the
        // helpTexts row used by showManualPage.
        for (int i = 0; i < helpTexts.length; i++) {
            manualList.append(helpTexts[i][0], iconImage);
        }
        manualList.setCommandListener(this);

        // High Scores

        highScoresForm = new Form("High scores");
        highScoresForm.addCommand(backCommand);
        highScoresForm.setCommandListener(this);
        
        // Manual List
        manualList = new List("Manual", Choice.IMPLICIT);
        manualList.addCommand(okCommand);
        manualList.addCommand(backCommand);

        for (int i = 0; i < helpTexts.length; i++) {
            manualList.append(helpTexts[i][0], iconImage);
        }
        manualList.setCommandListener(this);

        // Set before the license check, so a later startApp never re-runs initUi, whichever screen
        // comes first.
        started = true;
        
        // The default "0" means that on a first run, with nothing stored, the license is shown.
        if (Integer.parseInt(SettingsStore.get("agreed_to_license", "0")) == 1) {
            display.setCurrent(mainMenu);
        } else {
            showLicense();
        }
    }

    /**
     * Pause the Snake application.
     */
    public void pauseApp() {
    }

    /**
     * End the Snake application.
     * @param unconditional When true, the MIDlet must cleanup and release all resources.
     */
    public void destroyApp(boolean unconditional) {
        // stop clears the canvas thread field, so its run loop ends after its current wait.
        if (gameCanvas != null) {
            gameCanvas.stop();
            gameCanvas = null;
        }
    }

    /**
     * Respond to user actions. This method will find out which Displayable is active with a call to <code>Display.getDisplay(this).getCurrent()</code> and respond to user events accordingly.
     * @param c Command which the user pressed.
     * @param d Displayable on which the command generated an event.
     */
    public void commandAction(Command c, Displayable d) {
        // The screen is captured once, so a screen change made by an earlier branch below cannot
        // make a later branch run.
        final Displayable current = Display.getDisplay(Snake.this).getCurrent();
        switch (c.getCommandType()) {

            // Covers both restartCommand and the list selection command.
            case Command.SCREEN:
                if (gameCanvas != null && current == gameCanvas) {
                    // Resets the board in place; the game thread keeps running and plays on from
                    // the new board.
                    gameCanvas.reset();
                    return;
                }
                // Otherwise handled like OK.
            case Command.OK:

                // Agreement is stored persistently, so later starts go straight to the main menu.
                if (current == licenseForm) {
                    SettingsStore.put("agreed_to_license", "1");
                    showMainMenu();
                }

                if (current == manualList) {
                    showManualPage(manualList.getSelectedIndex());
                }
                
                if (current == settingsList) {
                    final int i = settingsList.getSelectedIndex();
                    switch (i) {
                        case 0: // speed
                            // Stored speed cycles through 0 to 9, wrapping 9 back to 0, and is
                            // shown as 1 to 10. For example, stored 3 is shown as 4 and becomes 4
                            // after a press.
                            int n = Integer.parseInt(SettingsStore.get("speed", "3"));
                            if (n != 9) {
                                ++n;
                            } else {
                                n = 0;
                            }
                            SettingsStore.put("speed", Integer.toString(n));
                            // Rebuilds the list and reselects row 0, so the cursor stays on the
                            // row just changed.
                            showSettings(0);
                            break;
                        case 1: // sound
                            // Flips between "1" and "0"; with nothing stored the default "1"
                            // counts as on, so the first press turns sound off.
                            SettingsStore.put("sound", Integer.parseInt(SettingsStore.get("sound", "1")) == 1 ? "0" : "1");
                            showSettings(1);
                            break;
                        case 2: // fullscreen
                            // Defaults to "0", so the first press turns fullscreen on.
                            SettingsStore.put("fullscreen", Integer.parseInt(SettingsStore.get("fullscreen", "0")) == 1 ? "0" : "1");
                            showSettings(2);
                            break;
                        case 3: // maximize sandbox
                            // Defaults to "0", so the first press turns the larger sandbox on.
                            SettingsStore.put("maximize", Integer.parseInt(SettingsStore.get("maximize", "0")) == 1 ? "0" : "1");
                            showSettings(3);
                            break;
                        case 4: // spawn many apples
                            // Defaults to "1", so the first press turns spawning off.
                            SettingsStore.put("more_apples", Integer.parseInt(SettingsStore.get("more_apples", "1")) == 1 ? "0" : "1");
                            showSettings(4);
                            break;
                    }
                }
                
                if (current == mainMenu) {

                    switch (mainMenu.getSelectedIndex()) {
                        case 0: // New game
                            showGame();
                            break;
                        case 1: // High scores
                            showHighScores();
                            break;
                        case 2: // Manual
                            // Shows the list built in initUi, which keeps its last selection.
                            Display.getDisplay(Snake.this).setCurrent(manualList);
                            break;
                        case 3: // Settings
                            showSettings(0);
                            break;
                        case 4: // Exit
                            // destroyApp is called directly, because after notifyDestroyed the
                            // platform does not call it.
                            destroyApp(true);
                            notifyDestroyed();
                            break;
                        default:
                            System.out.println(mainMenu.getString(mainMenu.getSelectedIndex()));
                    }
                }
                break;
            // Handles both backCommand and exitCommand.
            case Command.BACK:
                // Quitting from the license leaves agreed_to_license unset, so the license is
                // shown again at the next start.
                if (current == licenseForm) {
                    destroyApp(true);
                    notifyDestroyed();
                } else if (current == manualForm) {
                    Display.getDisplay(Snake.this).setCurrent(manualList);
                } else {
                    // Used from the game, settings, high score and manual list screens; if a game
                    // is running, it is stopped here.
                    showMainMenu();
                }
                break;
        }
    }

    /**
     * Create an instance of the snake canvas and start the game.
     */
    public final void showGame() {

        // Create a new canvas.
        gameCanvas = new SnakeCanvas(Display.getDisplay(Snake.this));
        // A new canvas is made for each game, and its constructor reads the settings, so changes
        // take effect from the next game.
        gameCanvas.addCommand(backCommand);
        gameCanvas.addCommand(restartCommand);
        gameCanvas.setCommandListener(this);

        // Display the game canvas.
        Display.getDisplay(Snake.this).setCurrent(gameCanvas);
        // The thread is started after setCurrent; the run loop skips updates while the canvas is
        // not shown.
        gameCanvas.start();
    }

    /**
     * Show the main menu. If a currently running game is active, it is stopped.
     */
    public final void showMainMenu() {
        // Stopping ends the game thread's loop, and dropping the reference lets the next showGame
        // start fresh.
        if (gameCanvas != null) {
            gameCanvas.stop();
            gameCanvas = null;
        }
        Display.getDisplay(Snake.this).setCurrent(mainMenu);
    }

    /**
     * Show a manual page with the specific index. see <code>helpTexts</code> for a list of indeces.
     * @param index Index of the page to show.
     */
    public final void showManualPage(int index) {
        // The index is the manual list selection; the form is rebuilt on every call.
        manualForm = new Form(helpTexts[index][0]);

        manualForm.addCommand(backCommand);
        manualForm.setCommandListener(this);
        manualForm.append(helpTexts[index][1]);

        Display.getDisplay(Snake.this).setCurrent(manualForm);
    }

    /**
     * Show the license.
     */
    public final void showLicense() {
        // Shows row 1 of helpTexts, the terms of use.
        licenseForm = new Form(helpTexts[1][0]);
        licenseForm.addCommand(okCommand);
        // Exit, of type BACK, quits through commandAction while this form is current.
        licenseForm.addCommand(exitCommand);
        licenseForm.setCommandListener(this);

        licenseForm.append(helpTexts[1][1]);

        Display.getDisplay(Snake.this).setCurrent(licenseForm);
    }

    /**
     * Show all settings available.
     */
    public final void showSettings(final int index) {
        // Rebuilt on every call, so each row's icon reflects the stored value.
        settingsList = new List("Settings:", Choice.IMPLICIT);
        settingsList.addCommand(okCommand);
        settingsList.addCommand(backCommand);
        
        // Stored speed is 0 to 9; it is shown as 1 to 10.
        int speed = Integer.parseInt(SettingsStore.get("speed", "3")) + 1;

        settingsList.append("Game speed: " + speed, iconImage);

        // Sound
        if (Integer.parseInt(SettingsStore.get("sound", "1")) == 1) {
            settingsList.append("Sound", settingOnImage);
        } else {
            settingsList.append("Sound", settingOffImage);
        }

        // Fullscreen
        if (Integer.parseInt(SettingsStore.get("fullscreen", "0")) == 1) {
            settingsList.append("Show fullscreen", settingOnImage);
        } else {
            settingsList.append("Show fullscreen", settingOffImage);
        }

        // Maximize sandbox size
        if (Integer.parseInt(SettingsStore.get("maximize", "0")) == 1) {
            settingsList.append("Maximize sandbox", settingOnImage);
        } else {
            settingsList.append("Maximize sandbox", settingOffImage);
        }

        // Many apples
        if (Integer.parseInt(SettingsStore.get("more_apples", "1")) == 1) {
            settingsList.append("Spawn apples", settingOnImage);
        } else {
            settingsList.append("Spawn apples", settingOffImage);
        }
        
        settingsList.setCommandListener(this);
        // The index must be 0 to 4, matching the order of the appends above.
        settingsList.setSelectedIndex(index, true);

        Display.getDisplay(Snake.this).setCurrent(settingsList);
    }

    /**
     * Rebuilds the high score form from the stored scores and shows it, one dated line per real
     * score.
     */
    public final void showHighScores() {
        // Rebuilt each time, so a score saved since the last visit appears.
        highScoresForm = new Form("High scores");
        highScoresForm.addCommand(backCommand);
        highScoresForm.setCommandListener(this);
        
        // Always ten entries, with missing ones padded as time 0 and score 0.
        ScoreRecord s[] = ScoreStore.loadScores();
        Calendar scoreTime = Calendar.getInstance();
        // The Calendar turns the stored epoch milliseconds into local date fields.
        scoreTime.setTimeZone(TimeZone.getDefault());

        for (int i = 0, len = s.length; i < len; i++) {
            // saveScore only inserts a score above a padding entry's 0, so padding stays at the
            // end, and the first time of 0 ends the list.
            if (s[i].time != 0) {

                // Get the record's date and time in UTC and convert it to local time.
                scoreTime.setTime(new Date(s[i].time));
                String line = "";

                // Index
                if (i < 9) {
                    // Pads the rank to two digits: rank 1 gives "01. " and rank 10 gives "10. ".
                    line += "0";
                }
                line += (i + 1) + ". ";

                // Date
                if (scoreTime.get(Calendar.DATE) < 10) {
                    // Pads the day to two digits, for example 5 becomes "05".
                    line += "0";
                }
                line += scoreTime.get(Calendar.DATE) + ".";

                // Calendar.MONTH counts from 0, so one is added; month index 2 prints as "03".
                if (scoreTime.get(Calendar.MONTH) + 1 < 10) {
                    line += "0";
                }
                line += (scoreTime.get(Calendar.MONTH) + 1) + ".";

                // Two spaces separate the date from the score.
                line += scoreTime.get(Calendar.YEAR) + "  ";
                line += s[i].score;
                
                highScoresForm.append(line + "\n");
            } else {
                // Score is invalid, meaning we have reached the end of valid scores.
                break;
            }
        }
        
        Display.getDisplay(Snake.this).setCurrent(highScoresForm);
    }
}
