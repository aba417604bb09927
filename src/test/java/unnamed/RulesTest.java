/*
 * Checks, without the emulator, how decks are built, how the country table looks up both ways, the
 * order the key registry gives, and which lines the stats logger prints.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import gui.MainMIDlet;

/** The rules the jobs rest on, outside the phone. */
public class RulesTest {
    @Test
    public void deckHasEachChosenCountryOnceWithItsName() {
        CountryTable table = new CountryTable();
        DeckBuilder deck = new DeckBuilder(5, table, 1);
        Set codes = new HashSet();
        // With a count of 5, the ten cells hold five codes, each once, and five names.
        for (int i = 0; i < 10; i++) {
            String card = deck.cardAt(i);
            if (table.containsCode(card)) {
                // add returns false for a repeat, so a code shown twice fails here.
                assertTrue(card, codes.add(card));
            }
        }
        assertEquals(5, codes.size());
        for (int i = 0; i < 10; i++) {
            String card = deck.cardAt(i);
            // Any card that is not a code must be a name whose lookup gives back one of the five
            // codes.
            assertTrue(card, table.containsCode(card) || codes.contains(table.lookup(card)));
        }
    }

    @Test
    public void deckOfModeThreeHoldsCodesOnly() {
        CountryTable table = new CountryTable();
        DeckBuilder deck = new DeckBuilder(3, table, 3);
        Set codes = new HashSet();
        for (int i = 0; i < 6; i++) {
            assertTrue(table.containsCode(deck.cardAt(i)));
            codes.add(deck.cardAt(i));
        }
        // Six distinct codes from six cells means mode 3 repeats no code.
        assertEquals(6, codes.size());
    }

    @Test
    public void countryTableLooksUpBothWaysAndHasTheExtrasOnlyWithTheFlag() {
        CountryTable table = new CountryTable();
        assertEquals("France", table.lookup("fr"));
        assertEquals("fr", table.lookup("France"));
        // An unknown code looks up to null rather than failing.
        assertNull(table.lookup("xx"));
        assertEquals(193, table.getCodes().size());
        assertFalse(table.containsCode("tw"));
        // The flag is read when a table is built, so it is set first and reset in finally to keep
        // the default table for other tests.
        MainMIDlet.includeExtraCountries = true;
        try {
            CountryTable extra = new CountryTable();
            assertEquals(195, extra.getCodes().size());
            assertEquals("vt", extra.getCodeAt(193));
            assertEquals("tw", extra.getCodeAt(194));
        } finally {
            MainMIDlet.includeExtraCountries = false;
        }
    }

    @Test
    public void keyRegistryKeepsFirstSeenOrder() {
        KeyRegistry registry = new KeyRegistry();
        // Each id gets the index of its first registration, null gets -1, and clear starts the
        // count again at 0.
        assertEquals(0, registry.registerItem(new Coded("04A1")));
        assertEquals(1, registry.registerItem(new Coded("04B2")));
        assertEquals(0, registry.registerItem(new Coded("04A1")));
        assertEquals(-1, registry.registerItem(null));
        registry.clear();
        assertEquals(0, registry.registerItem(new Coded("04B2")));
    }

    @Test
    public void statsLoggerWritesStartCardTapAndOneEnd() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The logger prints to standard output, so output is captured here and restored in
        // finally.
        System.setOut(new PrintStream(out, true));
        try {
            StatsLogger logger = StatsLogger.getInstance();
            logger.setPlayerId("p1");
            logger.startSession();
            logger.logMessage("12,0,CardTap,p1,3");
            logger.endSession();
            logger.endSession();
        } finally {
            System.setOut(console);
        }
        String[] lines = out.toString().split("\n");
        // The first part is the session id that every line of the session begins with.
        assertTrue(lines[0], lines[0].matches("\\d{10}_\\d+_\\d+,\\d+,0,StartGame,p1,0"));
        String prefix = lines[0].substring(0, lines[0].indexOf(','));
        int taps = 0;
        int ends = 0;
        for (String line : lines) {
            taps += line.equals(prefix + ",12,0,CardTap,p1,3") ? 1 : 0;
            ends += line.matches(prefix + ",\\d+,\\d+,EndGame,p1,\\d+") ? 1 : 0;
        }
        // The message line is expected twice, and two endSession calls still give one EndGame
        // line.
        assertEquals(2, taps);
        assertEquals(1, ends);
    }
}
