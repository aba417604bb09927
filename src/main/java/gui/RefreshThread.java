/*
 * Repaints the game canvas every 500 ms until requestStop is called or the game phase becomes done
 * or none; startGame stops the previous thread before creating a new one.
 */
package gui;

import unnamed.TextPainter;

/**
 * Thread to periodically send a refresh event.
 */
public final class RefreshThread extends Thread {

    /** shutdown thread if true */
    private volatile boolean stopRequested;
    private CardGameCanvas game;

    /** constructor */
    public RefreshThread(CardGameCanvas game) {
        this.game = game;
        stopRequested = false;
    }

    public final void run() {
        while (!stopRequested &&
                (CardGameCanvas.getPhase(game) != CardGameCanvas.PHASE_DONE) &&
                (CardGameCanvas.getPhase(game) != CardGameCanvas.PHASE_NONE)) {
            game.repaint();
            TextPainter.sleep(500L);
        }
    }

    /** request thread to stop on the next cycle */
    public final void requestStop()  {
        // Takes effect at the next loop check, up to 500 ms later.
        stopRequested = true;
    }
}
