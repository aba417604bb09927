/*
 * Starts the game without the contactless property and waits for the alert with the runner thread
 * paused. It checks that the alert exits the app and names NFC tags, then dismisses it.
 */
package gui;

import static gui.Phone.waitFor;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.SplashAlert;

/** Job 2: a phone without NFC. */
public class NoNfcTest {
    @Test
    public void job02_alertSaysNfcIsNeededAndTheAppEndsWhenItIsDismissed() throws Exception {
        MainMIDlet midlet = Phone.start(false);
        waitFor("the alert", () -> Phone.current() instanceof SplashAlert
                && Phone.runner.getState() == Thread.State.TIMED_WAITING, 10000);
        SplashAlert alert = (SplashAlert) Phone.current();
        assertTrue(alert.shouldExit());
        assertTrue(alert.getString(), alert.getString().contains("NFC tags"));
        Phone.access().commandAction(Alert.DISMISS_COMMAND, alert);
        // The app ends only when the runner thread has died and the MIDlet context is gone.
        waitFor("the app to end", () -> !Phone.runner.isAlive() && MIDletBridge.getMIDletContext(midlet) == null, 5000);
    }
}
