/*
 * The tag tracker: registers with the phone's NFC API (JSR 257) for NDEF tags and queues each tag
 * read, as a Coded with the tag's id, for its listener to poll. A read is queued, and the listener
 * told, only while the tracker is active and not paused; it starts paused, so a tag tapped while
 * the game screen isn't shown is dropped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.contactless.DiscoveryManager;
import javax.microedition.contactless.TargetListener;
import javax.microedition.contactless.TargetProperties;
import javax.microedition.contactless.TargetType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DeviceCheck implements TargetListener {
    private static DeviceCheck instance;

    private Vector reads = new Vector();
    private TrackerListener listener;
    private boolean active;
    private boolean paused = true;

    private DeviceCheck() {}

    public static synchronized DeviceCheck getInstance() {
        if (instance == null) {
            instance = new DeviceCheck();
        }
        return instance;
    }

    /** Whether the phone's screen takes pointer taps. */
    public static boolean isTouchScreen() {
        return new Canvas() {
            protected void paint(Graphics g) {}
        }.hasPointerEvents();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public final void startTracking() {
        try {
            DiscoveryManager.getInstance().addTargetListener(this, TargetType.NDEF_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    /** Drops the reads not yet polled. */
    public final synchronized void reset() {
        reads.removeAllElements();
    }

    /** The oldest read not yet polled, or null. */
    public final synchronized Coded poll(int count, int timeout) {
        if (reads.isEmpty()) {
            return null;
        }
        Coded read = (Coded) reads.elementAt(0);
        reads.removeElementAt(0);
        return read;
    }

    public final void targetDetected(TargetProperties[] targets) {
        for (int i = 0; i < targets.length; i++) {
            TrackerListener told = listener;
            synchronized (this) {
                if (!active || paused || told == null) {
                    continue;
                }
                reads.addElement(new Coded(targets[i].getUid()));
            }
            told.onTrackerReady();
        }
    }
}
