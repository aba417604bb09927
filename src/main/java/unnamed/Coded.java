/*
 * One tag read by the tag tracker; its key is the tag's id.
 */
package unnamed;

public final class Coded {
    private final String key;

    public Coded(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
