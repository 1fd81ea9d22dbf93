/*
 * Runs a bound Android service that gathers passive measurements through PassiveDataCollector for
 * a limited time, feeding it locations, and ends the whole process when that time is up. onCreate
 * starts a thread for initPms, which checks config and settings gates, sets deadlines, registers
 * broadcast receivers, starts a once-a-minute observer thread, waits for the worker and then
 * starts periodic location updates. Periodic updates, the stored location, an on-demand request, a
 * receiver and a client's registration message all deliver locations through one locationListener.
 * That listener hands each location to the worker and restarts a wait thread that replays the
 * stored location after locationWaitTime. Static fields are shared across the init, observer and
 * main threads, and clients talk to the service through Messenger codes 1, 2, 4, 5 and 6,
 * receiving counter updates under code 3.
 */
package com.bradania.android.sdk.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.cell.SimpleLocation;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.job.AutoPositionDetector;
import com.bradania.android.sdk.job.CrashHandler;
import com.bradania.android.sdk.job.UsageTracker;
import com.bradania.android.sdk.location.helper.LocationHelper;
import com.bradania.android.sdk.location.helper.LocationHelperFactory;
import com.bradania.android.sdk.location.helper.LocationListener2;
import com.bradania.android.sdk.subscription.PassiveDataCollector;
import com.bradania.android.sdk.subscription.PmMode;
import com.bradania.android.sdk.subscription.PmModeHelper;

import java.util.ArrayList;

public class PassiveMeasurementsService extends Service {
    /**
     * initPms replaces the default with the config's collectionInterval times 1000, so a config
     * value of 30 becomes 30000.
     */
    public static Long collectionInterval = 60L;
    public static Integer sampleCount = 10;

    /**
     * passiveEnabled decides whether schedulePassiveUpdate starts the auto position detector; it
     * keeps its earlier static value when the config's passiveEnabled is null.
     */
    public static boolean passiveEnabled, passiveFlag;

    public static String customerTag;

    /**
     * Written by the broadcast receivers on the main thread; volatile, so a read from any other
     * thread sees the latest write.
     */
    public static volatile boolean activeTestRunning = false, wstRunning = false;

    /**
     * These are absolute wall-clock deadlines in milliseconds. Being static, they outlive a
     * service instance within the same process, and initPms sets each one only while it is still
     * null. The alternate deadline applies while the device is charging.
     */
    private static Long collectionEndTime = null, alternateCollectionEndTime = null;

    /**
     * Set from the isLocation extra of LOCATION_REQUIRED_ACTION; while it is false, a missing
     * location no longer reports state 1 to the worker.
     */
    public static boolean locationRequired = true;

    /**
     * How many milliseconds locationWaitLoop sleeps before replaying the stored location; initPms
     * replaces the 10000 default with the config's seconds times 1000.
     */
    private long locationWaitTime = 10000;

    public static Long getCollectionEndTime() {
        return collectionEndTime;
    }

    public static Long getAlternateCollectionEndTime() {
        return alternateCollectionEndTime;
    }

    /**
     * Returns the value just stored.
     */
    public static Long setCollectionEndTime(Long newValue) {
        return collectionEndTime = newValue;
    }

    public static Long setAlternateCollectionEndTime(Long newValue) {
        return alternateCollectionEndTime = newValue;
    }

    /**
     * Messengers of registered clients, shared between the main-thread handler and the observer
     * thread.
     */
    static ArrayList<Messenger> clients = new ArrayList<>();
    /**
     * A Handler built in a field initializer uses the looper of the thread constructing the
     * service, which for a Service is the main thread, so client messages are handled there.
     */
    Messenger messenger = new Messenger(new IncomingHandler());

    Thread observerThread = null, locationThread = null;
    Thread workerThread = null;

    PassiveDataCollector passiveWorker = null;
    LocationHelper locationManager = null;
    LocationListener2 locationListener = null;
    /**
     * Set once periodic updates are running, so the observer loop starts them only if initPms has
     * not done so yet.
     */
    boolean locationUpdatesStarted = false;

    BroadcastReceiver activeTestReceiver = null, wstReceiver = null;

    Location lastLocation = null;

    private long wifiTimeout;
    private int gpsTimeout;

    //Gson
    Gson gson = new Gson();

    /**
     * Counts observer iterations, about one per minute, and is sent to clients as arg1 of message
     * 3.
     */
    int counter = 0;

    /**
     * Main-looper handler, used only to delay refreshCollection by 10 s.
     */
    private Handler handler = new Handler();


    @Override
    public void onCreate() {
        super.onCreate();

        // Base time for message 6: new deadlines are startTime plus the requested living time.
        this.startTime = System.currentTimeMillis();

        // Replaces the default uncaught-exception handler for every thread in the process, not
        // just this service.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        EDebug.initWritableLogs(getApplicationContext());
        EDebug.l("PassiveMeasurementsService::onCreate()");

        UsageTracker.getInstance().startTracking("F_PM_TOTAL_ACTIVE_TIME");

        // Both timeouts are read once here and used only by logLocationState's MLS validity check.
        gpsTimeout = SettingsStore.getInstance(getApplicationContext()).getGpsTimeout();
        wifiTimeout = SettingsStore.getInstance(getApplicationContext()).getWifiTimeout();

        startInit();
    }

    private long startTime;

    private void startInit() {
        // Initialisation runs off the main thread because initPms loads config and blocks while
        // the worker gets ready.
        new Thread(this::initPms).start();
    }

    private void schedulePassiveUpdate() {
        // The detector runs for about 10 s: refreshCollection stops it through the main handler.
        if (passiveEnabled) {
            AutoPositionDetector.getInstance(getApplicationContext()).start();
            handler.postDelayed(this::refreshCollection, 10000);
        }
    }

    private void registerStateReceiver() {
        wstReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A missing state extra is ignored, and any state other than the two named
                    // values leaves wstRunning unchanged.
                    if (intent != null && intent.getExtras() != null && intent.getExtras().getString("state", null) != null) {
                        String extra = intent.getExtras().getString("state", "");
                        if (extra.contentEquals("WST_STARTED"))
                            wstRunning = true;
                        else if (extra.contentEquals("WST_FINISHED"))
                            wstRunning = false;
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        };

        // The states come with the SDK state broadcast; NOT_EXPORTED limits delivery to this app.
        registerReceiver(wstReceiver, new IntentFilter("com.bradania.android.sdk.STATE"), Context.RECEIVER_NOT_EXPORTED);
    }

    private void registerActiveTestReceiver() {
        //Creating new receiver for active tests
        activeTestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EDebug.l("! listenActiveTestsChanges()");
                // Intents without an action are ignored, and LOCATION_REQUIRED_ACTION without
                // extras changes nothing.
                if (intent != null && intent.getAction() != null) {
                    Bundle extras = intent.getExtras();
                    EDebug.l("! listenActiveTestsChanges(): action -> " + intent.getAction());

                    if (intent.getAction().contentEquals("com.bradania.android.sdk.ACTIVE_TEST_IS_WORKING_ACTION")) {
                        activeTestRunning = true;
                    } else if (intent.getAction().contentEquals("com.bradania.android.sdk.ACTIVE_TEST_FINISHED_ACTION")) {
                        activeTestRunning = false;
                    } else if (intent.getAction().contentEquals("com.bradania.android.sdk.LOCATION_REQUIRED_ACTION") && extras != null) {
                        // isLocation defaults to true when absent. When true, a null location is
                        // delivered, so the listener reports state 1. When false, a Location with
                        // provider DEBUG and no fix is delivered, which starts collection at once.
                        locationRequired = extras.getBoolean("isLocation", true);
                        if (locationRequired) {
                            locationListener.onLocationChanged(null);
                        } else {
                            EDebug.l("*DEBUG -> DUMMY LOCATION: onCreate");
                            Location dummyLocation = new Location("DEBUG");
                            locationListener.onLocationChanged(dummyLocation);
                        }
                    }
                }
            }
        };

        //Register new Broadcast for active tests
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.bradania.android.sdk.ACTIVE_TEST_IS_WORKING_ACTION");
        intent.addAction("com.bradania.android.sdk.ACTIVE_TEST_FINISHED_ACTION");
        intent.addAction("com.bradania.android.sdk.LOCATION_REQUIRED_ACTION");

        registerReceiver(activeTestReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Logging only. MLS and stored locations are looked up only when permission or location
     * services are missing, so those messages appear only in that case.
     */
    private void logLocationState() {
        boolean hasMlsLocation = false;
        boolean hasDbLocation = false;

        boolean isLocationPermissionGranted = LocationUtils.hasLocationPermission(getApplicationContext());
        boolean isLocationEnabled = LocationUtils.isLocationEnabled(getApplicationContext());

        if (!isLocationPermissionGranted || !isLocationEnabled) {
            hasMlsLocation = LocationUtils.isMlsLocationValid(LocationUtils.getMlsLocation(getApplicationContext(),
                            false),
                    gpsTimeout,
                    wifiTimeout);

            Location location = LocationUtils.getStoredLocation(getApplicationContext());
            if (location != null) {
                hasDbLocation = true;
            }
        }

        if (!isLocationPermissionGranted) {
            EDebug.l("@ PassiveMeasurementsService: PMServ_disallowed_location_perm");
        }

        if (!isLocationEnabled) {
            EDebug.l("@ PassiveMeasurementsService: PMServ_location_not_enabled");
        }

        if (hasMlsLocation) {
            EDebug.l("@ PassiveMeasurementsService: PMServ_mls_location");
        }

        if (hasDbLocation) {
            EDebug.l("@ PassiveMeasurementsService: PMServ_db_location");
        }

        // Logged when location access is blocked and neither the MLS nor the stored location is
        // available.
        if (((!isLocationPermissionGranted || !isLocationEnabled)) && (!hasMlsLocation && !hasDbLocation)) {
            EDebug.l("@ PassiveMeasurementsService: PMServ_none_location");
        }
    }

    private void checkLocation() {
        // Mode is refreshed on the calling thread; its expectedReached flag decides whether an
        // active request is forced when nothing is stored.
        final PmMode pmMode = PmModeHelper.getInstance().refreshMode(getApplicationContext());
        // While a wait thread is still alive, the lookup is skipped because that thread replays
        // the stored location itself when it wakes. The lookup thread started here is not kept in
        // locationThread.
        if (locationThread == null || locationThread.getState() == Thread.State.TERMINATED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // try to get stored location from the DB
                    Location location = LocationUtils.getStoredLocation(getApplicationContext());
                    // A stored location wins. Otherwise only an expectedReached mode forces an
                    // active request; in any other case nothing happens until the next observer
                    // tick.
                    if (location != null) {
                        EDebug.l("PassiveMeasurementsService::checkLocation() -> USE WIFI LOCATION FROM DB");
                        EDebug.l("@ PassiveMeasurementsService: PMServ_db_location_3");
                        if (locationListener != null) {
                            locationListener.onLocationChanged(location);
                        }
                    }
                    else if (pmMode.expectedReached) {
                        DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.PASSIVE_SERVICE_FORCE_REQUEST_LOCATION);
                        EDebug.l("PassiveMeasurementsService::checkLocation(): active location START");
                        triggerRequestLocation(PassiveMeasurementsService.this);
                    }
                }
            }).start();
        } else {
            EDebug.l("PassiveMeasurementsService::checkLocation() -> something happens. No need Wifi location");
        }

    }

    private void requestLocation() {
        EDebug.l("PassiveMeasurementsService::requestLocation()");
        // The result is forwarded to locationListener, which must already be set by
        // startPassiveLocationUpdates.
        LocationUtils.requestLocation(getApplicationContext(), new LocationListener2() {
            @Override
            public void onLocationChanged(Location location) {
                locationListener.onLocationChanged(location);
            }

            @Override
            public void onFailed(String error) {
                EDebug.l("PassiveMeasurementsService::requestLocation():onFailed: " + error);
            }
        });
    }

    private void startPassiveLocationUpdates() {
        // The helper is created afresh on each call and is given 10000 as the period, together
        // with the shared listener.
        locationManager = LocationHelperFactory.createByType(getApplicationContext(), "SC_PASSIVE");
        // Every location source ends here. A non-null location is kept, broadcast as PMS_NL, given
        // to the worker with state 2, starts collecting and restarts the wait thread. A null
        // location reports state 1, and only while locationRequired is true.
        locationListener = new LocationListener2() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // If we got new location -> set it as last location
                    lastLocation = location;
                    // Send new location state broadcast
                    Bundle args = new Bundle();
                    args.putString("state", "PMS_NL");
                    CommonUtils.sendStateBroadcast(getApplicationContext(), args);

                    // Set location to passiveWorker
                    passiveWorker.setLocation(location);
                    // Notify passive worker about the location state
                    passiveWorker.onLocationState(2);
                    // Start collecting passive data
                    passiveWorker.startCollecting();

                    // Start location wait countdown
                    triggerLocationThread(PassiveMeasurementsService.this);
                } else {
                    if (locationRequired) {
                        passiveWorker.onLocationState(1);
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                EDebug.l("@ PassiveMeasurementsService::startPassiveLocationUpdates():onFailed: " + error);
            }
        };

        locationManager.requestPeriodicLocation(10000, locationListener);
        locationUpdatesStarted = true;

        // Checks the stored location at once, so collection can begin before the first periodic
        // update arrives.
        checkLocation();
    }

    private void startLocationThread(){
        // An interrupted wait thread that is still sleeping ends silently through its
        // InterruptedException catch, so only the wait for the newest location keeps going.
        if (locationThread != null) {
            locationThread.interrupt();
        }

        locationThread = new Thread(this::locationWaitLoop);
        try {
            locationThread.start();
        } catch (Exception e) {
            EDebug.l(e);
            if (locationThread != null) {
                locationThread.interrupt();
                locationThread = null;
            }
        }
    }

    /**
     * Static entry points that let anonymous listeners and threads reach the private methods of
     * the given instance.
     */
    public static void triggerLocationThread(PassiveMeasurementsService service){
        service.startLocationThread();
    }


    public static void triggerRequestLocation(PassiveMeasurementsService service){
        service.requestLocation();
    }

    /**
     * Blocks the calling thread in 10 ms steps until the worker reports ready. An exception during
     * a sleep stops the wait, and initialisation goes on with a worker that may not be ready.
     */
    private void initWorker() {
        passiveWorker = PassiveDataCollector.getInstance();
        passiveWorker.init(getApplicationContext());
        try {
            passiveWorker.start();
            while (!passiveWorker.isReady()) {
                try {
                    Thread.sleep(10);
                } catch (Exception ie) {
                    EDebug.l(ie);
                    break;
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    // Returns true if collection is timeout and service must be killed
    private boolean isCollectionTimeUp() {
        // The charging state picks the deadline, and a null charging state counts as not charging.
        // For example, while charging at time 1000 with an alternate deadline of 900 the result is
        // true. A reached max mode forces true. If an exception is thrown, the value computed
        // before it is returned, which is false if it came first.
        boolean timeup = false;
        try {
            Boolean isDeviceCharging = CommonUtils.isCharging(getApplicationContext());
            if (isDeviceCharging != null && isDeviceCharging) {
                timeup = System.currentTimeMillis() > alternateCollectionEndTime;
            } else {
                timeup = System.currentTimeMillis() > collectionEndTime;
            }

            PmMode mode = PmModeHelper.getInstance().refreshMode(getApplicationContext());
                if (mode.maxReached) {
                    EDebug.l("!!! PassiveMeasurementsService::startCounterThread: reachMaxCollectionTime == true");
                    DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.PASSIVE_SERVICE_REACH_MAX_COLLECTION_TIME);
                    timeup = true;
                }

        } catch (Exception e) {
            EDebug.l(e);
        }
        return timeup;
    }

    private void startObserverThread() {
        // The observer runs until it is interrupted or until it finds the time is up.
        observerThread = new Thread(this::observerLoop);
        observerThread.start();
    }

    /**
     * saveData is given 3 s before teardown, since finishService ends with killing the process.
     */
    private void killOnTimeout() {
        EDebug.l("!!! PassiveService timeout. KILL SERVICE!");
        try {
            if (passiveWorker != null) {
                passiveWorker.saveData();
                // The 3 s pause is taken only when a worker exists; without one the service
                // finishes at once.
                Thread.sleep(3000);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        finishService();
    }

    private void stopWorker() {
        if (passiveWorker != null) {
            passiveWorker.quit();
        }
    }

    /**
     * Can be called from the init thread, from the observer thread or from main-thread callbacks.
     * Teardown runs in this order: location updates, worker, threads, receivers, clients. Each
     * unregister has its own try, so a receiver that was never registered does not stop the other
     * from being removed. After stopSelf, onDestroy is called directly, and it ends the process.
     */
    private void finishService() {
        try {
            EDebug.l("@@@ PassiveMeasurementsService::finishService()");

            if (locationManager != null) {
                locationManager.stopLocationUpdates();
            }

            stopWorker();
            stopThreads();

            try {
                if (activeTestReceiver != null) {
                    unregisterReceiver(activeTestReceiver);
                }
            } catch (Exception e) {
                EDebug.l(e);
            }

            try {
                if (wstReceiver != null) {
                    unregisterReceiver(wstReceiver);
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
            clients.clear();
        } catch (Exception e) {
            EDebug.l(e);
        }
        try {
            stopSelf();
            onDestroy();
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Each thread is interrupted and its reference cleared, so a later start creates a fresh
     * thread.
     */
    private void stopThreads() {
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        if (observerThread != null) {
            observerThread.interrupt();
            observerThread = null;
        }

        if (locationThread != null) {
            locationThread.interrupt();
            locationThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind through the Messenger backed by IncomingHandler.
        return messenger.getBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The tracking stop and the snapshot go out before killProcess ends the whole process,
        // along with any other components running in it.
        UsageTracker.getInstance().stopTracking(getApplicationContext(), "F_PM_TOTAL_ACTIVE_TIME");
        try {
            DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.PASSIVE_SERVICE_ON_DESTROY);
            EDebug.l("@@@ PassiveMeasurementsService::onDestroy(): KILL PROCESS");
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            EDebug.l(e);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        EDebug.l("@@@ PassiveMeasurementsService::onLowMemory()");
        finishService();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        finishService();
    }

    private void observerLoop() {
        // The deadline is checked before and after each 60 s sleep, so a deadline passed during
        // the sleep ends the service without another location check. An interruption from
        // stopThreads exits either at the loop test or through the sleep's exception.
        while (!Thread.interrupted()) {
            counter++;
            EDebug.l("#### ObserverThread: PassiveMeasurementsService:: size: " + clients.size() + " counter: " + counter);
            if (isCollectionTimeUp()) {
                killOnTimeout();
                break;
            }

            try {
                Thread.sleep(60000L);
            } catch (Exception e) {
                EDebug.l(e);
                break;
            }
            try {
                if (isCollectionTimeUp()) {
                    killOnTimeout();
                    break;
                }
                checkLocation();
                // If initPms has not reached startPassiveLocationUpdates yet, for example because
                // initWorker is still waiting, updates are started from here.
                if (!locationUpdatesStarted) {
                    startPassiveLocationUpdates();
                }
            } catch (Exception e) {
                EDebug.l(e);
            }

            // 3: collected samples counter update
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    // arg1 carries the counter. A RemoteException means the client is gone, so it
                    // is dropped, and counting down from the end keeps the remaining indices valid
                    // after a removal.
                    clients.get(i).send(Message.obtain(null, 3, counter, 0));
                } catch (RemoteException e) {
                    try {
                        clients.remove(i);
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        }
    }

    /**
     * Started after each new location. If no newer location restarts it within locationWaitTime,
     * the stored location is replayed through the listener, which starts another wait. With the
     * 10000 ms default, a stored location is therefore re-delivered about every 10 s. With nothing
     * stored, state 1 is reported while a location is still required.
     */
    private void locationWaitLoop() {
        try {
            Thread.sleep(locationWaitTime);

            Location location = LocationUtils.getStoredLocation(getApplicationContext());
            if (location != null && locationListener != null) {
                locationListener.onLocationChanged(location);
                return;
            }

            if (locationRequired) {
                passiveWorker.onLocationState(1);
            }

        } catch (InterruptedException e) {
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Only stops the detector that schedulePassiveUpdate started.
     */
    private void refreshCollection() {
        AutoPositionDetector.getInstance(getApplicationContext()).stop();
    }

    /**
     * Runs on the init thread. A failed gate calls finishService, which ends the process, so every
     * gate comes before the receivers and threads are set up.
     */
    private void initPms() {
        try {
            if (!ConfigLoader.loadConfig(getApplicationContext()).isPassiveWorkerAllowed()) {
                EDebug.l("PassiveMeasurementsService::initPMS: PassiveWorker - permission denied");
                finishService();
                return;
            }

            if (ConfigLoader.loadConfig(getApplicationContext()).isTestsWithWifiConnectionOnly() && !CommonUtils.isWifiConnected(getApplicationContext())) {
                EDebug.l("PassiveMeasurementsService::initPMS: - TestsWithWifiConnectionOnly");
                finishService();
                return;
            }

            if (!SettingsStore.getInstance(getApplicationContext()).getSettingsBackgroundNetworkTesting()) {
                EDebug.l("PassiveMeasurementsService::initPMS: getSettingsBackgroundNetworkTesting == false");
                finishService();
                return;
            }


            if (!LocationUtils.hasLocationPermission(getApplicationContext())) {
                EDebug.l("@ PassiveMeasurementsService::initPMS() LocationPermission not allowed");
                finishService();
                return;
            }

            Config config = ConfigManager.getConfig(getApplicationContext(), null);

            // Config values apply only when the whole settings chain is present. A deadline that
            // is already set, for example by message 6 or by an earlier instance in this process,
            // is kept. A collection time of 600 gives now plus 600000 ms.
            if (config != null && config.getSettings() != null && config.getSettings().getPassiveSettings() != null) {
                // Set collection endTime if need
                if (collectionEndTime == null) {
                    collectionEndTime = System.currentTimeMillis() + config.getSettings().getPassiveSettings().getCollectionTime(getApplicationContext()) * 1000L;
                }

                // Set alternate collection endTime if need
                if (alternateCollectionEndTime == null) {
                    alternateCollectionEndTime = System.currentTimeMillis() + config.getSettings().getPassiveSettings().getAlternateCollectionTime(getApplicationContext()) * 1000L;
                }

                //Set location wait time
                locationWaitTime = config.getSettings().getPassiveSettings().getLocationWaitTime(getApplicationContext()) * 1000L;

                //Set passive enabled
                if (config.getSettings().getPassiveSettings().passiveEnabled != null) {
                    passiveEnabled = config.getSettings().getPassiveSettings().passiveEnabled;
                }

                //Set passive flag
                passiveFlag = config.getSettings().getPassiveSettings().passiveFlag;

                //Set sample count
                sampleCount = config.getSettings().getPassiveSettings().sampleCount;

                //Set customer tag for passive tests
                customerTag = config.getSettings().getPassiveSettings().customerTag;

                collectionInterval = config.getSettings().getPassiveSettings().collectionInterval * 1000L;
            }
        } catch (Exception e) {
            EDebug.l(e);
        }


        // Fallback used when config is missing or threw: each deadline becomes now plus 540000 ms,
        // which is 9 minutes.
        if (collectionEndTime == null) {
            collectionEndTime = System.currentTimeMillis() + 9 * 60 * 1000;
        }

        if (alternateCollectionEndTime == null) {
            alternateCollectionEndTime = System.currentTimeMillis() + 9 * 60 * 1000; // 9 min
        }

        //Send debug info about start of the service
        Bundle b = new Bundle();
        b.putString("state", "PMS_STARTED");
        CommonUtils.sendStateBroadcast(getApplicationContext(), b);
        DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.PASSIVE_SERVICE_START);

        registerActiveTestReceiver();
        registerStateReceiver();
        schedulePassiveUpdate();

        logLocationState();

        startObserverThread();
        initWorker();
        startPassiveLocationUpdates();
    }

    /**
     * Runs on the main thread. Code 1 registers a client, optionally applying IDs and a JSON
     * location; 2 unregisters; 4 replies with code 4 and arg1 and arg2 both 1; 5 saves worker
     * data; 6 moves both deadlines to startTime plus the given milliseconds.
     */
    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // register client
                    try {
                        // msg.obj must be a Bundle. Otherwise the cast throws and is only logged,
                        // but the client is still added in the next block.
                        String customerTag = ((Bundle) msg.obj).getString("customerTag");
                        String customerID = ((Bundle) msg.obj).getString("customerID");
                        String uniqueID = ((Bundle) msg.obj).getString("uniqueID");
                        String locationStr = ((Bundle) msg.obj).getString("locationStr");

                        EDebug.l("IncomingHandler::MSG_REGISTER_CLIENT: customerTag -> " + customerTag);
                        EDebug.l("IncomingHandler::MSG_REGISTER_CLIENT: customerID -> " + customerID);
                        EDebug.l("IncomingHandler::MSG_REGISTER_CLIENT: uniqueID -> " + uniqueID);
                        EDebug.l("IncomingHandler::MSG_REGISTER_CLIENT: locationStr -> " + locationStr);


                        if (passiveWorker != null) {
                            passiveWorker.setUniqueId(uniqueID);
                            passiveWorker.setCustomerTag(customerTag);
                            passiveWorker.setCustomerId(customerID);
                        }

                        // A locationStr that fails to parse is logged and skipped, and no location
                        // is delivered.
                        if (locationStr != null && !locationStr.isEmpty()) {
                            Location location = null;
                            try {

                                Gson gson = new Gson();
                                SimpleLocation simpleLocation = gson.fromJson(locationStr, SimpleLocation.class);

                                location = simpleLocation.toLocation();

                            } catch (Exception e) {
                                EDebug.l(e);
                            }

                            if (location != null) {
                                if (locationListener != null) {
                                    locationListener.onLocationChanged(location);
                                    EDebug.l("IncomingHandler::MSG_REGISTER_CLIENT: Valid locationListener");
                                } else {
                                    EDebug.l("@ IncomingHandler::MSG_REGISTER_CLIENT: INVALID locationListener!!!");
                                }
                            }
                        }

                    } catch (Exception e) {
                        EDebug.l(e);
                    }




                    try {
                        if (msg.replyTo != null) {
                            // Registering the same Messenger twice adds it twice; message 2
                            // removes one matching entry per call.
                            clients.add(msg.replyTo);
                        }

                        for (Messenger replyTo : clients) {
                            EDebug.l(replyTo.toString());
                        }


                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                    break;
                case 2: // unregister client
                    clients.remove(msg.replyTo);
                    break;
                case 4: // status request
                    try {
                        // A missing replyTo throws here, and the exception is only logged.
                        msg.replyTo.send(Message.obtain(null, 4, 1, 1));
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                    break;
                case 5: // force save data
                    EDebug.l("IncomingHandler::MSG_FORCE_SAVE_DATA");
                    if (passiveWorker != null) {
                        passiveWorker.saveData();
                    }
                    break;

                case 6: // change service living time
                    EDebug.l("IncomingHandler::MSG_CHANGE_SERVICE_LIVING_TIME");
                    // getLong returns 0 when the key is missing, which the positive check ignores.
                    // For example, with startTime 1000000 and a value of 300000, both deadlines
                    // become 1300000, even if that time has already passed, so the next observer
                    // check ends the service.
                    long newServiceLivingTime = ((Bundle) msg.obj).getLong("serviceLivingTime");
                    EDebug.l("IncomingHandler::MSG_CHANGE_SERVICE_LIVING_TIME: newServiceLivingTime -> " + newServiceLivingTime);

                    if (newServiceLivingTime > 0) {
                        EDebug.l("IncomingHandler::MSG_CHANGE_SERVICE_LIVING_TIME: time BEFORE -> " + getCollectionEndTime() + " | " + getAlternateCollectionEndTime());
                        setCollectionEndTime(startTime + newServiceLivingTime);
                        setAlternateCollectionEndTime(startTime + newServiceLivingTime);
                        EDebug.l("IncomingHandler::MSG_CHANGE_SERVICE_LIVING_TIME: time AFTER -> " + getCollectionEndTime() + " | " + getAlternateCollectionEndTime());
                    }

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
