/*
 * Starts the game with the attribute Include-Extra-Countries set to true and checks what it
 * changes: a larger country table and an about text without the UN member states note. Because
 * methods run in name order, job11 pauses and ends the app before job13 runs, so job13 reads the
 * table and about form of a MIDlet that has already ended.
 */
package gui;

import static gui.Phone.field;
import static gui.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Include-Extra-Countries: true (job 13), then a pause of the app (job 11). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtraCountriesTest {
    static MainMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start(true, "Include-Extra-Countries: true");
        waitFor("the start", () -> midlet.getSplashScreen() != null, 10000);
    }

    @Test
    public void job13_extraCountriesInTheDeckAndNoFlagsNote() {
        // One more code than the 194 pairs that GameTest's 388-card deal is held to.
        assertEquals(195, midlet.getCountryTable().getCodes().size());
        // The table is looked up both ways: a code gives its country's name, and a name gives its
        // code.
        assertEquals("Taiwan", midlet.getCountryTable().lookup("tw"));
        assertEquals("vt", midlet.getCountryTable().lookup("Vatican City"));
        String about = ((StringItem) field(field(midlet, "aboutForm"), "textItem")).getText();
        assertFalse(about.contains("Flags included are of UN member states"));
        assertTrue(about.contains("DISCLAIMER"));
    }

    @Test
    public void job11_pauseSavesAndEndsTheApp() {
        Phone.waitForScreen((javax.microedition.lcdui.Displayable) field(midlet, "helpScreen"));
        // A pause ends the app; the record count then shows that the best times were written
        // before it ended.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        waitFor("the app to end", () -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
        assertTrue(midlet.getDataStore().getRecordCount() > 0);
    }
}
