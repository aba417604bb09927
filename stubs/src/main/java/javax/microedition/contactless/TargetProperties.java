/*
 * Stand-in for the phone's NFC reader (JSR 257, javax.microedition.contactless): not the phone's
 * API, only the members the game calls. One detected tag.
 */
package javax.microedition.contactless;

public interface TargetProperties {
	String getUid();
}
