/*
 * Placement with no added behaviour; Placement.create also falls back to it for unknown types.
 */
package com.calsavex.ads;

public class InterstitialPlacement extends Placement {
    public InterstitialPlacement(String id) {
        super(id);
    }
}
