// Stand-in for Huawei's location request (the Huawei HMS SDK is not served): the request's
// priority, intervals, count and expiry.
package com.huawei.hms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval;
    private long maxWaitTime;
    private long fastestInterval;
    private int numUpdates = Integer.MAX_VALUE;
    private long expirationDuration = Long.MAX_VALUE;

    public int getPriority() { return priority; }
    /**
     * Setters return nothing here, while the HMS ones return the request so calls can be chained.
     */
    public void setPriority(int priority) { this.priority = priority; }
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }
    public long getMaxWaitTime() { return maxWaitTime; }
    public void setMaxWaitTime(long maxWaitTime) { this.maxWaitTime = maxWaitTime; }
    public long getFastestInterval() { return fastestInterval; }
    public void setFastestInterval(long fastestInterval) { this.fastestInterval = fastestInterval; }
    public int getNumUpdates() { return numUpdates; }
    public void setNumUpdates(int numUpdates) { this.numUpdates = numUpdates; }
    public long getExpirationDuration() { return expirationDuration; }
    public void setExpirationDuration(long expirationDuration) { this.expirationDuration = expirationDuration; }
}
