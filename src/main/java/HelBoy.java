/*
 * Runs the MIDlet: it builds the splash screen, game canvas, menu list and text screen, loads
 * saved settings, and routes every command through one numeric screen id. A child screen's id is
 * its parent's id times ten plus the chosen row, so Select moves down by multiplying and Back or
 * Ok moves up by dividing by ten. showScreen turns an id into a displayed screen, buildMenu
 * refills the one shared list for the main and Info menus, and playSound and stopSound manage
 * seven lazily created MIDI or MP3 players, keeping at most one of the exclusive tunes alive.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// HelBoy.java — entry point and game controller
///////////////////////////////////////////////////////////////////////////////
public class HelBoy extends MIDlet implements CommandListener {

    /**
     * Display for this MIDlet, fetched once in the constructor and used for every screen switch.
     */
    public Display display;
    /**
     * Set back to true whenever the jump sound case runs, even if no new player was started.
     */
    public boolean  ready  = true;

    /**
     * Created before settings.load() runs, because restoring saved state writes straight into this
     * canvas's fields.
     */
    public GameCanvas  game;
    SplashScreen        splash;
    public SaveManager settings;

    /**
     * Id of the screen now shown; commandAction derives the next id from it by multiplying or
     * dividing by ten.
     */
    int         screen;
    /**
     * True when the main menu shows Resume as its first row, which shifts every other row's index
     * down by one.
     */
    boolean     canResume  = false;
    MenuScreen  menu;

    /**
     * Ok and Back are handled the same way in commandAction, so either one returns to the parent
     * screen.
     */
    Command okCommand       = new Command("Ok",     Command.OK,     2);
    Command backCommand     = new Command("Back",   Command.CANCEL, 1);
    Command exitCommand     = new Command("Exit",   Command.CANCEL, 2);
    Command selectCommand   = new Command("Select", Command.OK,     1);
    Command endCommand      = new Command("End",    Command.EXIT,   0);

    /**
     * Single text screen reused for help, info pages and level intros; each showScreen case resets
     * its title and text.
     */
    FormScreen helpBox = null;

    /**
     * Each player is created on first use and set back to null by stopSound, so a null field means
     * that sound must be built again.
     */
    Player welcomePlayer;
    Player backgroundPlayer;
    Player levelCompletePlayer;
    Player gameOverPlayer;
    Player congratulationPlayer;
    Player jumpPlayer;
    Player swordPlayer;

    /**
     * Printed to the console when the first level intro is shown.
     */
    int lastX, lastY;

    int upKey        = -1;
    int downKey      = -2;
    int leftKey      = -3;
    int rightKey     = -4;
    int softKeyOne   = -6;
    int softKeyTwo   = -7;
    int fireKey      = -5;

    /**
     * Set by the Exit command; commandAction does not end the app itself.
     */
    boolean exitRequested;
    /**
     * Set whenever sound is switched from the main menu.
     */
    boolean soundToggled;

    /**
     * Stored as record 4 by SaveManager; saved only while it is above zero.
     */
    public int     difficulty = 3;
    public boolean started;

    /**
     * Chooses in showScreen(100) between starting a new game and starting the current stage.
     */
    boolean firstLevel;
    /**
     * Menu row remembered at each depth, 0 to 3, so Back can put the highlight back on the row the
     * user left.
     */
    int savedItem0, savedItem1;
    /**
     * How many Select steps have been taken below the main menu; buildMenu(1) resets it to 0.
     */
    int menuDepth = 0;
    int savedItem2, savedItem3;

    // -----------------------------------------------------------------------
    public HelBoy() {
        // The order matters: the SaveManager and fonts come first, and settings.load() follows the
        // GameCanvas because restoring state writes into it.
        display  = Display.getDisplay(this);
        settings = new SaveManager(this);
        BitmapFont.loadFonts();

        splash = new SplashScreen(this);
        game   = new GameCanvas(this);
        settings.load();

        menu = new MenuScreen("Menu", this);
        menu.setCommandListener(this);
        menu.addCommand(selectCommand);

        helpBox = new FormScreen(this);
        helpBox.setCommandListener(this);
        helpBox.addCommand(okCommand);

        // The app starts on the splash screen, id 0.
        showScreen(0);
    }

    /**
     * Shows the main menu with Resume offered only when a saved game exists, and highlights the
     * first row.
     */
    public void updateResume() {
        canResume = settings.gameSaved;
        showScreen(1);
        menu.setSelected(0, true);
    }

    // -----------------------------------------------------------------------
    void buildMenu(int whichScreen) {
        // Rebuilds the shared menu list for the main menu (id 1) or the Info submenu (id 13);
        // other ids leave it unchanged.
        int count;
        switch (whichScreen) {
            case 1:
                // Returning to the main menu always clears the Back-navigation depth.
                menuDepth = 0;
                count = menu.getItemCount();
                // Removing row 0 once for each starting item empties the list whatever its length.
                for (int i = 0; i < count; i++) menu.removeItem(0);
                menu.setTitle("");
                try {
                    // Resume goes first when present, so the other rows move down one index;
                    // commandAction adds 1 to the index when Resume is absent so ids stay the
                    // same.
                    if (canResume) menu.addItem("Resume");
                    menu.addItem("New Game");
                    // The label names the action a tap will perform, so it shows the opposite of
                    // the current setting.
                    if (!settings.soundMuted) menu.addItem("Sound off");
                    else                        menu.addItem("Sound on");
                    menu.addItem("Info");
                    menu.addItem("How To Play");
                } catch (Exception e) {}
                // The main menu offers Exit and the submenu offers Back; each case removes the
                // other command so only one is shown.
                menu.removeCommand(backCommand);
                menu.addCommand(exitCommand);
                break;

            case 13:
                count = menu.getItemCount();
                for (int i = 0; i < count; i++) menu.removeItem(0);
                menu.setTitle("Info");
                try {
                    menu.addItem("High Score");
                    menu.addItem("Strategy");
                    menu.addItem("About Us");
                    menu.addItem("Disclaimer");
                } catch (Exception e) {}
                menu.removeCommand(exitCommand);
                menu.addCommand(backCommand);
                break;
        }
    }

    // -----------------------------------------------------------------------
    public void showScreen(int which) {
        switch (which) {

            case 0:
                display.setCurrent(splash);
                screen = 0;
                break;

            case 1:
            // Both menus share one List, so only its contents and commands change.
            case 13:
                buildMenu(which);
                display.setCurrent(menu);
                screen = which;
                break;

            // Id 10 is Resume (row 0 of the main menu when a save exists).
            case 10:
                game.prepareGame();
                display.setCurrent(game);
                screen = 10;
                break;

            // New Game goes through the first level intro, id 1001, before play starts.
            case 11:
                showScreen(1001);
                break;

            // Toggles and saves the sound setting, then relabels the menu; the display and screen
            // stay on the main menu.
            case 12:
                soundToggled = true;
                settings.soundMuted = !settings.soundMuted;
                settings.save();
                buildMenu(1);
                break;

            // How To Play, id 14; Ok returns to id 1.
            case 14:
                helpBox.setMessage("Help");
                helpBox.wrapText(
                    "Keys:\n" +
                    " Touch on Up Arrow to Jump\n" +
                    " Touch on down Arrow To Defence\n" +
                    " Touch on Right Arrow to run \n" +
                    " Touch on Sword To Attack."
                );
                display.setCurrent(helpBox);
                screen = 14;
                break;

            // Reached by Ok on a level intro (1000 / 10 = 100); the game then runs as screen 11,
            // whose parent under the divide-by-ten rule is the main menu.
            case 100:
                if (firstLevel) game.startNewGame();
                else            game.startStage();
                display.setCurrent(game);
                screen = 11;
                break;

            // Shows only the title; no text is set here.
            case 130:
                helpBox.setMessage("High Score");
                display.setCurrent(helpBox);
                screen = 130;
                break;

            case 131:
                helpBox.setMessage("Strategy");
                helpBox.wrapText(
                    "Zoom in to the world of adventure and thrill with the " +
                    "amazing game of Hel Boy. In this game, the player will " +
                    "have to prove himself in different levels. He will have " +
                    "to show his strength in sword fighting match to win " +
                    "Princess heart. The player has to attack on the train " +
                    "and defeat the opponents. The opponents will fire bullets. " +
                    "Safely, go close to them and fight with the sword. " +
                    "Remember, the opponent and player have a health meter, " +
                    "which ever meter gets over first, looses the match. In " +
                    "the next level. Fight and defeat the guards and send the " +
                    "love message to the Princess. Final level holds the " +
                    "ultimate battle for you. This is the toughest fight with " +
                    "the King, for your native land and love. So go for it " +
                    "and prove your strength and love."
                );
                display.setCurrent(helpBox);
                screen = 131;
                break;

            case 132:
                helpBox.setMessage("About Us");
                helpBox.wrapText(
                    "Copyright 2014 Sample Studio Ltd. Example City." +
                    "For more details please contact us at www.studio.example  " +
                    "Hel Boy Version  1.0.0."
                );
                display.setCurrent(helpBox);
                screen = 132;
                break;

            case 133:
                helpBox.setMessage("Disclaimer");
                helpBox.wrapText(
                    "By running this application, you do acknowledge that you " +
                    "have read and accepted this disclaimer. Developed with " +
                    "the sole aim to entertain, our gaming applications are " +
                    "exclusively inventive and creative endeavors of ours. " +
                    "Any resemblance with our applications should be " +
                    "considered as merely coincidental and unintentional. \n" +
                    "Privacy Policy \n " +
                    "what information do we collect? \n " +
                    "We collect information from you when you complete your " +
                    "game we take your name for displaying score by your name.\n " +
                    "What do we use information for?\n " +
                    "We use information only for saving the score of user by " +
                    "his name \n  " +
                    "How do we protect your information?\n " +
                    " Even though we only take user’s name then too we take " +
                    "variety of measures to protect the information of user\n " +
                    "Do we use cookies?\n No, we do not use cookies\n" +
                    "Do we disclose information to outside parties?\n No we " +
                    "don’t sell, trade or otherwise transfer to outside " +
                    "parties your personally identifiable information.\n" +
                    "This does not include trusted third parties who assist " +
                    "us in operating our website, conducting our business, " +
                    "or serving you so long as those parties agree to keep " +
                    "this information confidential." +
                    "We may also release your information when we believe " +
                    "such a release is appropriate to comply with the law, " +
                    "enforce our company policies, and protect ours or " +
                    "others rights, property or safety.\n" +
                    "However non personally identifiable visitor information " +
                    "may be provided to other parties for marketing, " +
                    "advertising or other uses.\n" +
                    "Third Party Links\n" +
                    "Occasionally, at our discretion, we may include, " +
                    "advertise or offer third party products or services in " +
                    "our apps/ games. These parties have separate and " +
                    "independent privacy policies. We therefore have no " +
                    "responsibility or liability for the content and " +
                    "activities of these parties. Nonetheless, we seek to " +
                    "protect integrity of our site and welcome any feedback " +
                    "about these parties.\n" +
                    "Online (game/ app) privacy policy only\n" +
                    "This privacy policy applies only to information " +
                    "collected through our games/apps and not to information " +
                    "collected offline or through any other source.\n" +
                    "Terms and Conditions.\n" +
                    "Please also visit our terms and conditions section " +
                    "establishing the use, disclaimers and limitations of " +
                    "liability governing the use of our website at " +
                    "www.studio.example  \n" +
                    "Your consent\n " +
                    "By downloading our app/ game on your handset you " +
                    "consent to our Privacy Policy.\n" +
                    "Changes to our privacy policy.\n" +
                    "If we decide to change our privacy policy, we will post " +
                    "those changes on these pages.\n" +
                    "These policies were last modified on 8/03/13\n" +
                    "Contacting Us\n" +
                    "If there are any questions regarding privacy policies " +
                    "you may contact us using the information below.\n" +
                    "Sample Studio \n" +
                    "1 Example Street, Example City.\n" +
                    "Cont: 555-0100\n" +
                    "Email: contact@studio.example\n" +
                    "Web: www.studio.example "
                );
                display.setCurrent(helpBox);
                screen = 133;
                break;

            // level intro screens
            case 1001:
                System.out.println("x=" + lastX + "y=" + lastY);
                helpBox.setMessage("Sword Fighting");
                helpBox.wrapText(
                    " To Jump the Player Tap on it.\n" +
                    "Get ready to prove yourself in a sword fighting match " +
                    "with your opponent to win the heart of Princess. Stay " +
                    "alert, fight hard and get ready for the next level."
                );
                display.setCurrent(helpBox);
                screen   = 1000;
                // Only the first intro sets firstLevel, so showScreen(100) starts a fresh game
                // instead of a stage.
                firstLevel = true;
                break;

            case 1002:
                helpBox.setMessage("Attack on the Train");
                helpBox.wrapText(
                    "Here the player has to attack on the train, to beat " +
                    "the officers. But it will be really difficult to beat " +
                    "the them. So fight hard and defeat the opponents in " +
                    "the sword fighting match."
                );
                display.setCurrent(helpBox);
                screen   = 1000;
                // Later intros leave firstLevel false, so showScreen(100) starts the current
                // stage.
                firstLevel = false;
                break;

            case 1003:
                helpBox.setMessage("Message to Princess");
                helpBox.wrapText(
                    "It\u00e2\u20ac\u2122s an interesting but a really tough task to do. " +
                    "You have to send a message to the Princess. But beware " +
                    "of the guards and beat them with your sword. Be quick " +
                    "and send your love to the Princess."
                );
                display.setCurrent(helpBox);
                screen   = 1000;
                firstLevel = false;
                break;

            case 1004:
                helpBox.setMessage("Fight with King");
                helpBox.wrapText(
                    "Hey It\u00e2\u20ac\u2122s the final level. Get ready for the ultimate " +
                    "battle with the King. Prove you are the real hero of " +
                    "your homeland and in your love."
                );
                display.setCurrent(helpBox);
                screen   = 1000;
                firstLevel = false;
                break;
        }
    }
    //-------------------------------------------------------------------

    protected void startApp() {}

    /**
     * The game is paused only when the app is not shutting down.
     */
    protected void pauseApp() {
        if (!settings.exiting) game.pauseGame();
    }

    /**
     * Marks the app as exiting before saving so that the flag is written into the saved state,
     * pauses 50 ms, then saves and tells the platform the MIDlet has ended.
     */
    protected void destroyApp(boolean unconditional) {
        settings.exiting = true;
        try { Thread.sleep(50); } catch (Exception e) {}
        settings.save();
        notifyDestroyed();
    }

    // screen ids: a child screen is parent * 10 + selected index
    public void commandAction(Command c, Displayable d) {
        // No return follows, but End matches none of the later branches, so nothing else runs
        // after destroyApp.
        if (c == endCommand) {
            destroyApp(true);
        }

        // --- Select ---
        if (c == List.SELECT_COMMAND || c == selectCommand) {
            int selIndex;
            // True only for ids 0–9, that is, the main menu; for example, with no saved game,
            // tapping New Game at row 0 gives selIndex 1 and leads to id 11.
            if (screen / 10 == 0) {
                selIndex = menu.getSelected();
                if (!canResume) selIndex++;
            }
            else                         selIndex = menu.getSelected();

            // Info is the second-to-last main-menu row with Resume and the last row without it;
            // choosing it keeps the highlight on Info and does not store the row or increase
            // menuDepth.
            if (canResume && selIndex == menu.getItemCount() - 2 && screen == 1) {
                menu.setSelected(menu.getItemCount() - 2, false);
            } else if (!canResume && selIndex == menu.getItemCount() - 1 && screen == 1) {
                menu.setSelected(menu.getItemCount() - 2, false);
            } else {
                // Stores the selected row for the current depth before going one level deeper;
                // depths beyond 3 are not stored.
                if (menuDepth == 0) savedItem0 = menu.selected;
                if (menuDepth == 1) savedItem1 = menu.selected;
                if (menuDepth == 2) savedItem2 = menu.selected;
                if (menuDepth == 3) savedItem3 = menu.selected;
                menuDepth++;
                // The highlight is kept only for Resume and New Game on the main menu; any other
                // choice resets the highlight to row 0 for the next list.
                if (screen != 1 || selIndex >= 2) {
                    menu.setSelected(0, false);
                }
            }
            // Example: on the Info submenu (13), row 1 leads to 131, the Strategy page.
            showScreen(screen * 10 + selIndex);
        }

        // --- Back ---
        else if (c == backCommand || c == okCommand) {
            // Depth drops before the parent is shown; buildMenu(1) may then set it to 0, which
            // decides which saved row is restored below.
            menuDepth--;
            // Integer division gives the parent: 131 → 13, 13 → 1, 1000 → 100 (start play).
            showScreen(screen / 10);
            if (menuDepth == 0) menu.setSelected(savedItem0, false);
            if (menuDepth == 1) menu.setSelected(savedItem1, false);
            if (menuDepth == 2) menu.setSelected(savedItem2, false);
            if (menuDepth == 3) menu.setSelected(savedItem3, false);
        }

        // --- Exit ---
        else if (c == exitCommand) {
            // Only the flag is set; destroyApp is not called from this branch.
            exitRequested = true;
        }
    }

    //=====================================================================
    //-- all method related to sound
    public void playSound(int id) {
        try {
            if (!settings.soundMuted) {
                switch (id) {

                    // --- Welcome ---
                    case 1:
                        // Every other player is stopped and released first, so the welcome tune
                        // never overlaps another sound.
                        stopSound(2); stopSound(3); stopSound(4);
                        stopSound(5); stopSound(6); stopSound(7);
                        // A player that is already non-null is left alone, so repeating the call
                        // does not restart the tune.
                        if (welcomePlayer == null) {
                            welcomePlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/welcome.mid")),
                                "audio/midi");
                            // A loop count of -1 repeats the tune until it is stopped.
                            welcomePlayer.setLoopCount(-1);
                            welcomePlayer.start();
                        }
                        break;

                    // --- Level complete ---
                    case 2:
                        stopSound(1); stopSound(3); stopSound(4);
                        stopSound(5); stopSound(6); stopSound(7);
                        // The player stays non-null after it finishes, so it does not play again
                        // until some other sound's case releases it through stopSound.
                        if (levelCompletePlayer == null) {
                            levelCompletePlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/levelcomplete.mid")),
                                "audio/midi");
                            levelCompletePlayer.start();
                        }
                        break;

                    // --- Game over ---
                    case 3:
                        stopSound(1); stopSound(2); stopSound(4);
                        stopSound(5); stopSound(6); stopSound(7);
                        if (gameOverPlayer == null) {
                            gameOverPlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/gameover.mid")),
                                "audio/midi");
                            gameOverPlayer.start();
                        }
                        break;

                    // --- Congratulation ---
                    case 4:
                        stopSound(1); stopSound(2); stopSound(3);
                        stopSound(5); stopSound(6); stopSound(7);
                        if (congratulationPlayer == null) {
                            congratulationPlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/congratulation.mid")),
                                "audio/midi");
                            congratulationPlayer.start();
                        }
                        break;

                    // --- Background ---
                    case 5:
                        stopSound(1); stopSound(2); stopSound(3);
                        stopSound(4); stopSound(6); stopSound(7);
                        if (backgroundPlayer == null) {
                            backgroundPlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/background.mp3")),
                                "audio/mpeg");
                        }
                        // Unlike the other cases, the background player is restarted whenever it
                        // is not running, even when the player already existed.
                        if (backgroundPlayer.getState() != Player.STARTED) {
                            backgroundPlayer.setLoopCount(-1);
                            backgroundPlayer.start();
                        }
                        break;

                    // --- Jump ---
                    case 6:
                        // Jump leaves the background loop (5) running and releases sword (7);
                        // sword does the reverse, so the two effects take turns without cutting
                        // the music.
                        stopSound(1); stopSound(2); stopSound(3);
                        stopSound(4); stopSound(7);
                        // The jump player is only built and started when null, and only the sword
                        // case releases it, so two jumps in a row give one sound.
                        if (jumpPlayer == null) {
                            jumpPlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/jump.mp3")),
                                "audio/mpeg");
                            if (jumpPlayer.getState() != Player.STARTED) {
                                jumpPlayer.prefetch();
                                jumpPlayer.realize();
                                jumpPlayer.start();
                            }
                        }
                        ready = true;
                        break;

                    // --- Sword ---
                    case 7:
                        stopSound(1); stopSound(2); stopSound(3);
                        stopSound(4); stopSound(6);
                        if (swordPlayer == null) {
                            swordPlayer = Manager.createPlayer(
                                new DataInputStream(
                                    getClass().getResourceAsStream("/sound/sward.mp3")),
                                "audio/mpeg");
                            // A loop count of 1 plays the sword effect once.
                            swordPlayer.setLoopCount(1);
                            swordPlayer.prefetch();
                            swordPlayer.realize();
                            swordPlayer.start();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure while creating or starting a player releases that one sound's player so
            // the next call starts from scratch.
            stopSound(id);
        }
    }

    /**
     * Stops, frees and closes one player and nulls its field so playSound will build it again;
     * unknown ids and null players do nothing.
     */
    public void stopSound(int id) {
        try {
            switch (id) {
                case 1:
                    if (welcomePlayer != null) {
                        welcomePlayer.stop(); welcomePlayer.deallocate();
                        welcomePlayer.close(); welcomePlayer = null; System.gc();
                    }
                    break;
                case 2:
                    if (levelCompletePlayer != null) {
                        levelCompletePlayer.stop(); levelCompletePlayer.deallocate();
                        levelCompletePlayer.close(); levelCompletePlayer = null; System.gc();
                    }
                    break;
                case 3:
                    if (gameOverPlayer != null) {
                        gameOverPlayer.stop(); gameOverPlayer.deallocate();
                        gameOverPlayer.close(); gameOverPlayer = null; System.gc();
                    }
                    break;
                case 4:
                    if (congratulationPlayer != null) {
                        congratulationPlayer.stop(); congratulationPlayer.deallocate();
                        congratulationPlayer.close(); congratulationPlayer = null; System.gc();
                    }
                    break;
                case 5:
                    if (backgroundPlayer != null) {
                        backgroundPlayer.stop(); backgroundPlayer.deallocate();
                        backgroundPlayer.close(); backgroundPlayer = null; System.gc();
                    }
                    break;
                case 6:
                    if (jumpPlayer != null) {
                        jumpPlayer.stop(); jumpPlayer.deallocate();
                        jumpPlayer.close(); jumpPlayer = null; System.gc();
                    }
                    break;
                case 7:
                    if (swordPlayer != null) {
                        swordPlayer.stop(); swordPlayer.deallocate();
                        swordPlayer.close(); swordPlayer = null; System.gc();
                    }
                    break;
            }
        } catch (Exception e) {
            // Failures are logged and not passed on, so callers such as playSound are never
            // interrupted.
            System.out.println("eeeeee in stopSound ----------------" + e);
        }
    }
}
