/*
 * Plays one keypad game with a player id set in the descriptor and checks that it saves its best
 * time on quit. The game starts once for the class and is taken past the help screen to the menu.
 * The tests run in name order because job11 ends the app and reads the best time that job06
 * leaves. The helpers send key codes taken from the game canvas and read its private fields
 * through Phone.field.
 */
package gui;

import static gui.Phone.field;
import static gui.Phone.game;
import static gui.Phone.key;
import static gui.Phone.play;
import static gui.Phone.printed;
import static gui.Phone.status;
import static gui.Phone.waitFor;
import static gui.Phone.waitForEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.DataStore;

/** The game by keypad, with a player id in the descriptor: jobs 6, 12 (key rows) and 11. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeypadTest {
    static MainMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // The two attributes replace or add to those of the JAD, and true sets the contactless
        // property, so the phone has NFC.
        midlet = Phone.start(true, "Input-Mode: keypad", "User-Id: player7");
        waitFor("the start", () -> midlet.getSplashScreen() != null, 10000);
        Phone.waitForScreen((Canvas) field(midlet, "helpScreen"));
        // This tap on the help screen must lead to the menu, which the next line waits for.
        Phone.tap(105, 586);
        Phone.waitForScreen(midlet.getMenuCanvas());
    }

    /**
     * Sends one press and release of the game action, then checks where the cursor ended.
     */
    static void move(int action, int col, int row) {
        key(game().getKeyCode(action));
        assertEquals(col, field(game(), "cursorCol"));
        assertEquals(row, field(game(), "cursorRow"));
    }

    /** Moves the cursor to the cell (row * 3 + column) and presses fire. */
    static void fire(int cell) {
        // The cursor walks the cells in reading order: a RIGHT that wraps to column 0 is followed
        // by a DOWN. From cell 0 to 6 it steps 1, 2, 3, 4, 5, 6. The loop ends only on a cell the
        // cursor can reach.
        while ((Integer) field(game(), "cursorRow") * 3 + (Integer) field(game(), "cursorCol") != cell) {
            key(game().getKeyCode(Canvas.RIGHT));
            if ((Integer) field(game(), "cursorCol") == 0) {
                key(game().getKeyCode(Canvas.DOWN));
            }
        }
        key(game().getKeyCode(Canvas.FIRE));
    }

    static void open(int cell, String message) {
        // The count is read before firing, because the status message can match before the tap has
        // finished.
        int taps = (Integer) field(game(), "tapCount");
        fire(cell);
        waitFor(message, () -> message.equals(status()), 5000);
        waitFor("the tap", () -> (Integer) field(game(), "tapCount") > taps, 5000);
    }

    /** The colour at (x, y) of the game screen as painted. */
    static int pixel(int x, int y) {
        // The size is the 360 by 640 device given to the runner, and the mask drops the alpha
        // byte, so 0xfff0f0f0 gives 0xf0f0f0.
        Image screen = Image.createImage(360, 640);
        game().paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void job06_playByKeypad() throws Exception {
        int from = printed().length();
        CardGameCanvas game = play(1, 4);
        // A tag laid on the phone in keypad mode must not count as a tap, which the zero count
        // after the pause checks.
        Phone.tag("ignored");
        Thread.sleep(300);
        assertEquals(0, field(game, "tapCount"));
        // Each step checks a wrap: RIGHT from column 2 gives column 0, and DOWN from row 3 gives
        // row 0.
        move(Canvas.LEFT, 2, 0);
        move(Canvas.UP, 2, 3);
        move(Canvas.RIGHT, 0, 3);
        move(Canvas.DOWN, 0, 0);
        open(0, "Tap the matching card");
        // The partner is the cell from 1 to 3 whose country code, cut from seqToUri at the first
        // '-' or '.', equals that of cell 0.
        int partner = Phone.code(0).equals(Phone.code(1)) ? 1 : Phone.code(0).equals(Phone.code(2)) ? 2 : 3;
        open(partner, "Correct Match!");
        // Cell 6 lies beyond the four cards, so firing there leaves the count at 2.
        fire(6);
        Thread.sleep(800);
        assertEquals(2, field(game, "tapCount"));

        // matched cards small: cell 0 (column 0, row 0) has its small frame, not the large one
        key(game.getKeyCode(Canvas.RIGHT));
        assertEquals(0xf0f0f0, pixel(90 - 18, 128));
        assertNotEquals(0x000000, pixel(90 - 36, 128));
        int other = partner == 1 ? 2 : 1;
        // Column c is probed at x = (c + 1) * 90 - 36, so other = 2 gives x 234.
        assertEquals(0x000000, pixel((other + 1) * 90 - 36, 128));

        open(other, "Tap the matching card");
        // This is the remaining cell of 1, 2 and 3: partner 1 and other 2 give 3.
        open(6 - partner - other, "Correct Match!");
        waitForEnd();
        // Only output printed after this game started is checked.
        String log = printed().substring(from);
        assertTrue(log, log.contains(",StartGame,player7,0"));
        assertTrue(log.contains(",KeyPress,player7,"));
        assertTrue(log.contains(",CardTap,player7,"));
    }

    @Test
    public void job11_quitSavesBestTimesAndEndsTheApp() {
        // The best time must already be set, here by job06.
        int best = midlet.getDataStore().getBestTime("n=2,g=1");
        assertNotEquals(CardGameCanvas.unsetBestTime(), best);
        Phone.tap(140, 586);
        waitFor("the app to end", () -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
        // A fresh store loading what was saved shows that quitting wrote the best time.
        DataStore saved = new DataStore(CardGameCanvas.unsetBestTime());
        saved.load();
        assertEquals(best, saved.getBestTime("n=2,g=1"));
    }
}
