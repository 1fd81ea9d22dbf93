package com.appharbr.sdk.adapter;

/**
 * Why a directly mediated ad was handed on without a verdict.
 */
public enum DirectMediationAdNotVerifyReason {
    ADAPTER_VERSION_MISMATCH,
    AD_NETWORK_NOT_SUPPORTED,
    AD_VALIDATED_ON_DISPLAY
}
