/*
 * Stand-in for the phone's NFC reader (JSR 257, javax.microedition.contactless): not the phone's
 * API, only the members the game calls. The kinds of target a listener asks for.
 */
package javax.microedition.contactless;

public final class TargetType {
	public static final TargetType NDEF_TAG = new TargetType("NDEF_TAG");

	private final String name;

	private TargetType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
