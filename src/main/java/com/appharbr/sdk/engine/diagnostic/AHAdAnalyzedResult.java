/*
 * Tells how far the engine got in analysing a directly mediated ad.
 */
package com.appharbr.sdk.engine.diagnostic;

/**
 * What became of the analysis of a directly mediated ad.
 */
public enum AHAdAnalyzedResult {
    ANALYZED_SUCCESSFULLY_ON_AD_LOAD,
    WILL_ANALYZE_ON_DISPLAY,
    NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH
}
