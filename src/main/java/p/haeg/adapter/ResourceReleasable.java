package p.haeg.adapter;

/**
 * Interface for releasing any used resources.
 */
public interface ResourceReleasable {

    /**
     * Releases resources used by the ad adapter.
     */
    void releaseResources();
}
