/*
 * The alert that opens the game on a phone that can't play it: the game needs the phone's NFC
 * API (JSR 257), which a phone has when it sets the property microedition.contactless.version.
 * Without it shouldExit is true and the alert tells the player why; it stays until dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import gui.MainMIDlet;

public final class SplashAlert extends Alert {
    private final boolean exit;

    public SplashAlert(MainMIDlet midlet) {
        super("World Flags");
        exit = System.getProperty("microedition.contactless.version") == null;
        if (exit) {
            setType(AlertType.ERROR);
            setString("This game needs a phone that reads NFC tags.");
            setTimeout(FOREVER);
        }
    }

    public final boolean shouldExit() {
        return exit;
    }
}
