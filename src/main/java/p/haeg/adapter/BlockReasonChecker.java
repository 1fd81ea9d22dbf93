/*
 * Tells whether an array of block reasons consists of exactly the forced-close reason.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdBlockReason;

public final class BlockReasonChecker {

    public static final BlockReasonChecker INSTANCE = new BlockReasonChecker();

    /**
     * Returns true only for a one-element array holding APP_EXPERIENCE_FORCE_CLOSE_AD. A null
     * array, an empty array or any other content gives false.
     */
    public boolean hasNonForceCloseReason(AdBlockReason[] reasons) {
        // only a single forced-close reason is kept
        if (reasons != null && (reasons.length != 1 || reasons[0] != AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD)) {
            reasons = null;
        }
        if (reasons != null) {
            return true;
        }
        return false;
    }
}
