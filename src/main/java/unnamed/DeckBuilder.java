/*
 * Builds a shuffled deck of card strings for a matching game from a CountryTable, drawing random
 * countries without repeats. For each chosen country it adds the code, plus the country name
 * unless variant is 3, so a code and its name form a pair. The deck is then shuffled by random
 * swaps and read back by position through cardAt. Randomness comes from the Random that
 * StatsLogger shares.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class DeckBuilder {
    private Vector deck;
    private int pairCount;
    private CountryTable countries;
    private int variant;

    public DeckBuilder(int pairCount, CountryTable ctable, int variant) {
        this.pairCount = pairCount;
        countries = ctable;
        this.variant = variant;
        Random random = StatsLogger.getRandom();
        deck = new Vector();
        int totalCountries = ctable.getCodes().size();
        // The target is two strings per requested pair, capped at the strings the table can give:
        // twice its size, or its size in variant 3. With pairCount 6 the loop stops once the deck
        // holds 12 strings, that is 6 countries with a code and a name each.
        int limit = Math.min((pairCount << 1), (variant == 3 ? totalCountries : totalCountries << 1));
        do {
            int randIndex = random.nextInt(totalCountries);
            System.out.println(new StringBuffer("randIndex = ").append(randIndex).toString());
            String code = ctable.getCodeAt(randIndex);
            // A code already in the deck is skipped, so no country is drawn twice.
            int position = deck.indexOf(code);
            if( position == -1) {
                System.out.println(new StringBuffer("adding ").append(code).append(" to stringTable").toString());
                deck.addElement(code);
                if(variant != 3) {
                    deck.addElement(ctable.lookup(code));
                }
                System.out.println(new StringBuffer("adding ").append(ctable.lookup(code)).append(" to stringTable").toString());
            }
        } while (deck.size() < limit);
        // Does 200 swaps per requested pair, each between two random indices of the deck; with
        // pairCount 6 that is 1200 swaps over indices 0..11.
        for(int i = 0; i < 200 * pairCount; i++) {
            int index1 = random.nextInt(deck.size());
            int index2 = random.nextInt(deck.size());
            System.out.println(new StringBuffer("swapping ").append(index1).append(" and ").append(index2).toString());
            String temp1 = (String)deck.elementAt(index1);
            String temp2 = (String)deck.elementAt(index2);
            deck.setElementAt(temp1, index2);
            deck.setElementAt(temp2, index1);
        }

        for(int i = 0; i < deck.size(); i++) {
            System.out.println(new StringBuffer(String.valueOf(i)).append(":").append(deck.elementAt(i)).toString());
        }

    }

    public final String cardAt(int pos) {
        // Wraps positions past the end: with 12 cards, position 13 gives the card at index 1. A
        // negative pos gives a negative index and throws.
        int index = pos % deck.size();
        return (String)deck.elementAt(index);
    }
}
