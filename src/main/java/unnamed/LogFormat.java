/*
 * Formats values for the comma-separated game log.
 */
package unnamed;

public final class LogFormat {
    private LogFormat() {}

    public static String flag(boolean value) {
        return value ? "1" : "0";
    }
}
