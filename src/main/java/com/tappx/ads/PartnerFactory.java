/*
 * Builds the measurement library's Partner from a fixed partner name and the SDK's own version
 * string, making a new Partner on every call.
 */
package com.tappx.ads;

import com.iab.omid.library.tappx.adsession.Partner;
import com.tappx.sdk.android.Tappx;

/**
 * The SDK's identity for measurement sessions.
 */
public class PartnerFactory {
    public static Partner create() {
        return Partner.createPartner("Tappx", Tappx.getVersion());
    }
}
