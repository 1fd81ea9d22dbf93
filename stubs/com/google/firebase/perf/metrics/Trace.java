// Stand-in for Firebase Performance's Trace (firebase-perf is not served): it records its start and
// stop times and sends nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startMillis;
    private long stopMillis;

    private Trace(String name) {
        this.name = name;
    }

    public static Trace create(String name) {
        return new Trace(name);
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        stopMillis = System.currentTimeMillis();
    }
}
