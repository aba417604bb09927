/*
 * Builds the help slide show as a base canvas of full-screen images with next, stop and previous
 * buttons. The slides are added in reading order: a welcome, how to buy, two tap steps and
 * seventeen memory-game steps. All screen handling is inherited. This class only sets the base
 * fields and supplies the buttons and slides.
 */
package gui;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.BaseCanvas;
import unnamed.Returnable;
import unnamed.Slide;

/* Help slide show screen class */

public final class HelpScreen extends BaseCanvas {

	/* help screen constructor. */
	public HelpScreen(MainMIDlet midlet, Displayable returnScreen) {
		super(midlet, returnScreen);
		// Automatic advance is turned off, and both command fields are set to Returnable.NONE
		// before the buttons are added.
		autoAdvance = false;
		nextCommand = Returnable.NONE;
		prevCommand = Returnable.NONE;

		addNextButton("/next-01.png", 219, 586, Graphics.LEFT | Graphics.VCENTER);
		// The three buttons sit at 219, 73 and 146 on a shared 586.
		addStopButton("/Stop-01.png", 73, 586, Graphics.LEFT | Graphics.VCENTER);
		addPrevButton("/prev-01.png", 146, 586, Graphics.LEFT | Graphics.VCENTER);

		// Each slide passes null for every argument except its image path and its duration.
		addSlide(new Slide(null, null, "/help/Welcome.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/HowToBuy.png", null, null, Slide.DEFAULT_DURATION));
        // Most slides use Slide.DEFAULT_DURATION; this one and a few later ones use 675, and one
        // uses 1350, twice that value.
        addSlide(new Slide(null, null, "/help/HowToTap-01.png", null, null, 675));
		addSlide(new Slide(null, null, "/help/HowToTap-02.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_01-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_02-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_03-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_04-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_05-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_06-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_07-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_08-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_09-01.png", null, null, 675));
		addSlide(new Slide(null, null, "/help/Memory_10-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_11-01.png", null, null, 675));
		addSlide(new Slide(null, null, "/help/Memory_12-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_13-01.png", null, null, 675));
		addSlide(new Slide(null, null, "/help/Memory_14-01.png", null, null, 1350));
		addSlide(new Slide(null, null, "/help/Memory_15-01.png", null, null, 675));
		addSlide(new Slide(null, null, "/help/Memory_16-01.png", null, null, Slide.DEFAULT_DURATION));
		addSlide(new Slide(null, null, "/help/Memory_17-01.png", null, null, Slide.DEFAULT_DURATION));
	}
}
