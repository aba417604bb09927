/*
 * Opens one card index off the UI thread: an index at or beyond twice the pair count only vibrates
 * and pauses; otherwise the file name is resolved, recorded as the current card, and handled by
 * onCardTagged.
 */
package gui;

import javax.microedition.lcdui.Display;

import unnamed.TextPainter;

/** Card opening thread to avoid blocking the main MIDP thread */
final class CardOpenThread extends Thread
{
    private CardGameCanvas game;
    /** card to open */
    private final int cardIndex;

    CardOpenThread( CardGameCanvas game, int cardIndex )
    {
        this.game = game;
        this.cardIndex = cardIndex;
    }

    public final void run(){
        // With 6 pairs, indices 0 to 11 are accepted.
        if (cardIndex >= CardGameCanvas.getPairCount(game) << 1) {
            // invalid card
            Display.getDisplay(CardGameCanvas.getMidlet(game)).vibrate(200);
            TextPainter.sleep(500L);
            return;
        }
        String uri = game.seqToUri(cardIndex);
        CardGameCanvas.setCurrentCard(game, cardIndex);
        game.onCardTagged(uri);
    }
}
