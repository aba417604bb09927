/*
 * Plays a loading splash on its own thread. It shows a splash image, then builds a 360 by 640
 * offscreen picture by scattering 50 images, each chosen by a random country code, and flushes
 * that picture to the screen at growing intervals. It then adds a title and switches to the next
 * Displayable. The offscreen image is kept and exposed through getBuffer, so other screens can
 * reuse it. startLoading must be called to begin; run does all the drawing and the final screen
 * switch.
 */
package gui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.CountryTable;
import unnamed.DeviceControl;
import unnamed.RandomUtil;
import unnamed.Returnable;
import unnamed.TextPainter;

public final class SplashCanvas extends GameCanvas implements Runnable {

    /**
     * Base positions for the first 24 images, alternating between a left and a right column;
     * images from index 24 on reuse them cyclically with a random offset.
     */
    private static final int[][] positions = new int[][] {
            new int[] {0, 0}, new int[] {180, 560},
            new int[] {0, 560}, new int[] {180, 0},
            new int[] {0, 120}, new int[] {180, 440},
            new int[] {0, 440}, new int[] {180, 120},
            new int[] {0, 60}, new int[] {180, 480},
            new int[] {0, 480}, new int[] {180, 60},
            new int[] {0, 180}, new int[] {180, 360},
            new int[] {0, 360}, new int[] {180, 180},
            new int[] {0, 320}, new int[] {180, 240},
            new int[] {0, 240}, new int[] {180, 320},
            new int[] {60, 200}, new int[] {240, 360},
            new int[] {60, 360}, new int[] {240, 200}
    };

    private Displayable nextDisplayable;
    private MainMIDlet midlet;
    /**
     * Milliseconds slept after each image, so the 50 images take at least 2.5 seconds.
     */
    private long delay = 50;
    private Image buffer;

    public SplashCanvas(MainMIDlet midlet, Displayable next) {
        super(true);
        setFullScreenMode(true);
        this.nextDisplayable = next;
        this.midlet = midlet;
    }

    /**
     * Null until run reaches the point where it creates the image.
     */
    public Image getBuffer() {
        return buffer;
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        long flushInterval = 0;
        int nextFlush = 2;
        int flushStep = 2;
        CountryTable countries = midlet.getCountryTable();
        int totalCodes = countries.getCodes().size();
        Graphics g = getGraphics();
        DeviceControl.drawImage(g, "/NokiaSplash.png", 0, 0, Graphics.LEFT | Graphics.TOP);
        flushGraphics();
        Display.getDisplay(midlet).setCurrent(this);

        buffer = Image.createImage(360, 640);
        Graphics offscreen = buffer.getGraphics();
        DeviceControl.drawImage(offscreen, "/NokiaSplash.png", 0, 0, Graphics.LEFT | Graphics.TOP);

        for(int i=0; i<50; i++) {
            // Codes are picked by random index into the table's code list, so the same image may
            // be drawn more than once.
            String code = countries.getCodeAt(RandomUtil.nextInt(totalCodes));
            String imagePath = "/Data/" + code + ".gif";
            int dx = 0;
            int dy = 0;
            if( i >= positions.length) {
                // dx falls in -90..89 and dy in -90..29; every y is also raised by 20 below.
                dx = RandomUtil.nextInt(180) - 90;
                dy = RandomUtil.nextInt(120) - 90;
            }
            int[] position = positions[ i % positions.length];
            int x = position[0] + dx;
            int y = position[1] + dy - 20;
            DeviceControl.drawImage(offscreen, imagePath, x, y, Graphics.LEFT | Graphics.TOP);

            // Flushes grow sparser: nextFlush runs 2, 5, 9, 14, 20, 27, 35, 44, 54, so the
            // screen updates after images 3, 6, 10, 15, 21, 28, 36 and 45. flushInterval keeps the
            // interval since the previous flush.
            if( i-1 == nextFlush) {
                g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                flushGraphics();
                long time = System.currentTimeMillis();
                flushInterval = time - startTime;
                startTime = time;
                flushStep++;
                nextFlush += flushStep;
            }

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupted sleep is only printed; the loop carries on with the next image.
                e.printStackTrace();
            }
        }

        // One last image is centred at a random x in 0..359 and y in 320..639, so it always lands
        // in the lower half.
        DeviceControl.drawImage(offscreen, "/Data/rp.gif",
                RandomUtil.nextInt(360), RandomUtil.nextInt(320) + 320, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        flushGraphics();

        // Passes the most recently measured interval between flushes to TextPainter.sleep.
        TextPainter.sleep(flushInterval);

        // Show
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The title goes only onto the screen, not into the buffer, so callers of getBuffer never
        // see it.
        DeviceControl.drawImage(g,"/Memory_cover.png",
                            getWidth()/2, 30, Graphics.HCENTER | Graphics.TOP);
        flushGraphics();
        // This overlay is drawn into the buffer after the flush, so it is not shown here but is
        // part of the image getBuffer returns.
        DeviceControl.drawImage(offscreen,"/Bg_Transparent204.png",
                            0,0, Graphics.LEFT | Graphics.TOP);
        TextPainter.sleep(4*1000);
        System.gc();

        // A Returnable target is asked to show itself; any other Displayable is made current
        // directly.
        if (nextDisplayable instanceof Returnable) {
            ((Returnable)nextDisplayable).show();
        } else {
            Display.getDisplay(midlet).setCurrent(nextDisplayable);
        }
        
        System.gc();
    }

    public void startLoading() {
        // run blocks for several seconds with sleeps and pauses, so it is started on a new thread
        // rather than on the caller's thread.
        Thread t = new Thread(this);
        t.start();
    }
}
