/*
 * Holds a volatile initialized flag that initialize sets; nothing here clears it.
 */
package p.haeg.adapter;

/**
 * The processor of the ads handed to the engine; initialize readies it whenever the adapter
 * settings are (re)loaded.
 */
public class AdProcessor {
    private volatile boolean initialized;

    public void initialize() {
        initialized = true;
    }
}
