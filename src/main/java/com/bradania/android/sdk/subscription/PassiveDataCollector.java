/*
 * One collector per process holds five modules and runs their start calls on its looper thread.
 * init must fill the modules and the thread must be started before startCollecting works, because
 * the handler only exists once the looper is prepared. saveData runs on the caller's thread: it
 * stops and resets every module, then stores the valid blocks with the ids and location state. The
 * collecting flag allows a single start until saveData clears it.
 */
package com.bradania.android.sdk.subscription;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.coverage.CallBlockMeasurer;
import com.bradania.android.sdk.coverage.CoverageModule;
import com.bradania.android.sdk.coverage.DominatingNetworksModule;
import com.bradania.android.sdk.coverage.PacketTrafficModule;
import com.bradania.android.sdk.coverage.PhoneStateModule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the passive measurement modules on its own looper thread: once a location is set they
 * collect for the current phone states, and saveData stores their blocks as one "logPassive" row
 * for the backup worker to send.
 */
public class PassiveDataCollector extends HandlerThread {
    private static PassiveDataCollector instance;

    private Context context;
    /**
     * Volatile because the looper thread writes it while other threads read it in isReady and
     * startCollecting.
     */
    private volatile Handler handler;
    /**
     * Rebuilt by every init call, so calling init again replaces the modules instead of adding to
     * them.
     */
    private final List<BlockCollector> modules = new ArrayList<>();
    /**
     * Read on the looper thread when the posted start runs, not when startCollecting is called.
     */
    private Location location;
    private int locationState = 0;
    private boolean collecting = false;
    private String uniqueId;
    private String customerTag;
    private String customerId;

    /**
     * Private so that instances only come from getInstance.
     */
    private PassiveDataCollector() {
        super("PassiveDataCollector");
    }

    /** The collector of the running service; a new one once the last has quit. */
    public static synchronized PassiveDataCollector getInstance() {
        // A thread that has ended cannot be started again, so a fresh collector is made. The
        // caller must then init and start it.
        if (instance == null || instance.getState() == State.TERMINATED) {
            instance = new PassiveDataCollector();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the modules do not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        modules.clear();
        modules.add(new PhoneStateModule(this.context));
        modules.add(new CoverageModule(this.context));
        modules.add(new DominatingNetworksModule(this.context));
        modules.add(new PacketTrafficModule(this.context));
        modules.add(new CallBlockMeasurer(this.context));
    }

    @Override
    protected void onLooperPrepared() {
        // Until this runs, isReady is false and startCollecting returns without doing anything.
        handler = new Handler(getLooper());
    }

    public boolean isReady() {
        return handler != null;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** 0: no location yet, 1: location required but missing, 2: location present. */
    public void onLocationState(int state) {
        this.locationState = state;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCustomerTag(String customerTag) {
        this.customerTag = customerTag;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /** Starts every module once, at the current location, for all subscriptions. */
    public void startCollecting() {
        // Returns silently when the looper is not ready or a collection is already running. The
        // caller can retry once isReady is true.
        if (handler == null || collecting) {
            return;
        }
        collecting = true;
        handler.post(() -> {
            // Phone states are read on the looper thread when the task runs, covering every
            // subscription present at that moment.
            List<PhoneState> states = PhoneState.forAllSubscriptions(context);
            PhoneState[] stateArray = states.toArray(new PhoneState[0]);
            for (BlockCollector module : modules) {
                // One module failing to start is logged and does not keep the others from
                // starting.
                try {
                    module.start(location, stateArray);
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        });
    }

    /**
     * Stops the modules and stores the blocks that hold a valid result; nothing is stored when
     * none does.
     */
    public void saveData() {
        try {
            JSONObject result = new JSONObject();
            boolean any = false;
            for (BlockCollector module : modules) {
                // Each module is stopped before its result is checked, and reset afterwards even
                // when invalid, so the next collection starts empty.
                module.stop();
                if (module.hasValidResult()) {
                    JSONObject block = new JSONObject();
                    module.fillJsonResult(block, true, true);
                    result.put(module.getName(), block);
                    any = true;
                }
                module.reset();
            }
            // Cleared before the empty check, so startCollecting works again even when nothing is
            // stored.
            collecting = false;
            if (!any) {
                return;
            }
            // Putting a null value into a JSONObject removes the key, so ids that were never set
            // are left out of the row.
            result.put("UniqueID", uniqueId);
            result.put("CustomerTag", customerTag);
            result.put("CustomerID", customerId);
            result.put("LocationState", locationState);
            BackupData data = new BackupData();
            data.timestamp = System.currentTimeMillis();
            data.type = "logPassive";
            data.data = result.toString();
            AppDatabase.getInstance(context).backupDataDao().insert(data);
        } catch (Exception e) {
            EDebug.l(e);
        }
    }
}
