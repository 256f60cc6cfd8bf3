/*
 * Runs the midlet under Phone's headless emulator and steps through its screens by key codes and
 * touches, checking the menu items, the screen shown, the music players and the saved settings
 * that the midlet keeps in fields. Touches at y 100, 140 and 180 pick the first three menu items,
 * and the lower-left and lower-right corners act as the left and right soft keys.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The screens around the game: splash, menus, settings, Info and help pages, Exit.
public class HelBoyTest {

    @Test
    public void launchShowsTheLogoThenTheTitleWithMusicAndATouchOpensTheMenu() throws Exception {
        // Time is taken before the start, so the check covers the logo's full stay of at least 1.8
        // s.
        long started = System.currentTimeMillis();
        HelBoy midlet = Phone.start();
        assertEquals(0, midlet.splash.state);
        Phone.waitFor("the title screen", () -> midlet.splash.state == 2);
        assertTrue(System.currentTimeMillis() - started >= 1800);
        Phone.waitFor("the welcome music", () -> midlet.welcomePlayer != null);
        Thread.sleep(300);
        midlet.splash.pointerPressed(120, 200);
        Phone.shows(midlet, midlet.menu);
        // Leaving the title stops the welcome music.
        assertNull(midlet.welcomePlayer);
    }

    @Test
    public void theMainMenuCursorWrapsAndTheChosenItemOpens() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        MenuScreen menu = midlet.menu;
        assertArrayEquals(new String[] {"New Game", "Sound off", "Info", "How To Play"}, Phone.items(menu));
        assertEquals("Exit", menu.secondaryCommand.getLabel());
        // Up from the first item wraps to the last, and down from the last wraps to the first.
        menu.keyPressed(midlet.upKey);
        assertEquals(3, menu.getSelected());
        menu.keyPressed(midlet.downKey);
        assertEquals(0, menu.getSelected());

        // Info opens a submenu whose soft key reads Back and returns to screen 1.
        menu.pointerPressed(100, 180);
        assertArrayEquals(new String[] {"High Score", "Strategy", "About Us", "Disclaimer"}, Phone.items(menu));
        assertEquals("Back", menu.secondaryCommand.getLabel());
        menu.keyPressed(midlet.softKeyTwo);
        assertEquals(1, midlet.screen);
        assertEquals("New Game", menu.items[0]);
        menu.pointerPressed(100, 260);
        assertEquals(1, midlet.menuDepth);
    }

    @Test
    public void theSoundItemFlipsAndOnlyASoundOnGamePlaysItsPlayers() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        // The label offers the other choice: Sound on appears once sound is muted, and while muted
        // neither the music nor the jump sound gets a player.
        midlet.menu.pointerPressed(100, 140);
        assertEquals("Sound on", midlet.menu.items[1]);
        midlet.menu.pointerPressed(100, 100);
        midlet.helpBox.keyPressed(midlet.softKeyOne);
        GameCanvas game = midlet.game;
        Phone.shows(midlet, game);
        game.keyPressed(midlet.upKey);
        assertNull(midlet.backgroundPlayer);
        assertNull(midlet.jumpPlayer);

        game.keyPressed(midlet.softKeyTwo);
        Phone.shows(midlet, midlet.menu);
        // With a game to resume the sound item is third, so the touch at y 180 flips it.
        midlet.menu.pointerPressed(100, 180);
        assertEquals("Sound off", midlet.menu.items[2]);
        midlet.menu.pointerPressed(100, 100);
        Phone.shows(midlet, game);
        assertNotNull(midlet.backgroundPlayer);
        // A new jump needs the last one landed, since jumped blocks it.
        Phone.waitFor("a landing", () -> !game.jumped);
        game.keyPressed(midlet.upKey);
        assertNotNull(midlet.jumpPlayer);
    }

    @Test
    public void theSoundSettingAndDifficultyComeBackAfterARestart() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        midlet.menu.pointerPressed(100, 140);
        // Difficulty is set directly and saved together with the sound setting.
        midlet.difficulty = 5;
        midlet.settings.save();
        HelBoy restarted = Phone.toMenu(Phone.restart(midlet));
        assertTrue(restarted.settings.soundMuted);
        assertEquals("Sound on", restarted.menu.items[1]);
        assertEquals(5, restarted.difficulty);
    }

    @Test
    public void infoPagesScrollBetweenTheirEndsAndGoBack() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        FormScreen page = midlet.helpBox;
        midlet.menu.pointerPressed(100, 180);
        midlet.menu.pointerPressed(100, 140);
        Phone.shows(midlet, page);
        assertEquals("Strategy", page.message);
        // The page is painted before the scrolling keys and after each one.
        page.serviceRepaints();
        page.keyPressed(midlet.upKey);
        assertEquals(0, page.firstLine);
        for (int i = 0; i < page.totalLines; i++) {
            page.keyPressed(midlet.downKey);
            page.serviceRepaints();
        }
        // Down stops once the last line shown is the last line of text.
        assertEquals(page.totalLines, page.lastLine);
        int last = page.firstLine;
        assertTrue(last > 0);
        page.pointerPressed(120, 150);
        // Dragging 50 px down scrolls one line back.
        page.pointerDragged(120, 200);
        assertEquals(last - 1, page.firstLine);

        page.pointerPressed(10, 390);
        Phone.shows(midlet, midlet.menu);
        assertEquals(13, midlet.screen);
        midlet.settings.progress = 4321;
        midlet.menu.pointerPressed(100, 100);
        assertEquals("High Score", page.message);
        assertEquals(130, midlet.screen);
        page.keyPressed(midlet.softKeyOne);
        midlet.menu.keyPressed(midlet.softKeyTwo);
        assertEquals(1, midlet.screen);
    }

    @Test
    public void howToPlayShowsTheHelpAndOkReturnsToTheMenu() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        // Up from New Game wraps to How To Play, which fire opens.
        midlet.menu.keyPressed(midlet.upKey);
        midlet.menu.keyPressed(midlet.fireKey);
        Phone.shows(midlet, midlet.helpBox);
        assertEquals("Help", midlet.helpBox.message);
        assertTrue(midlet.helpBox.lineCount > 4);
        midlet.helpBox.pointerPressed(10, 390);
        Phone.shows(midlet, midlet.menu);
        assertEquals(1, midlet.screen);
    }

    @Test
    public void exitAsksNoReturnsAndYesQuits() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        // The first soft key two asks to exit, and the second takes it back.
        midlet.menu.keyPressed(midlet.softKeyTwo);
        assertTrue(midlet.exitRequested);
        midlet.menu.keyPressed(midlet.softKeyTwo);
        assertFalse(midlet.exitRequested);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Asking again by touch and answering in the lower-left corner quits: the midlet is no
        // longer current and the settings are marked exiting.
        midlet.menu.pointerPressed(220, 390);
        midlet.menu.pointerPressed(10, 390);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(midlet.settings.exiting);
    }
}
