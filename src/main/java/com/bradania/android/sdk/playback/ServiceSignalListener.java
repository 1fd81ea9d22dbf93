/*
 * Receives telephony callbacks on the PhoneMonitorTask thread and writes into that task's shared
 * collections. Service-state callbacks record network-generation transitions and distinct service
 * states. Signal callbacks always feed the collector first, then record distinct signal readings.
 * Repeats are filtered by comparing the MD5 hex of each value's string form with the last stored
 * hash. Every exception is logged and swallowed so none escapes back into the telephony callback.
 */
package com.bradania.android.sdk.playback;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

class ServiceSignalListener extends PhoneStateListener {
    final PhoneMonitorTask outer;

    public ServiceSignalListener(PhoneMonitorTask task) {
        super();
        outer = task;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        try {
            TelephonyManager defaultTelephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(outer.context);
            String networkGeneration = CommonUtils.getNetworkGeneration(outer.context, defaultTelephonyManager);
            // A transition needs an earlier generation, and a case-insensitive match counts as no
            // change; for example, A followed by B adds A|B to changes.
            if (PhoneMonitorTask.getLastOperator(outer) != null && !networkGeneration.equalsIgnoreCase(PhoneMonitorTask.getLastOperator(outer))) {
                outer.changes.add(PhoneMonitorTask.getLastOperator(outer) + "|" + networkGeneration);
            }
            // The generation is stored on every callback, even without a transition, so the next
            // comparison always uses the latest value.
            PhoneMonitorTask.setLastOperator(outer, networkGeneration);
            // Only a state whose string hash differs from the last stored one is kept; an
            // identical state delivered again is ignored.
            if (serviceState != null && !CommonUtils.md5Hex(serviceState.toString()).contentEquals(PhoneMonitorTask.getLastServiceHash(outer))) {
                outer.serviceStates.put(System.currentTimeMillis(), serviceState.toString());
                PhoneMonitorTask.setLastServiceHash(outer, CommonUtils.md5Hex(serviceState.toString()));
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        try {
            // The collector gets every reading, including null and repeated ones, before the
            // duplicate check below.
            outer.collector.collectSignalStrength(signalStrength);
            if (signalStrength != null && !CommonUtils.md5Hex(signalStrength.toString()).contentEquals(PhoneMonitorTask.getLastSignalHash(outer))) {
                outer.signalStrengths.put(System.currentTimeMillis(), signalStrength.toString());
                PhoneMonitorTask.setLastSignalHash(outer, CommonUtils.md5Hex(signalStrength.toString()));
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }
}
