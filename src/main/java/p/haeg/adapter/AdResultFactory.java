/*
 * A single-method factory that turns a data holder into an AdAdapterFactory result.
 */
package p.haeg.adapter;

public interface AdResultFactory {

    AdAdapterFactory createResult(AdDataHolder<?> jsonHandler);

}
