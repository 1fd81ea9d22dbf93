/*
 * Three int wait times, in milliseconds, that a rewarded config supplies.
 */
package p.haeg.adapter;

/**
 * A rewarded format config's wait times (ms).
 */
public interface AdConfig2 {
    int getPreRiMd();

    int getLoadMd();

    int getRiMd();
}
