/*
 * Stand-in for the phone's NFC reader (JSR 257, javax.microedition.contactless): not the phone's
 * API, only the members the game calls. Told of each tag that the stand-in reader detects.
 */
package javax.microedition.contactless;

public interface TargetListener {
	void targetDetected(TargetProperties[] prop);
}
