/*
 * Told by the tag tracker (DeviceCheck) that a tag read is waiting to be polled.
 */
package unnamed;

public interface TrackerListener {
    void onTrackerReady();
}
