/*
 * A table that keeps the order in which its keys were first put: indexOf gives that position, so
 * putting a key again keeps its index. clear starts the order again.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class BaseTable {
    private Vector keys = new Vector();
    private Hashtable values = new Hashtable();

    public synchronized void put(String key, Object value) {
        if (!values.containsKey(key)) {
            keys.addElement(key);
        }
        values.put(key, value);
    }

    public synchronized int indexOf(String key) {
        return keys.indexOf(key);
    }

    public synchronized void clear() {
        keys.removeAllElements();
        values.clear();
    }
}
