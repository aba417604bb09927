/*
 * Stand-in for the phone's NFC reader (JSR 257, javax.microedition.contactless): not the phone's
 * API, only the members the game calls. Its reader takes tag ids from standard input, one a line,
 * and reports each line as one detected NDEF tag with that id to the listeners registered for
 * NDEF tags. The reader starts with the first listener.
 */
package javax.microedition.contactless;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class DiscoveryManager implements Runnable {
	private static DiscoveryManager instance;

	private final Vector listeners = new Vector();
	private Thread reader;

	private DiscoveryManager() {
	}

	public static synchronized DiscoveryManager getInstance() {
		if (instance == null) {
			instance = new DiscoveryManager();
		}
		return instance;
	}

	public synchronized void addTargetListener(TargetListener listener, TargetType type) {
		if (type != TargetType.NDEF_TAG || listeners.contains(listener)) {
			return;
		}
		listeners.addElement(listener);
		if (reader == null) {
			reader = new Thread(this, "NFC reader stand-in");
			reader.setDaemon(true);
			reader.start();
		}
	}

	/** Reads tag ids from standard input until it ends. */
	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				final String uid = line.trim();
				if (uid.length() == 0) {
					continue;
				}
				TargetProperties[] tag = new TargetProperties[] { new TargetProperties() {
					public String getUid() {
						return uid;
					}
				} };
				Object[] targets;
				synchronized (this) {
					targets = new Object[listeners.size()];
					listeners.copyInto(targets);
				}
				for (int i = 0; i < targets.length; i++) {
					((TargetListener) targets[i]).targetDetected(tag);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
