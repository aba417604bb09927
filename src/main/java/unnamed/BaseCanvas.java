/*
 * A full-screen slide show: each slide's image over the whole screen, with image buttons for the
 * next, previous and stop. Next goes one slide on, and from the last slide back to the return
 * screen; previous goes one slide back and stays on the first; stop goes back to the return screen.
 * show opens the first slide.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import gui.MainMIDlet;

public class BaseCanvas extends Canvas implements Returnable, CommandListener {
    /** Whether slides change by themselves; a subclass turns it off to change them by its buttons alone. */
    protected boolean autoAdvance = true;
    /** The soft commands for next and previous; NONE adds none. */
    protected int nextCommand = NONE;
    protected int prevCommand = NONE;

    private MainMIDlet midlet;
    private Displayable returnScreen;
    private ButtonList buttons = new ButtonList();
    private Command next = new Command("Next", Command.SCREEN, 0);
    private Command stop = new Command("Stop", Command.SCREEN, 1);
    private Command previous = new Command("Previous", Command.SCREEN, 2);
    private Vector slides = new Vector();
    private int current;
    private boolean pressed;

    public BaseCanvas(MainMIDlet midlet, Displayable returnScreen) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.returnScreen = returnScreen;
    }

    protected final void addNextButton(String imagePath, int x, int y, int anchor) {
        buttons.add(new MenuButton(next, imagePath, x, y, anchor));
    }

    protected final void addStopButton(String imagePath, int x, int y, int anchor) {
        buttons.add(new MenuButton(stop, imagePath, x, y, anchor));
    }

    protected final void addPrevButton(String imagePath, int x, int y, int anchor) {
        buttons.add(new MenuButton(previous, imagePath, x, y, anchor));
    }

    protected final void addSlide(Slide slide) {
        slides.addElement(slide);
    }

    public final void setReturnScreen(Displayable returnScreen) {
        this.returnScreen = returnScreen;
    }

    public final void show() {
        current = 0;
        Display.getDisplay(midlet).setCurrent(this);
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (current < slides.size()) {
            DeviceControl.drawImage(g, ((Slide) slides.elementAt(current)).getImagePath(), 0, 0,
                    Graphics.LEFT | Graphics.TOP);
        }
        buttons.paint(g);
    }

    // A button is taken on a click both pressed and released here: the half of a click that
    // belongs to the screen before or after a switch is no tap.
    protected void pointerPressed(int x, int y) {
        pressed = true;
    }

    protected void pointerReleased(int x, int y) {
        if (pressed) {
            pressed = false;
            buttons.handleTap(x, y, this, this);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == next && current < slides.size() - 1) {
            current++;
        } else if (command == previous) {
            if (current > 0) {
                current--;
            }
        } else {
            Display.getDisplay(midlet).setCurrent(returnScreen);
            return;
        }
        repaint();
    }
}
