/*
 * Drives one MIDlet, started once in start, through the game by taps at fixed screen points,
 * commands and tag reads, and checks screens, fields, printed log lines and the best-time store.
 * Methods run in name order and share that MIDlet, so each job test starts with toMenu and most
 * end by tapping the end screen or using the yes command to leave the game. The rules_ tests sort
 * last and check DataStore and TextPainter directly. Along the bottom row, y 586: help's stop is
 * at x 105 and its previous and next at 178 and 251; help is at 128, about at 308 and stop at 52;
 * the finished game's exit is at 216.
 */
package gui;

import static gui.Phone.card;
import static gui.Phone.code;
import static gui.Phone.field;
import static gui.Phone.game;
import static gui.Phone.menu;
import static gui.Phone.play;
import static gui.Phone.see;
import static gui.Phone.setCount;
import static gui.Phone.status;
import static gui.Phone.toMenu;
import static gui.Phone.waitForEnd;
import static gui.Phone.printed;
import static gui.Phone.tap;
import static gui.Phone.waitFor;
import static gui.Phone.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.DataStore;
import unnamed.TextPainter;

/** The game on a phone with NFC, from its first start: jobs 1, 3-5, 7-10, 12 and 14. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static MainMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start(true);
        waitFor("the start", () -> midlet.getSplashScreen() != null, 10000);
    }

    /**
     * Deals until cards 0 and 1 are of two pairs, then plays: a first card, the same card again, a
     * miss, a match, a card of that matched pair, and the last match.
     */
    static void playTwoPairs(int mode) {
        // A deal whose cards 0 and 1 are one pair can't give the miss at t1, so that game is left
        // with the yes command and a new one is dealt.
        while (true) {
            play(mode, 4);
            if (!code(0).equals(code(1))) {
                break;
            }
            Phone.command(game(), "yesCommand");
        }
        card("t0", "Tap the matching card");
        card("t0", "Tap a DIFFERENT card");
        card("t1", "Not a Match!");
        // With four cards and cards 0 and 1 of different pairs, card 2 pairs with one of them and
        // card 3 with the other. If code 2 equals code 0, card 0 is tapped before t2 and card 1
        // before t3; otherwise the other way round.
        int first = code(0).equals(code(2)) ? 0 : 1;
        card("t" + first, "Tap the matching card");
        card("t2", "Correct Match!");
        card("t2", "Already matched");
        card("t" + (1 - first), "Tap the matching card");
        card("t3", "Correct Match!");
        waitForEnd();
    }

    @Test
    public void job01_splashThenHelpOnFirstStartThenMenu() throws Exception {
        // On a first start, with no saved times, the splash is followed by the help slides rather
        // than the menu.
        Displayable help = (Displayable) field(midlet, "helpScreen");
        waitForScreen(help);
        assertNotNull(midlet.getSplashScreen().getBuffer());
        tap(105, 586);
        waitForScreen(menu());
        // After a save, the restarted app is expected to go from the splash to the menu.
        midlet.getDataStore().save();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor("the splash", () -> Phone.current() == midlet.getSplashScreen(), 5000);
        waitForScreen(menu());
    }

    @Test
    public void job03_menuCountStepsByTwoNeverUnderTwo() {
        toMenu();
        assertEquals(12, field(menu(), "cardCount"));
        // The minus at (80, 135) steps 12 down to 10 and the plus at (280, 135) twice takes it to
        // 14; at 2 the minus leaves 2, which is one pair.
        tap(80, 135);
        assertEquals(10, field(menu(), "cardCount"));
        tap(280, 135);
        tap(280, 135);
        assertEquals(14, field(menu(), "cardCount"));
        setCount(2);
        tap(80, 135);
        assertEquals(2, field(menu(), "cardCount"));
        assertEquals(1, menu().getPairCount());
    }

    @Test
    public void job04_eachModeStartsAFreshDeckOfTheChosenCount() {
        toMenu();
        CardGameCanvas game = play(1, 6);
        assertEquals(1, menu().getMode());
        Object deck = field(game, "cardSequence");
        for (int card = 0; card < 6; card++) {
            int same = 0;
            for (int other = 0; other < 6; other++) {
                // Counting a card itself, each code must occur exactly twice among the six cards.
                same += code(card).equals(code(other)) ? 1 : 0;
            }
            assertEquals(2, same);
        }
        Phone.command(game, "yesCommand");
        waitForScreen(menu());
        play(2, 8);
        assertEquals(2, menu().getMode());
        assertEquals(4, field(game, "pairCount"));
        // The new deal is a new sequence object, not the old one reused.
        assertNotSame(deck, field(game, "cardSequence"));
        Phone.command(game, "yesCommand");
        waitForScreen(menu());
        // more cards than the table has countries
        play(1, 388);
        // 388 cards would be 194 pairs; the pair count is held to that many.
        assertEquals(194, field(game, "pairCount"));
        Phone.command(game, "yesCommand");
    }

    @Test
    public void job05_playByTags() {
        toMenu();
        playTwoPairs(1);
        // The status is an optional NEW BEST TIME! line, the seconds, the card count and an
        // optional best line.
        assertTrue(status(), status().matches("(?s)(NEW BEST TIME!\n)?\\d+ seconds,\nfor 4 cards(\n\\(Best: \\d+ s\\))?"));
        for (int mode = 1; mode <= 2; mode++) {
            tap(216, 586);
            waitForScreen(menu());
            play(mode, 2);
            card("m0", "Tap the matching card");
            assertShown(mode, 0);
            see("m1", "Correct Match!");
            assertShown(mode, 1);
            waitForEnd();
        }
        tap(216, 586);
    }

    /** Mode 1 shows the flag and the name of both cards, mode 2 the flag of the code card and the name of the name card. */
    static void assertShown(int mode, int card) {
        // A card URI containing '-' marks a name card; any other is a code card.
        boolean nameCard = game().seqToUri(card).indexOf('-') >= 0;
        if (mode == 1 || !nameCard) {
            assertEquals(code(card) + ".gif", field(game(), "dataTag"));
        }
        if (mode == 1 || nameCard) {
            assertEquals(midlet.getCountryTable().lookup(code(card)), field(game(), "hintText"));
        }
    }

    @Test
    public void job07_bestTimeOfEachSettingKeptAcrossStarts() {
        toMenu();
        DataStore store = midlet.getDataStore();
        // A best of 100 seconds is beaten by a fast two-card game, which stores a smaller time.
        store.setBestTime("n=1,g=1", 100);
        CardGameCanvas game = play(1, 2);
        assertEquals(100, field(game, "bestTime"));
        card("b0", "Tap the matching card");
        card("b1", "Correct Match!");
        waitForEnd();
        assertTrue(status(), status().startsWith("NEW BEST TIME!\n"));
        assertTrue(store.getBestTime("n=1,g=1") < 100);
        tap(216, 586);
        waitForScreen(menu());
        // No finish goes under 0 seconds, so a best of 0 stays and is shown as (Best: 0 s).
        store.setBestTime("n=1,g=1", 0);
        play(1, 2);
        card("b0", "Tap the matching card");
        card("b1", "Correct Match!");
        waitForEnd();
        assertTrue(status(), status().endsWith("\n(Best: 0 s)"));
        assertEquals(0, store.getBestTime("n=1,g=1"));
        assertEquals(CardGameCanvas.unsetBestTime(), store.getBestTime("n=5,g=1"));
        store.save();
        // A fresh store that loads what was saved proves that the time was kept, not just held in
        // memory.
        DataStore restarted = new DataStore(CardGameCanvas.unsetBestTime());
        restarted.load();
        assertEquals(0, restarted.getBestTime("n=1,g=1"));
        tap(216, 586);
    }

    @Test
    public void job08_stopAGame() {
        toMenu();
        CardGameCanvas game = play(1, 4);
        tap(52, 586);
        // Stop asks first: no returns to the same game, and yes goes to the menu and clears the
        // game's phase.
        waitFor("the alert", () -> Phone.current() instanceof Alert, 5000);
        Alert stop = (Alert) Phone.current();
        assertEquals("Stop Playing?", stop.getString());
        Phone.command(game, "noCommand", stop);
        waitForScreen(game);
        tap(52, 586);
        waitForScreen(stop);
        Phone.command(game, "yesCommand", stop);
        waitForScreen(menu());
        assertEquals(CardGameCanvas.PHASE_NONE, field(game, "phase"));
    }

    @Test
    public void job09_helpFromMenuAndGame() {
        toMenu();
        Displayable help = (Displayable) field(midlet, "helpScreen");
        tap(128, 586);
        waitForScreen(help);
        tap(251, 586);
        // Next goes from slide 0 to 1; two previous taps end on 0, since previous stays on the
        // first slide.
        assertEquals(1, field(help, "current"));
        tap(178, 586);
        tap(178, 586);
        assertEquals(0, field(help, "current"));
        tap(105, 586);
        waitForScreen(menu());
        CardGameCanvas game = play(1, 4);
        tap(128, 586);
        waitForScreen(help);
        // Help opened from a game returns to that game when stopped.
        tap(105, 586);
        waitForScreen(game);
        Phone.handled();
        assertSame(game, Phone.current());
        tap(128, 586);
        waitForScreen(help);
        // From slide 0, twenty taps on next reach the last slide and the 21st returns to the game,
        // so help is shown before each tap.
        for (int slide = 0; slide < 21; slide++) {
            assertSame(help, Phone.current());
            tap(251, 586);
        }
        waitForScreen(game);
        Phone.command(game, "yesCommand");
    }

    @Test
    public void job10_aboutFromMenuAndGame() {
        toMenu();
        Displayable about = (Displayable) field(midlet, "aboutForm");
        tap(308, 586);
        waitForScreen(about);
        String text = ((StringItem) field(about, "textItem")).getText();
        assertTrue(text, text.contains("Game 1.0.0\n"));
        // Without the extra countries attribute, the about text keeps the UN member states note.
        assertTrue(text.contains("Flags included are of UN member states"));
        Phone.command(about, "okCommand");
        waitForScreen(menu());
        CardGameCanvas game = play(1, 4);
        Phone.command(game, "aboutCommand");
        waitForScreen(about);
        Phone.command(about, "okCommand");
        waitForScreen(game);
        Phone.command(game, "yesCommand");
    }

    @Test
    public void job12_eventLogOfAGame() {
        toMenu();
        int from = printed().length();
        play(1, 2);
        card("e0", "Tap the matching card");
        card("e1", "Correct Match!");
        waitForEnd();
        // Only lines printed since from belong to this game.
        String[] lines = printed().substring(from).split("\n");
        int start = -1;
        java.util.Set taps = new java.util.LinkedHashSet();
        int ends = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].endsWith(",StartGame,null,0")) {
                start = i;
            } else if (lines[i].contains(",CardTap,")) {
                taps.add(lines[i]);
            } else if (lines[i].contains(",EndGame,")) {
                ends++;
            }
        }
        // The header row comes three lines after the StartGame row.
        assertTrue(lines[start + 3].startsWith("gametime_sessionID_gameUID,tapTime,timeSinceLast,eventType,"));
        // The set drops repeated rows, so this counts two different tap rows. Splitting with limit
        // -1 keeps trailing empty fields, so each row has 26.
        assertEquals(2, taps.size());
        for (Object row : taps) {
            assertEquals(26, ((String) row).split(",", -1).length);
        }
        assertEquals(1, ends);
        tap(216, 586);
    }

    @Test
    public void job14_soundsOfAGame() {
        toMenu();
        int from = printed().length();
        playTwoPairs(1);
        String log = printed().substring(from);
        assertTrue(log, log.contains("Playing sound /shortc.wav"));
        assertTrue(log.contains("Playing sound /lowc.wav"));
        assertTrue(log.contains("Playing sound /highc.wav"));
        // Sounds play on their own thread, so the cheering may be printed after the game ends; it
        // is waited for, not checked at once.
        waitFor("the cheering", () -> printed().substring(from).contains("Playing sound /children_cheering_short.mp3"), 5000);
        tap(216, 586);
    }

    @Test
    public void rules_dataStoreKeepsEachKey() {
        DataStore store = new DataStore(7);
        // Earlier tests may have saved times, but a key never set still gives the value passed at
        // creation, here 7.
        store.load();
        assertEquals(7, store.getBestTime("never saved"));
        store.setBestTime("n=2,g=1", 30);
        store.setBestTime("n=2,g=2", 40);
        store.save();
        DataStore loaded = new DataStore(7);
        loaded.load();
        assertEquals(30, loaded.getBestTime("n=2,g=1"));
        assertEquals(40, loaded.getBestTime("n=2,g=2"));
        assertTrue(loaded.getRecordCount() > 0);
    }

    @Test
    public void rules_textWrapsAtWidthAndNewline() {
        Font font = Font.getDefaultFont();
        // At the width of "Tap the" the words wrap three ways; at width 1000 only the newlines
        // break the text.
        int width = font.stringWidth("Tap the");
        assertEquals(java.util.Arrays.asList("Tap the", "matching", "card"),
                new java.util.ArrayList(TextPainter.wrap("Tap the matching card", font, width)));
        assertEquals(java.util.Arrays.asList("NEW BEST TIME!", "7 seconds,", "for 12 cards"),
                new java.util.ArrayList(TextPainter.wrap("NEW BEST TIME!\n7 seconds,\nfor 12 cards", font, 1000)));
    }
}
