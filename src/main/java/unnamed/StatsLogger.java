/*
 * Writes comma-separated game-session records to standard output through one shared instance.
 * startSession must be called first: it stamps the start time and builds a prefix from a
 * timestamp, a per-class-load tag and a per-session number. It also sets the stream that
 * writeLine, logEvent and logMessage use, and before that those methods write nothing. endSession
 * writes the closing record once and clears the started flag. The class also owns the Random that
 * other code shares through getRandom.
 */
package unnamed;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class StatsLogger {
    private static StatsLogger instance;
    private String sessionId;
    /**
     * Set once when the class loads, so every session in one run shares it, while sessionId
     * changes with each startSession.
     */
    private static String sessionTag;
    private long startTime;
    private String playerId;
    private boolean started;
    private PrintStream logStream;
    private String logPrefix;

    private static Random random = new Random();

    public StatsLogger() {
        started = false;
    }

    static {
        sessionTag = randomSuffix();
    }

    public static StatsLogger getInstance() {
        if(instance == null) {
            instance = new StatsLogger();
        }
        return instance;
    }

    /**
     * Left-pads with zeros to two characters: 5 becomes 05, 12 stays 12, and 123 is returned
     * unchanged.
     */
    private static String padTwoDigits(int i, int format) {
        String s = new StringBuffer().append(i).toString();
        for(int j = 0; j < 2 - s.length(); j++) {
            s = new StringBuffer("0").append(s).toString();
        }
        return s;
    }

    private static String randomSuffix() {
        // The remainder lies in -9999..9999 and Math.abs maps it to 0..9999.
        return Integer.toString(Math.abs(random.nextInt() % 10000));
    }

    public final void setPlayerId(String id) {
        playerId = id;
    }

    public final long elapsed() {
        return System.currentTimeMillis() - startTime;
    }

    private static void logWithMemory(PrintStream s, String t) {
        s.println(t);
        Runtime runtime = Runtime.getRuntime();
        // Collecting before reading the figures makes the free-memory number reflect memory left
        // after garbage collection.
        System.gc();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        s.println(new StringBuffer("Free memory: ").append(freeMemory).append("/").append(totalMemory).toString());
        s.flush();
    }

    public final void startSession() {
        this.startTime = System.currentTimeMillis();
        sessionId = randomSuffix();
        // The prefix is timestamp_tag_session and is built only here, so later changes to
        // sessionId do not alter it.
        logPrefix = new StringBuffer(getTimestamp(this.startTime)).append("_").append(sessionTag).append("_").append(sessionId).toString();
        logStream = System.out;
        writeLine(logStream, new StringBuffer("0,StartGame,").append(playerId).append(",0").toString());
        logWithMemory(System.out, "Started Game ...");
        started = true;
    }

    private static String getTimestamp(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Months are zero-based, hence the + 1. The ten-digit result carries no year.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return new StringBuffer(padTwoDigits(month, 2)).
            append(padTwoDigits(day, 2)).
            append(padTwoDigits(hour, 2)).
            append(padTwoDigits(minute, 2)).
            append(padTwoDigits(second, 2)).toString();
    }

    public static Random getRandom() {
        return random;
    }

    public final void endSession() {
        // Clearing the flag first makes repeated calls write the end record only once.
        if(started) {
            started = false;
            writeLine(logStream, new StringBuffer(String.valueOf(elapsed())).append(",EndGame,").append(playerId).append(",").append(elapsed()).toString());
            // System.out is never closed here, since other output still goes to it.
            if(logStream != System.out && logStream != null) {
                logStream.close();
            }
        }
    }

    private void writeLine(PrintStream s, String text) {
        if(s != null) {
            // Each record is the prefix, the start time in milliseconds, then the caller's text.
            s.println(new StringBuffer(String.valueOf(logPrefix)).append(",").append(startTime).append(",").append(text).toString());
            s.flush();
        }
    }

    public final void logEvent(String text) {
        if(logStream != null) {
            logStream.println(new StringBuffer("gametime_sessionID_gameUID,").append(text).toString());
            logStream.flush();
        }
    }

    public final void logMessage(String text) {
        if(logStream != null) {
            String line = new StringBuffer(String.valueOf(logPrefix)).append(",").append(text).toString();
            logStream.println(line);
            logStream.flush();
            // Also echoes the same line with memory statistics to System.out.
            logWithMemory(System.out, line);
        }
    }

    public final void setGameUid(String gameUid) {
        sessionId = gameUid;
    }
}
