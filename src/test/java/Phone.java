import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs HelBoy in MicroEmulator's headless mode inside the test JVM, as the phone would.
class Phone {

    static HelBoy start() {
        if (MIDletBridge.getCurrentMIDlet() instanceof HelBoy) quit((HelBoy) MIDletBridge.getCurrentMIDlet());
        // The record stores are kept in memory rather than on disk.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "HelBoy"});
        return current();
    }

    // Quits HelBoy and starts it again on the same record stores.
    static HelBoy restart(HelBoy midlet) {
        quit(midlet);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return current();
    }

    static HelBoy current() {
        HelBoy midlet = (HelBoy) MIDletBridge.getCurrentMIDlet();
        waitFor("the splash screen", () -> midlet.display.getCurrent() == midlet.splash);
        return midlet;
    }

    // Quits as Exit > Yes does, and ends the game loop as the end of the phone's process would;
    // left running, a HelBoy is destroyed by the next start and saves into that start's record store.
    static void quit(HelBoy midlet) {
        midlet.destroyApp(true);
        Thread loop = midlet.game.thread;
        // Clearing thread ends the loop in run, which checks it each pass, and the notify wakes
        // the loop if it is waiting.
        midlet.game.thread = null;
        synchronized (midlet.game) {
            midlet.game.notify();
        }
        // The loop is joined so that no tick runs on into the next start.
        try { if (loop != null) loop.join(); } catch (InterruptedException e) {}
    }

    // The title screen's touch goes on through updateResume; the tests skip the splash's two seconds.
    static HelBoy toMenu(HelBoy midlet) {
        midlet.updateResume();
        shows(midlet, midlet.menu);
        return midlet;
    }

    static HelBoy newGame() {
        HelBoy midlet = toMenu(start());
        midlet.menu.pointerPressed(100, 100);
        shows(midlet, midlet.helpBox);
        midlet.helpBox.keyPressed(midlet.softKeyOne);
        shows(midlet, midlet.game);
        waitFor("play", () -> midlet.game.running);
        return midlet;
    }

    static String[] items(MenuScreen menu) {
        return Arrays.copyOf(menu.items, menu.itemCount);
    }

    static byte[] savedState() throws Exception {
        // Record 3 holds the bytes that encodeState produces.
        RecordStore store = RecordStore.openRecordStore("Veer4", false);
        byte[] state = store.getRecord(3);
        store.closeRecordStore();
        return state;
    }

    static void shows(HelBoy midlet, Object screen) {
        waitFor(screen.getClass().getName(), () -> midlet.display.getCurrent() == screen);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // 500 tries 20 ms apart give about 10 s.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) {}
        }
        fail("no " + what + " within 10 s");
    }
}
