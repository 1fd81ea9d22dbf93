// Stand-in for the Mintegral SDK's campaign (not served here): it names no ad unit.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    /**
     * Always null here; a real campaign returns its unit id.
     */
    public String getCampaignUnitId() {
        return null;
    }
}
