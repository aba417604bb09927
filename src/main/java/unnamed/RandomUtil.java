/*
 * Random numbers from the Random that StatsLogger shares.
 */
package unnamed;

public final class RandomUtil {
    private RandomUtil() {}

    /** A number in 0..n-1. */
    public static int nextInt(int n) {
        return StatsLogger.getRandom().nextInt(n);
    }
}
