/*
 * Records distinct strings in a Hashtable and reports how many distinct ones it holds; adding a
 * repeat leaves the count unchanged, and a null value makes Hashtable.put throw
 * NullPointerException.
 */
package unnamed;

import java.util.Hashtable;

public final class UniqueStringSet {
    private Hashtable seen;

    public UniqueStringSet() {
        seen = new Hashtable();
    }

    public final synchronized int addAndCount(String value) {
        seen.put(value, value);
        return seen.size();
    }

    public final synchronized boolean contains(String value) {
        return seen.containsKey(value);
    }
}
