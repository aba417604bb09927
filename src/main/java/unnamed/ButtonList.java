/*
 * The image buttons of a screen: paints them and turns a tap on one into its Command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ButtonList {
    private Vector buttons = new Vector();

    public final synchronized void add(MenuButton button) {
        buttons.addElement(button);
    }

    public final synchronized void clear() {
        buttons.removeAllElements();
    }

    public final synchronized void paint(Graphics g) {
        for (int i = 0; i < buttons.size(); i++) {
            ((MenuButton) buttons.elementAt(i)).paint(g);
        }
    }

    /**
     * Calls the listener's commandAction with the Command of the button under (x, y) and that
     * Displayable; returns whether a button was hit.
     */
    public final boolean handleTap(int x, int y, CommandListener listener, Displayable displayable) {
        MenuButton hit = null;
        synchronized (this) {
            for (int i = 0; i < buttons.size() && hit == null; i++) {
                MenuButton button = (MenuButton) buttons.elementAt(i);
                if (button.contains(x, y)) {
                    hit = button;
                }
            }
        }
        if (hit == null) {
            return false;
        }
        listener.commandAction(hit.getCommand(), displayable);
        return true;
    }
}
