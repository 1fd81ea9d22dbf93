/*
 * Describes the BidMachine SDK to the adapter layer: its AdSdk constant, its version read from
 * BidMachine.VERSION, and whether verification should wait.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;

import io.bidmachine.BidMachine;

public final class BidMachineAdapter extends SdkAdapterBase {

    public final AdSdk sdk = AdSdk.BID_MACHINE;

    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @Override
    public String resolveKey() {
        return AdapterVersionManager.INSTANCE.getVersionFromClass(BidMachine.class, "VERSION");
    }

    @Override
    public boolean shouldWaitForVerification() {
        // Returns true exactly when the BidMachine class is available at runtime.
        boolean initializing = ClassChecker.isClassAvailable("io.bidmachine.BidMachine");
        if (initializing) {
            return true;
        }
        return false;
    }

}
