package p.haeg.adapter;

/**
 * Keys used for data enrichment.
 */
public enum EnricherKey {

    TAG,

    HTML,

    CONTENT;

    /**
     * Returns an array containing all values of the enum.
     *
     * @return an array of {@link EnricherKey} containing all enum values.
     */
    public static EnricherKey[] all() {
        // A new constant must also be added here. Each call builds a new array.
        return new EnricherKey[]{TAG, HTML, CONTENT};
    }
}
