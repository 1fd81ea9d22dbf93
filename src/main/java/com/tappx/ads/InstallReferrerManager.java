/*
 * Drives the install-referrer check: a request asks the ReferrerSource for referrer data,
 * applyResponse turns it into a token through ResponseParser and TokenGenerator, and
 * processReferrer checks that token with ResultValidator. The outcome goes to SharedPreferences as
 * a status code, a retry count and a cached referrer. Failures push nextAttemptTime back by an
 * exponential backoff. Broadcasts to a receiver that only this app can reach start debug requests,
 * and forced requests skip the status gate and leave the stored status unchanged. The loading flag
 * and pendingRequest are shared between the caller's thread and BackgroundExecutor tasks.
 */
package com.tappx.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Manages the logic of the install referrer (IR) system.
 */
public class InstallReferrerManager implements ReferrerHandler {

    /**
     * Base unit of the backoff in computeBackoffMillis, which is capped by MAX_RETRY_DELAY_MILLIS.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);
    private static final long MAX_RETRY_DELAY_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final Context context;
    private final NetworkChecker networkChecker;

    private final ReferrerSource loader;
    /**
     * Request whose flags (debug, force, fromIntent, referrer) steer the callbacks and the save
     * methods; it is replaced only when evaluateRequest starts a load.
     */
    private SettingsApi pendingRequest = new SettingsApi();
    private final ResponseParser responseParser;
    private final ResultValidator validator;
    private final Clock clock;
    private final TokenGenerator tokenGenerator;
    private final SharedPreferences preferences;

    /**
     * True from the start of a load until its callback or processing ends; while set,
     * evaluateRequest drops new requests.
     */
    private boolean loading;
    /**
     * Kept in memory only and starts at 0, so the first request after construction is always due.
     */
    private long nextAttemptTime;
    // Stored status code, -1 while nothing has been saved yet
    private int referrerStatus;
    private int retryCount;

    /**
     * onError clears loading right away, but onReferrer leaves loading set until the background
     * work in applyResponse or processReferrer clears it.
     */
    private ReferrerSource.ReferrerCallback loaderCallback = new ReferrerSource.ReferrerCallback() {
        @Override
        public void onReferrer(ReferrerInfo responseInfo) {
            dispatchResponse(responseInfo);
        }

        @Override
        public void onError(ReferrerStatus status) {
            if (!pendingRequest.force) {
                scheduleRetry();
            }
            setLoading(false);
        }
    };

    /**
     * Validates the given referrer token and updates the stored status.
     */
    private void processReferrer(String token) {

        // The finally block clears loading on every path, including exceptions from the validator.
        try {

            if(pendingRequest.debug) {
                logDebug(Decryptor.decrypt("gWEH5FIh2K7Pn+qOKOAQ4a4ga69QD2nWtgNQRMIT2ak"), token);
            }

            if(validator.isValid(token)) {

                // A valid token clears the cached referrer, so tryCachedReferrer will not replay
                // it.
                saveReferrer(null);

                if(pendingRequest.debug) {
                    logDebug(Decryptor.decrypt("kIALIU87H8md0wl4Dysn24+/SRsbia9On1o8rKr/ZIo"));
                }
                saveStatus(1);
            }
            else {

                if(pendingRequest.debug) {
                    logDebug(Decryptor.decrypt("kIALIU87H8md0wl4Dysn22Qe8t0bfiR0AtU8PIYh/F8"));
                }
                // Forced runs never count as failures, so debug broadcasts cannot use up the retry
                // budget.
                if(!pendingRequest.force) {
                    scheduleRetry();
                }
            }
        } catch (Exception e) {

            if (pendingRequest.debug) {
                logDebug(Decryptor.decrypt("PNnwozv4VgkEwm4o29CzKHjyGCuvz/B4DIeKPU38ay84WQChU/DuBxq3SMtCtD5i"));
            }
            if (pendingRequest.debug) {
                e.printStackTrace();
            }

            if(!pendingRequest.force) {
                scheduleRetry();
            }
        } finally {

            setLoading(false);
        }
    }

    /**
     * Handles an install referrer broadcast and processes its extras.
     */
    private void processIntent(Intent intent) {

        // The raw "ilp" extra is logged as is, without the package prefix or formatting that
        // logDebug adds.
        if (intent.hasExtra("ilp")) {
            Logger.log(intent.getStringExtra("ilp"));
        }

        logDebug(Decryptor.decrypt("ZHwm/p55eKyr6hgCQiqByA"), intent.getAction());

        Bundle extras = intent.getExtras();
        handleExtras(extras);
    }

    /**
     * Builds a debug request from the broadcast extras and starts it.
     */
    private void handleExtras(Bundle extras) {
        logDebug(Decryptor.decrypt("KfpAMXqgMZQvjBkO+O35Y/pOL13yT9Hg1IHmnRX7hBXG8TEU97ObwLOTdV2qxr8R"), describeStatus(referrerStatus), String.valueOf(retryCount));

        // Broadcast requests always set debug and fromIntent, so applyResponse only logs the built
        // URL and persists nothing for them.
        SettingsApi request = new SettingsApi();
        request.fromIntent = true;
        request.debug = true;

        if(extras != null) {
            // Only the presence of "f" matters, not its value.
            request.force = extras.containsKey("f");
            if(extras.containsKey("referrer")){
                request.referrer = extras.getString("referrer");
            }
        }

        startRequest(request);
    }

    private String describeStatus(int status) {
        switch (status) {
            case 1:
                return Decryptor.decrypt("x/13GtLnR2rGdcPLSIvzdQ");
            case 2:
                return Decryptor.decrypt("PaOr5fIJY6GfJTZPpOTvPA");
            case 3:
                return Decryptor.decrypt("mbbKOpkCuwnL+WWOhMxYZQ");
            default:
                return Decryptor.decrypt("h09caT7xP+c0jPEpDLxb3Q");
        }
    }

    /**
     * Loads the status from Shared Preferences.
     */
    private void loadStatus() {
        // Stored codes seen here are -1 (default), 1 (validated), 2 (set by saveRetryCount after
        // more than 10 failures or when parsing yields no token) and 3 (set before validation).
        referrerStatus = preferences.getInt("tappx_ircrs_6JWOwImDjcHdgisDZRu6", -1);
    }

    /**
     * Loads the retry count from Shared Preferences.
     */
    private void loadRetryCount() {
        retryCount = preferences.getInt("tappx_ircrs_R0fodKLq5fc9QRuoRQ2A", 0);
    }

    private String loadSavedReferrer() {
        return preferences.getString("tappx_ircrs_M9WaBS95oJeIBEPuVXGo", null);
    }

    private void saveReferrer(String referrer) {
        preferences.edit().putString("tappx_ircrs_M9WaBS95oJeIBEPuVXGo", referrer).apply();
    }

    public InstallReferrerManager(Context context, NetworkChecker networkChecker, ReferrerSource loader, SharedPreferences preferences, ResponseParser parser, ResultValidator validator, Clock clock, TokenGenerator tokenGenerator) {
        // The application context is kept so the manager does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.networkChecker = networkChecker;
        this.loader = loader;
        this.preferences = preferences;
        this.responseParser = parser;
        this.validator = validator;
        this.clock = clock;
        this.tokenGenerator = tokenGenerator;

        loadStatus();
        loadRetryCount();

        // Runs after the stored state is loaded, so a broadcast arriving at once sees the
        // persisted status.
        registerReferrerReceiver(context);
    }

    @Override
    public void requestAd() {
        SettingsApi settings = new SettingsApi();
        startRequest(settings);
    }

    private void startRequest(SettingsApi request) {
        if (!networkChecker.isConnected()){
            if (request.debug) {
                logDebug(Decryptor.decrypt("osxZBo0+72mDtxL8Km08Kczn14GlT5MjY4EpN798huNF1x3z3PB4kcXYzS3AGG59"));
            }
            return;
        }

        if(!request.force) {
            // Without force, only status -1 or 3 may run; 1 and 2 end the process for good.
            boolean statusIsUnknown = referrerStatus == -1;
            boolean statusIsFailed = referrerStatus == 3;
            boolean canRetry = statusIsUnknown || statusIsFailed;
            if (!canRetry) {
                if (request.debug) {
                    logDebug(Decryptor.decrypt("7jL2tEMvXww3RysMqk/MgmEgnZBtn/UbD6GJoKr3R22JpAGF1Cyr5zyQQSCDM8BE"), describeStatus(referrerStatus));
                }
                return;
            }
        }

        evaluateRequest(request);
    }

    private void evaluateRequest(SettingsApi request) {
        if(loading) {
            if (request.debug) {
                logDebug(Decryptor.decrypt("YZZwHqPzK+iXOZdPmstFuKdACjUycywvmZgbZoLTMKXSBOsvwTWkbsOEsgNWJ/CHmxWca6QOdHjjxLzZf0FrBA"));
            }
            return;
        }

        // When due and not forced, a cached referrer is validated again on a background thread
        // instead of asking the source; that path keeps the previous pendingRequest.
        if(!request.force && nextAttemptTime <= clock.now() && tryCachedReferrer()) {
            return;
        }

        boolean shouldRetry = nextAttemptTime <= clock.now();
        // A forced request ignores the backoff and always reaches the source.
        if (!shouldRetry && !request.force)
            return;

        if (request.debug) {
            logDebug(Decryptor.decrypt("pbvRRAWIkE2ZQhgyx14rGevod4pc6oj936XUTnVUJiZOGWOWonnwEJo6ZHkVx/gj"));
        }

        // Set before loading and before the call, because the callback may run on another thread
        // and reads pendingRequest.
        pendingRequest = request;

        setLoading(true);

        loader.requestReferrer(loaderCallback);
    }

    private boolean tryCachedReferrer() {
        final String referrer = loadSavedReferrer();
        if(referrer != null) {
            setLoading(true);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    processReferrer(referrer);
                }
            });
            return true;
        }
        return false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void saveStatus(int status) {

        // Forced requests change nothing on disk or in memory, so the gate in startRequest keeps
        // its previous state.
        if(!pendingRequest.force) {

            this.referrerStatus = status;

            preferences.edit()
                    .putInt("tappx_ircrs_6JWOwImDjcHdgisDZRu6", status)
                    .apply();
        }
    }

    public void saveRetryCount(int retryCount) {

        this.retryCount = retryCount;

        preferences.edit()
                .putInt("tappx_ircrs_R0fodKLq5fc9QRuoRQ2A", retryCount)
                .apply();

        // The 11th failure stores status 2, unless the current request is forced.
        if(this.retryCount > 10) {
            saveStatus(2);
        }
    }

    private void scheduleRetry() {
        saveRetryCount(retryCount + 1);

        // The new count is stored first because computeBackoffMillis reads retryCount.
        nextAttemptTime = clock.now() + computeBackoffMillis();
    }

    private long computeBackoffMillis() {
        // retryCount × 2^retryCount × 30 s: count 1 gives 60 s, 2 gives 240 s, 3 gives 720 s, 4
        // gives 1920 s, and 5 gives 4800 s, which is capped at 3600 s.
        return Math.min((long) retryCount * (long) Math.pow(2, retryCount) * RETRY_DELAY_MILLIS, MAX_RETRY_DELAY_MILLIS);
    }

    private void dispatchResponse(final ReferrerInfo responseInfo) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                applyResponse(responseInfo);
            }
        });
    }

    @Override
    public void onIntent(Intent intent) {
        processIntent(intent);
    }

    private void applyResponse(ReferrerInfo responseInfo) {
        SettingsApi settings = pendingRequest;
        // A referrer override from a debug broadcast replaces the referrer the source returned
        // before parsing.
        if(settings.referrer != null) {

            if (settings.debug) {
                logDebug(Decryptor.decrypt("EZLZ4UKD0TMpdf9tP/FRCSQ/ECepU+fmbXImxyJWCVk"), responseInfo.getReferrer());
            }

            responseInfo.setReferrer(pendingRequest.referrer);
        }

        if (pendingRequest.debug) {
            logDebug(Decryptor.decrypt("EZLZ4UKD0TMpdf9tP/FRCSQ/ECepU+fmbXImxyJWCVk"), responseInfo.getReferrer());
        }

        // The second argument is false only for broadcast requests.
        String token = responseParser.parse(responseInfo, !pendingRequest.fromIntent);
        if(token != null) {
            String referrer = tokenGenerator.createToken(token);

            if (pendingRequest.debug) {
                logDebug("TI= " + token);
            }

            if (pendingRequest.debug) {
                logDebug(Decryptor.decrypt("66Ojf8vZhSe32KOIGBnpPg"), referrer);
            }

            if(!pendingRequest.fromIntent) {
                // The referrer is cached and status 3 stored before validation, so a crash or
                // failure leaves something for tryCachedReferrer to retry.
                saveReferrer(referrer);
                saveStatus(3);
                // Runs on this same background thread; its finally block clears loading.
                processReferrer(referrer);
            }
            else {
                // Broadcast requests only build and log the URL; no status or cached referrer is
                // saved.
                String uri = validator.buildUrl(referrer);
                logDebug(uri);
                setLoading(false);
            }
        }
        else {
            if (pendingRequest.debug) {
                logDebug(Decryptor.decrypt("IovS9pnQQHZKiKjE1j/4djsofx8XTeWYuY1gzVfwMkftuIcfvRX4w9vVlmxVJ4fe"));
            }
            // No token means status 2, which stops further unforced attempts once saved.
            saveStatus(2);
            setLoading(false);
        }
    }

    private void logDebug(String message, Object... params) {
        // Formatting errors, such as a bad pattern or missing params, are caught so debug logging
        // cannot break the flow.
        try {
            Logger.log("[" + context.getPackageName() + "] TI: " + String.format(Locale.US, message, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver referrerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            processIntent(intent);
        }
    };

    private void registerReferrerReceiver(Context context) {
        final String INSTALL_REFERRER_ACTION = "com.tappx.INSTALL_REFERRER";
        // API 33 and above take the flag on Context.registerReceiver; older versions go through
        // ContextCompat. Either way, other apps cannot send to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext()
                    .registerReceiver(referrerReceiver,
                            new IntentFilter(INSTALL_REFERRER_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(context.getApplicationContext(), referrerReceiver,
                    new IntentFilter(INSTALL_REFERRER_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

}
