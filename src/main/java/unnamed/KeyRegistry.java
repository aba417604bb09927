/*
 * Maps each Coded item's key to a shared placeholder value in the inherited table and reports that
 * key's index, returning -1 for a null item. Every method locks the same instance, so the put and
 * the following index lookup happen together.
 */
package unnamed;

public class KeyRegistry extends BaseTable {
    public KeyRegistry() {}

    private synchronized int putEntry(String key, Object value) {
        put(key, value);
        return indexOf(key);
    }

    private synchronized int registerKey(String key) {
        return putEntry(key, Placeholder.VALUE);
    }

    public final synchronized int registerItem(Coded item) {
        if(item == null) {
            return -1;
        }
        String key = item.getKey();
        return registerKey(key);
    }


}
