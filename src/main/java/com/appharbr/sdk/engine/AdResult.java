package com.appharbr.sdk.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The verdict on one ad: its state and the reasons it was blocked.
 */
public class AdResult {
    private AdStateResult adStateResult;
    private final List<AdBlockReason> blockReasons = new ArrayList<>();

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    public void setAdStateResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdBlockReason[] getBlockReasons() {
        return blockReasons.toArray(new AdBlockReason[0]);
    }

    public void addBlockReasons(AdBlockReason... reasons) {
        for (AdBlockReason reason : reasons) {
            if (reason != null && !blockReasons.contains(reason)) {
                blockReasons.add(reason);
            }
        }
    }
}
