/*
 * Checked exception carrying only a message, raised when a mediation integration cannot be set up.
 */
package p.haeg.adapter;

/**
 * Thrown when a mediation integration lacks what its ad format needs (listener, ad object) or
 * names an unsupported mediation.
 */
public class AdIntegrationException extends Exception {
    public AdIntegrationException(String message) {
        super(message);
    }
}
