package net.zenvanor.vortexsellchests.core.utils;

/**
 * Formats durations.
 */
public final class TimeUtils {

    private static final long[] UNITS = {86400, 3600, 60, 1};
    private static final String[] SUFFIXES = {"d", "h", "m", "s"};

    private TimeUtils() {
    }

    /**
     * Formats seconds as e.g. {@code 1h 5m 3s}, leaving out zero leading units ({@code 0s} for 0).
     *
     * @param seconds duration in seconds
     * @return the formatted duration
     */
    public static String secondsToTime(long seconds) {
        long rest = Math.max(0, seconds);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < UNITS.length; i++) {
            long amount = rest / UNITS[i];
            rest %= UNITS[i];
            if (amount > 0 || !builder.isEmpty() || i == UNITS.length - 1) {
                builder.append(builder.isEmpty() ? "" : " ").append(amount).append(SUFFIXES[i]);
            }
        }
        return builder.toString();
    }
}
