/*
 * The thread that plays the game's sounds. play queues a request and returns at once; the loop
 * plays each request through the MIDP media API, with the player that preload already made ready
 * for that path where there is one. A sound that can't be played is printed and skipped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer extends Thread {
    private Vector requests = new Vector();
    private Hashtable players = new Hashtable();

    public SoundPlayer(Display display) {
        DeviceControl.soundPlayer = this;
    }

    final synchronized void play(String path, String type) {
        requests.addElement(new String[] { path, type });
        notify();
    }

    final void preload(String path, String type) {
        if (players.containsKey(path)) {
            return;
        }
        try {
            Player player = createPlayer(path, type);
            player.prefetch();
            players.put(path, player);
        } catch (Exception e) {
            System.out.println("Can't load sound " + path + ": " + e);
        }
    }

    private static Player createPlayer(String path, String type) throws Exception {
        // JSR 135 names WAV audio/x-wav and MP3 audio/mpeg; phones take audio/wav and audio/mp3
        // too, MicroEmulator only the first names.
        if (type.equals("audio/wav")) {
            type = "audio/x-wav";
        } else if (type.equals("audio/mp3")) {
            type = "audio/mpeg";
        }
        Player player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(path), type);
        if (player == null) {
            throw new Exception("no player for " + type);
        }
        return player;
    }

    private synchronized String[] next() throws InterruptedException {
        while (requests.isEmpty()) {
            wait();
        }
        String[] request = (String[]) requests.elementAt(0);
        requests.removeElementAt(0);
        return request;
    }

    public void run() {
        while (true) {
            String[] request;
            try {
                request = next();
            } catch (InterruptedException e) {
                return;
            }
            try {
                Player player = (Player) players.get(request[0]);
                if (player == null) {
                    player = createPlayer(request[0], request[1]);
                } else {
                    player.stop();
                    player.setMediaTime(0);
                }
                player.start();
                System.out.println("Playing sound " + request[0]);
            } catch (Exception e) {
                System.out.println("Can't play sound " + request[0] + ": " + e);
            }
        }
    }
}
