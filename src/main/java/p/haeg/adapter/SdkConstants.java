/*
 * Shared timeout, retry delay, sampling and default delay constants; retry delays grow from 100 ms
 * to 2000 ms over five steps.
 */
package p.haeg.adapter;

public class SdkConstants {

    public static final Integer SHORT_TIMEOUT_MS = 4000;

    public static final Integer LONG_TIMEOUT_MS = 24000;

    public static final String GOOGLE_PLAY_HOST = new StringBuilder("play.google.com").reverse().toString();

    public static final int[] RETRY_DELAYS_MS = {100, 200, 500, 1000, 2000};

    public static final int[] SAMPLING_PERCENTS = {0, 10, 10, 20, 30, 50, 75, 100};

    public static final Long DEFAULT_DELAY_MS = 2000L;
}
