/*
 * Wraps Android's SubscriptionManager and TelephonyManager behind a lazily created singleton. It
 * reports the default subscription ids and builds a TelephonyManager scoped to the default data
 * subscription. It also compares the set of active ids with the ids held by a list of PhoneState
 * objects to detect a SIM change, and a static helper writes every subscription's refreshed state
 * into one JSON object.
 */
package com.bradania.android.sdk.subscription;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.base.PhoneState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SubscriptionHelper {
    private static SubscriptionHelper instance = null;

    public static SubscriptionHelper getInstance() {
        if (instance == null) {
            synchronized (SubscriptionHelper.class) {
                if (instance == null) {
                    instance = new SubscriptionHelper();
                }
            }
        }
        return instance;
    }


    private SubscriptionHelper() {}


    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }


    /**
     * Every subscription writes into the same JSON object. Any exception discards everything and
     * returns null.
     */
    public static JSONObject getSimInfoJson(Context context) {
        try {
            JSONObject json = new JSONObject();
            List<PhoneState> phoneStates = PhoneState.forAllSubscriptions(context);
            for (PhoneState pState : phoneStates) {
                pState.refresh(context);
                pState.toJsonWithCellList(json, true);
            }
            return json;
        } catch (Exception ignored) { }
        return null;
    }


    /**
     * Collects the default data, general, SMS and voice ids. The set removes duplicates, so one
     * SIM used for all four yields one id, and the invalid id -1 is dropped.
     */
    public Set<Integer> getActiveSubIds() {
        Set<Integer> sim = new HashSet<>();

        sim.add(SubscriptionManager.getDefaultDataSubscriptionId());
        sim.add(SubscriptionManager.getDefaultSubscriptionId());
        sim.add(SubscriptionManager.getDefaultSmsSubscriptionId());
        sim.add(SubscriptionManager.getDefaultVoiceSubscriptionId());

        sim.remove(SubscriptionManager.INVALID_SUBSCRIPTION_ID); // -1

        return sim;
    }


    public Integer getDefaultSubId() {
        return SubscriptionManager.getDefaultSubscriptionId();
    }


    public Integer getDefaultDataSubId() {
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }


    public TelephonyManager getDefaultTelephonyManager(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        Integer defSubId = getDefaultDataSubId();
        if (defSubId != null) {
            // The returned manager is bound to the default data subscription; the unbound one is
            // returned only if the id is null.
            tm = tm.createForSubscriptionId(defSubId);
        }
        return tm;
    }


    public Integer getPhoneCount(Context context) {
        if (context == null) {
            return null;
        }
        return getTelephonyManager(context.getApplicationContext()).getPhoneCount();
    }


    public boolean hasSubIdChanged(List<PhoneState> phoneStates) {
        Set<Integer> activeSub = getActiveSubIds();
        if (activeSub == null) {
            return false;
        }

        Set<Integer> currentSub = new HashSet<>();
        for (PhoneState ps : phoneStates) {
            currentSub.add(ps.subscriptionId);
        }

        // Any difference counts as a change, e.g. active ids {1, 2} against states for {1} returns
        // true. The order and any duplicate states do not matter.
        return !activeSub.equals(currentSub);
    }
}
