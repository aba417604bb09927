/*
 * Static access to the phone: images, which are loaded once and kept, sounds, which go to the
 * SoundPlayer the MIDlet starts, and the phone's own key and screen modes. MIDP has no call for
 * those two modes, so setKeyMode and setScreenMode only keep the value.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeviceControl {
    private static Hashtable images = new Hashtable();
    /** Set by the SoundPlayer when the MIDlet creates it. */
    static SoundPlayer soundPlayer;
    private static int keyMode;
    private static int screenMode;

    private DeviceControl() {}

    /** The image at that resource path, or null where it can't be loaded. */
    public static Image loadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                images.put(path, image);
            } catch (Exception e) {
                System.out.println("Can't load image " + path + ": " + e);
            }
        }
        return image;
    }

    /** Draws the image at that path where it loads, nothing otherwise. */
    public static void drawImage(Graphics g, String path, int x, int y, int anchor) {
        Image image = loadImage(path);
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    /** Hands the sound to the SoundPlayer and returns at once. */
    public static void playSound(String path, String type) {
        if (soundPlayer != null) {
            soundPlayer.play(path, type);
        }
    }

    /** Makes a player for the sound ready before it is first played. */
    public static void preloadSound(String path, String type) {
        if (soundPlayer != null) {
            soundPlayer.preload(path, type);
        }
    }

    public static void setKeyMode(int mode) {
        keyMode = mode;
    }

    public static void setScreenMode(int mode) {
        screenMode = mode;
    }
}
