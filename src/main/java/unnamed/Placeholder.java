/*
 * The one shared value stored for every key of a KeyRegistry, where only the key's order counts.
 */
package unnamed;

public final class Placeholder {
    public static final Placeholder VALUE = new Placeholder();

    private Placeholder() {}
}
