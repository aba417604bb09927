package gui;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.contactless.TargetProperties;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.DeviceCheck;

/**
 * Runs the game in MicroEmulator's headless runner inside the test JVM, as the README starts it,
 * and drives it through its screens: taps, keys, commands and tag reads. Everything the game
 * prints is kept for the log checks.
 */
final class Phone {
    static final String JAD = "src/main/jad/WorldFlags.jad";
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static Thread runner;
    private static MainMIDlet midlet;

    private Phone() {}

    /** Starts the game with the JAD, whose attributes the given "Name: value" lines add to or replace. */
    static MainMIDlet start(boolean nfc, String... attributes) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        StringBuffer text = new StringBuffer();
        for (String line : Files.readAllLines(Paths.get(JAD))) {
            String name = line.substring(0, line.indexOf(':') + 1);
            if (Arrays.stream(attributes).noneMatch(attribute -> attribute.startsWith(name))) {
                text.append(line).append('\n');
            }
        }
        for (String attribute : attributes) {
            text.append(attribute).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        if (nfc) {
            System.setProperty("microedition.contactless.version", "1.0");
        }
        // Tags come through tag(): the NFC stand-in's reader gets no input of its own, and
        // surefire's commands on the JVM's standard input stay surefire's.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        final String[] args = {"--resizableDevice", "360", "640", "--appclassloader", "system",
                "--propertiesjad", jad.getPath(), "gui.MainMIDlet"};
        runner = new Thread(() -> Headless.main(args));
        runner.setDaemon(true);
        runner.start();
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet, 20000);
        midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        // the game makes its Display first: one made here at the same time could be another
        waitFor("the display", () -> field(midlet, "display") != null, 20000);
        return midlet;
    }

    static MainMIDlet midlet() {
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** Waits until the screen shows the given Displayable, as after the loading splash. */
    static void waitForScreen(Displayable screen) {
        waitFor("the screen " + screen, () -> current() == screen, 30000);
    }

    /** A click as a person makes it: the screen that the press switches to is shown before the release. */
    static void tap(int x, int y) {
        access().pointerPressed(x, y);
        handled();
        handled();
        access().pointerReleased(x, y);
        handled();
    }

    static void command(Displayable screen, String commandField) {
        command(screen, commandField, screen);
    }

    /** The command kept in that field of owner, chosen on the screen. */
    static void command(Object owner, String commandField, Displayable screen) {
        access().commandAction((Command) field(owner, commandField), screen);
        handled();
    }

    static void key(int keyCode) {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        handled();
    }

    /** Waits until the phone's event thread has handled the events sent before. */
    static void handled() {
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // the app has ended
        }
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(done::countDown);
        try {
            // an event that ends the app leaves the call undone
            if (!done.await(5, TimeUnit.SECONDS) && MIDletBridge.getMIDletContext(midlet) != null) {
                fail("the events were not handled");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A tag with that id laid on the phone, handed on as the NFC reader hands it. */
    static void tag(String id) {
        DeviceCheck.getInstance().targetDetected(new TargetProperties[] {() -> id});
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    static Object field(Object owner, String name) {
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static MenuCanvas menu() {
        return midlet().getMenuCanvas();
    }

    static CardGameCanvas game() {
        return (CardGameCanvas) field(midlet(), "playScreen");
    }

    static String status() {
        return (String) field(game(), "statusMessage");
    }

    /** Before a test: the menu, also where an earlier test failed on another screen. */
    static void toMenu() {
        if (current() != midlet().getSplashScreen()) {
            game().endGame();
            Display.getDisplay(midlet()).setCurrent(menu());
        }
        waitForScreen(menu());
    }

    /** Taps minus down to 2, then plus up to the count. */
    static void setCount(int count) {
        while ((Integer) field(menu(), "cardCount") > 2) {
            tap(80, 135);
        }
        while ((Integer) field(menu(), "cardCount") < count) {
            tap(280, 135);
        }
    }

    /** From the menu: a game of that many cards in mode 1 or 2. */
    static CardGameCanvas play(int mode, int cards) {
        setCount(cards);
        tap(180, mode == 1 ? 322 : 442);
        waitForScreen(game());
        return game();
    }

    /** Lays the tag on the phone, sees the message, and waits until the tap is done. */
    static void card(String id, String message) {
        int taps = (Integer) field(game(), "tapCount");
        see(id, message);
        waitFor("the tap", () -> (Integer) field(game(), "tapCount") > taps, 5000);
    }

    static void see(String id, String message) {
        tag(id);
        waitFor(message, () -> message.equals(status()), 5000);
    }

    static String code(int card) {
        String uri = game().seqToUri(card);
        return uri.substring(0, uri.indexOf(uri.indexOf('-') >= 0 ? '-' : '.'));
    }

    static void waitForEnd() {
        waitFor("the end", () -> (Integer) field(game(), "phase") == CardGameCanvas.PHASE_NONE, 5000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
