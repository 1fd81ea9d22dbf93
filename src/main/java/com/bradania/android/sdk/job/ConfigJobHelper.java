package com.bradania.android.sdk.job;

import android.content.Context;
import android.location.Location;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.UserLocation;
import com.bradania.android.sdk.api.ApiClient;
import com.bradania.android.sdk.cell.GeofenceTestAction;
import com.bradania.android.sdk.cell.SimpleLocation;
import com.bradania.android.sdk.config.model.Command;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.config.model.ExGeofence;
import com.bradania.android.sdk.config.model.GeoCircle;
import com.bradania.android.sdk.config.model.IgnoreArea;
import com.bradania.android.sdk.config.model.Job;
import com.bradania.android.sdk.config.model.MaxMobileMBPerApp;
import com.bradania.android.sdk.config.model.NamedGeofence;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.playback.ProbeCommandsManager;
import com.bradania.android.sdk.playback.ProbeRequest;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigJobHelper {

    public interface ExitListener {
        void onExit();
    }
    public static Location lastLocation;
    private String packageName;
    private Context context;
    private int maxAccuracy;
    private long maxLocationAge;

    private double metersToDegrees(long meters) {
        // Uses about 111.32 km per degree of latitude. Example: 1000 m gives 1 / 111.32, about
        // 0.008983 degrees. A gridSize of 0 yields 0, which calcGridGeofence rejects.
        return (meters / 1000.0) / 111.32;
    }

    private Config config;
    private ExitListener exitListener;

    /* ######################## COMMON ### BEGIN ############################# */

    private void startMainLogic() {
        EDebug.l("ConfigJobHelper::startMainLogic()");
        try {
            HashMap<String, List<ExGeofence>> mainGeofences = buildTestAreaGeofences(config);
            for (Map.Entry<String, List<ExGeofence>> entry : mainGeofences.entrySet()) {
                String currentJobId = entry.getKey();
                List<ExGeofence> areaGeofences = entry.getValue();

                if (areaGeofences == null) {
                    continue;
                }

                // We need this job @|@
                Job currentJob = null;
                for (Job job : config.getJobs()) {
                    if (job.getId().contentEquals(currentJobId)) {
                        currentJob = job;
                        break;
                    }
                }

                if (currentJob == null) {
                    EDebug.l("ConfigJobHelper::startMainLogic()::currentJob == null");
                    continue;
                }

                // check countries as first MANDATORY step!
                if (currentJob.getCountries() != null && !currentJob.getCountries().isEmpty()) {
                    // A null country code counts as outside every listed country, so jobs with a
                    // country list are skipped when geocoding fails.
                    String countryCode = LocationUtils.getCountryCode(context, lastLocation);
                    boolean outCountry = true;
                    if (countryCode != null) {
                        for (String country : currentJob.getCountries()) {
                            if (country.equalsIgnoreCase(countryCode)) {
                                outCountry = false;
                                break;
                            }
                        }
                    }
                    if (outCountry) {
                        EDebug.l("ConfigJobHelper::startMainLogic()::Skip job by countryCode:" + countryCode);
                        continue;
                    }
                }

                // check hourlyFrequency as second MANDATORY step!
                if (currentJob.hourlyFrequency != null && currentJob.hourlyFrequency > 0) {
                    // A job with no stored time presumably returns 0 from the store, which makes
                    // the elapsed time huge, so it runs.
                    long lastJobTime = System.currentTimeMillis() - getLastJobTime(currentJob.getId());
                    EDebug.l("ConfigJobHelper::startMainLogic()::Minutes since last job=" + lastJobTime / 60000 + ", " + currentJob.getId());
                    // The minimum gap is an hour divided by the frequency. Example: a frequency of
                    // 4 requires 15 minutes since the last job. Integer division means a frequency
                    // above 3,600,000 gives a gap of 0.
                    if (lastJobTime < (long) ((60 * 60 * 1000) / currentJob.hourlyFrequency)) {
                        EDebug.l("ConfigJobHelper::startMainLogic()::Skip job by hour frequency");
                        continue;
                    }
                }

                // No test areas in the job: the test covers the whole country
                if (areaGeofences.isEmpty()) {
                    prepareTestForWholeCountry(currentJobId, config);
                    continue;
                }

                ExGeofence gridExGeofence = null;

                // find main geofence for our coordinates
                for (ExGeofence exGeofence : areaGeofences) {
                    if (isInsideGeofence(exGeofence, lastLocation)) {
                        gridExGeofence = exGeofence;
                        break;
                    }
                }

                if (gridExGeofence == null) { // not found
                    EDebug.l("ConfigJobHelper::startMainLogic():: Our location outside main geofences");
                    // Leaving all test areas of a job drops its stored job state, so the next
                    // entry into an area starts a fresh grid origin.
                    removeJob(currentJobId);
                    continue;
                }

                //===>> get first location @|@  >>=== START
                {
                    // The first location inside an area becomes the fixed grid origin for this
                    // job. It must be saved before the ignore-area check so that even an ignored
                    // first visit anchors the grid.
                    if (getLastLocation(currentJobId) == null) {
                        saveLastLocation(currentJobId, lastLocation);
                    }
                }
                //===>> get first location @|@  >>=== END

                // verify if we don't ignore this location
                if (currentJob.getIgnoreAreas() != null && !currentJob.getIgnoreAreas().isEmpty()) {
                    boolean isIgnoreLocation = false;
                    for (IgnoreArea ignoreArea : currentJob.getIgnoreAreas()) {
                        ExGeofence ignoreExGeofence = new ExGeofence("",
                                ignoreArea.getLatitude(), ignoreArea.getLongitude(), ignoreArea.getRadius());
                        if (isInsideGeofence(ignoreExGeofence, lastLocation)) {
                            isIgnoreLocation = true;
                            break;
                        }
                    }
                    if (isIgnoreLocation) {
                        EDebug.l("ConfigJobHelper::startMainLogic():: Our location inside ignore area");
                        continue;
                    }
                }


                // find grid geofence for our coordinates
                Location startLocation = getLastLocation(currentJobId);
                if (startLocation == null) {
                    EDebug.l("ConfigJobHelper::startMainLogic::startLocation == null");
                    continue;
                }
                NamedGeofence newGridGeofence = calcGridGeofence(currentJobId,
                        startLocation.getLatitude(), startLocation.getLongitude(),
                        lastLocation.getLatitude(), lastLocation.getLongitude(), currentJob.getGridSize());

                if (newGridGeofence == null) {
                    EDebug.l("ConfigJobHelper::startMainLogic::newGridGeofence == null");
                    continue;
                }

                CommonUtils.acquireWakeLock(getContext(), 1000L * 60 * 2); // 2 min.

                EDebug.l("ConfigJobHelper::startMainLogic:: New Geofence: " + newGridGeofence.toString());

                // A per-app limit overrides the global one only when that entry's limit is
                // non-null. The first matching app id with a limit wins.
                Long limit = config.getMaxMobileMB();
                if (config.getMaxMobileMBPerApp() != null && !config.getMaxMobileMBPerApp().isEmpty()) {
                    String appId = getContext().getPackageName();
                    for (MaxMobileMBPerApp maxMobileMBPerApp : config.getMaxMobileMBPerApp()) {
                        if (appId.contentEquals(maxMobileMBPerApp.getAppId())) {
                            if (maxMobileMBPerApp.getLimit() != null) {
                                limit = maxMobileMBPerApp.getLimit();
                                break;
                            }
                        }
                    }
                }

                // Unboxing here throws if no limit is configured at all. The outer catch only logs
                // it, and exit still runs.
                prepareGridTest(currentJob, newGridGeofence, limit);
            }
        } catch (Throwable e) {
            EDebug.l(e, "MAIN Exception::" + e.getMessage());
        }
        exit();
    }

    private void exit() {
        EDebug.l("!!! -> ConfigJobHelper::exit()");
        if (ConfigLoader.loadConfig(getContext()).isOutdoorEnabled()) {
            EDebug.l("Outdoor detection: stop");
            AutoPositionDetector.getInstance(getContext()).stop();
        }
        ExitListener exitListener = this.exitListener;
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    private Map<String, List<GeofenceTestAction>> getTestRecords() {
        return SettingsStore.getInstance(getContext()).getTestRecords();
    }
    
    private float getUsedMb() {
        return SettingsStore.getInstance(getContext()).getUsedMb();
    }

    /* ######################## COMMON ### END ############################### */

    /* ########################### JOB ### BEGIN ############################# */

    /* Handle 'ignore areas' first and execute only if we are outside of these areas */

    private void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private void clearJobState(String id) {
        SettingsStore.getInstance(getContext()).clearJobState(id);
    }

    private long getLastJobTime(String id) {
        return SettingsStore.getInstance(getContext()).getLastJobTime(id);
    }

    private Context getContext() {
        if (context == null) {
            EDebug.l("@@@@ ConfigJobHelper::mainContext == null");
        }
        return context;
    }

    /* ############################ JOB ### END ############################## */

/* ######################### AREA ### BEGIN ############################## */

    public static double[] offsetLatLon(double latitude, double longitude, long offsetMetersX, long offsetMetersY) {
        double earthRadius = 6378137; // radius in meters
        // offsetMetersX moves latitude and offsetMetersY moves longitude, the reverse of the usual
        // x/y convention but matching getOffsetMeters' output order. Example: 1000 m is about
        // 0.008983 degrees of latitude.
        double newLatitude = latitude + (offsetMetersX * 1d / earthRadius) * (180d / Math.PI);
        // Dividing by cos(latitude) widens the longitude step toward the poles, and it becomes
        // unbounded at ±90 degrees.
        double newLongitude = longitude + (offsetMetersY * 1d / earthRadius) * (180d / Math.PI) / Math.cos(latitude * Math.PI / 180d);
        return new double[]{newLatitude, newLongitude};
    }

    private Double[] getLastJobLocation(String id) {
        return SettingsStore.getInstance(getContext()).getLastJobLocation(id);
    }

/* ########################## AREA ### END ############################### */

    /**
     * @param lat1      Latitude reference point
     * @param lon1      Longitude reference point
     * @param lat2      Second reference point for the latitude - The circumference of the Earth is divided by 360 degrees for latitude
     * @param lon2      Second reference point for the longitude  - The circumference of the parallels scales with cosine for longitude
     * @return [offset x, offset y] - The calculation is valid close to the reference point
     */
    public static long[] getOffsetMeters(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 6378137d;

        // The result is ordered [latitude offset, longitude offset], so index 0 is the north-south
        // metres despite the javadoc's "x" naming. The cosine uses lat1 only, so it is valid only
        // for short distances.
        long y = Math.round((lat2 - lat1) / (180d / Math.PI) * earthRadius);
        long x = Math.round((lon2 - lon1) / ((180d / Math.PI) / Math.cos(lat1 * Math.PI / 180d)) * earthRadius);
        return new long[]{y, x};
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void initProbe(Context mContext, Location location) {
        setContext(mContext);
        //=======================
        maxAccuracy = SettingsStore.getInstance(getContext()).getMaxAccuracy();
        maxLocationAge = SettingsStore.getInstance(getContext()).getMaxLocationAge();
        //=======================

        if (ConfigLoader.loadConfig(getContext()).isOutdoorEnabled()) {
            EDebug.l("Outdoor detection: start");
            AutoPositionDetector.getInstance(getContext()).start();
        }

        lastLocation = location;
        packageName = mContext.getApplicationContext().getPackageName();

        // Stale or imprecise fixes are discarded, and the code falls back to a 10-second fresh
        // location request.
        if (!LocationUtils.isLocationAccurate(lastLocation, maxAccuracy, maxLocationAge)) {
            lastLocation = null;
        }

        if (lastLocation != null) {
            EDebug.l("ConfigJobHelper::initProbe() LOCATION -> " + lastLocation);
        } else { // no location
            lastLocation = LocationUtils.requestLocation(mContext, 10000L);
        }

        // The config is fetched with whatever location exists now, possibly null, before the
        // IP-based fallback is tried.
        final Config config = ConfigManager.getConfig(getContext(), lastLocation);

        if (config == null) {
            EDebug.l("ConfigJobHelper::initProbe(): config == null");
            exit();
            return;
        }

        // set optional location 10Km
        if (lastLocation == null && config.isOptionalLocationApp(mContext.getPackageName())) {
            try {
                // The IP-based location is only a rough 10 km fix. It is kept only if its reported
                // country is allowed; otherwise the probe exits for lack of a location.
                UserLocation userLocation = ApiClient.getInstance().service.getLocation().execute().body();
                Location optionalLocation = new Location("IPBased");
                optionalLocation.setLatitude(userLocation.lat);
                optionalLocation.setLongitude(userLocation.lon);
                optionalLocation.setTime(System.currentTimeMillis());
                optionalLocation.setAccuracy(10000f);
                optionalLocation.setAltitude(0);
                optionalLocation.setSpeed(0);
                lastLocation = optionalLocation;

                boolean isAllowed = config.isOptionalLocationCountry(userLocation.countryCode);
                if (!isAllowed) {
                    lastLocation = null;
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
        }

        if (lastLocation == null) {
            EDebug.l("@ ConfigJobHelper::initProbe(): Cancel NO LOCATION");
            exit();
            return;
        }

        this.config = config;
        startMainLogic();
    }

    private void prepareTestForWholeCountry(String currentJobId, Config config) {
        EDebug.l("ConfigJobHelper::prepareTestForWholeCountry()");

        Job currentJob = null;
        for (Job job : config.getJobs()) {
            if (job.getId().contentEquals(currentJobId)) {
                currentJob = job;
                break;
            }
        }

        if (currentJob == null) {
            EDebug.l("ConfigJobHelper::prepareTestForWholeCountry(): currentJob == null");
            return;
        }

        // verify if we don't ignore this location
        if (currentJob.getIgnoreAreas() != null && !currentJob.getIgnoreAreas().isEmpty()) {
            for (IgnoreArea ignoreArea : currentJob.getIgnoreAreas()) {
                ExGeofence ignoreExGeofence = new ExGeofence("",
                        ignoreArea.getLatitude(), ignoreArea.getLongitude(), ignoreArea.getRadius());
                if (isInsideGeofence(ignoreExGeofence, lastLocation)) {
                    EDebug.l("ConfigJobHelper::prepareTestForWholeCountry(): Our location inside ignore area");
                    return;
                }
            }
        }

        // find grid geofence for our coordinates
        Location startLocation = getLastLocation(currentJobId);
        if (startLocation == null) {//===>> get first location @|@  >>=== START
            saveLastLocation(currentJobId, lastLocation);
            startLocation = lastLocation;
        }
        //===>> get first location @|@  >>=== END

        NamedGeofence newGridGeofence = calcGridGeofence(currentJob.getId(),
                startLocation.getLatitude(), startLocation.getLongitude(),
                lastLocation.getLatitude(), lastLocation.getLongitude(), currentJob.getGridSize());
        if (newGridGeofence == null) {
            EDebug.l("ConfigJobHelper::prepareTestForWholeCountry::newGridGeofence == null");
            return;
        }

        Long usedMbMax = config.getMaxMobileMB();
        if (config.getMaxMobileMBPerApp() != null && !config.getMaxMobileMBPerApp().isEmpty()) {
            String appId = getContext().getPackageName();
            for (MaxMobileMBPerApp maxMobileMBPerApp : config.getMaxMobileMBPerApp()) {
                if (appId.contentEquals(maxMobileMBPerApp.getAppId())) {
                    if (maxMobileMBPerApp.getLimit() != null) {
                        usedMbMax = maxMobileMBPerApp.getLimit();
                        break;
                    }
                }
            }
        }
        prepareGridTest(currentJob, newGridGeofence, usedMbMax);
    }

    // Runs every allowed command of the job that fits the current connection type.
    private void makeGridTest(Job currentJob, NamedGeofence gridExGeofence, long usedMbMax) {
        List<Command> commandList = currentJob.getCommands();
        if (commandList != null && !commandList.isEmpty()) {

            // verify CONNECTED TYPE NETWORK
            boolean isConnectedWifi = CommonUtils.isWifiConnected(getContext());

            for (Command command : commandList) {
                if (!command.isAllowed()) {
                    continue;
                }
                if (command.getConnectionType().equalsIgnoreCase("mobile")) {

                    //---> CHECK && CLEAR 30 DAYS
                    if ((System.currentTimeMillis() - 2592000000L) > getMobileUsageStart()) {
                        setMobileUsageStart(System.currentTimeMillis());// start a new 30-day usage period
                    }

                    float usedMb = getUsedMb();
                    EDebug.l("ConfigJobHelper::makeGridTest()::usedMb = " + usedMb);
                    // Mobile commands run only off Wi-Fi and while the period's usage is below the
                    // limit, so a limit of 0 blocks them.
                    if (usedMb < usedMbMax && !isConnectedWifi) {
                        EDebug.l("ConfigJobHelper::makeGridTest()::START COMMAND -> MOBILE");
                        runCommand(currentJob, command, gridExGeofence);
                    } else {
                        EDebug.l("ConfigJobHelper::makeGridTest()::SKIP MOBILE test with WIFI connection or based on usedMB limit");
                    }
                } else { // WI-FI
                    if (isConnectedWifi) {
                        EDebug.l("ConfigJobHelper::makeGridTest()::START COMMAND -> WIFI");
                        runCommand(currentJob, command, gridExGeofence);
                    } else {
                        EDebug.l("ConfigJobHelper::makeGridTest()::SKIP WIFI test with MOBILE connection");
                    }
                }
            }
        } else {
            EDebug.l("ConfigJobHelper::makeGridTest( LIST )::commandList == null || commandList.isEmpty()");
        }
    }

    private void removeJob(String currentJobId) {
        SettingsStore.getInstance(getContext()).removeJob(currentJobId);
    }

    private void setMobileUsageStart(long timestamp) {
        SettingsStore.getInstance(getContext()).setMobileUsageStart(timestamp);
    }

    private void recordAction(GeofenceTestAction action) {
        try {
            Context context = getContext();
            if (context == null) {
                EDebug.l("ConfigJobHelper::checkActionList():context != null");
                return;
            }

            Config config = ConfigManager.getConfig(context, lastLocation);
            if (config == null || config.getJobs() == null || config.getJobs().isEmpty()) {
                EDebug.l("ConfigJobHelper::checkActionList():problem with config");
                return;
            }

            Map<String, List<GeofenceTestAction>> newActionMap = new HashMap<>();

            Map<String, List<GeofenceTestAction>> currentActionMap = getTestRecords();
            String currentJobId = action.getJobId();
            Job currentJob = null;
            for (Job configJob : config.getJobs()) {
                String id = configJob.getId();
                if (id.contentEquals(currentJobId)) currentJob = configJob;

                if (currentActionMap == null) continue;
                // Records of jobs no longer in the config are dropped, keeping storage bounded to
                // current jobs.
                if (!id.isEmpty() && currentActionMap.containsKey(id) && currentActionMap.get(id) != null) {
                    newActionMap.put(configJob.getId(), currentActionMap.get(id));
                }
            }

            if (!newActionMap.containsKey(currentJobId) || newActionMap.get(currentJobId) == null) {
                newActionMap.put(currentJobId, new ArrayList<GeofenceTestAction>());
            }

            long areaIntervalMax = 0;
            if (currentJob != null) {
                for (Command command : currentJob.getCommands()) {
                    // Records are kept for the longest areaInterval of the job's commands, or 5
                    // days if none is set, so the count window in prepareGridTest never loses
                    // needed history.
                    if (areaIntervalMax < command.getAreaInterval() * 1000L) {
                        areaIntervalMax = command.getAreaInterval() * 1000L;
                    }
                }
            }
            if (areaIntervalMax == 0) {
                areaIntervalMax = 432000000L; // 5 days
            }

            List<GeofenceTestAction> existActionList = newActionMap.get(currentJobId);
            List<GeofenceTestAction> newActionList = new ArrayList<>();
            for (GeofenceTestAction geofenceTestAction : existActionList) {
                // Records outside the retention window are pruned on every write. The new action
                // is appended last, so lists stay in time order.
                if (geofenceTestAction.getTimestamp() > System.currentTimeMillis() - areaIntervalMax) {
                    newActionList.add(geofenceTestAction);
                }
            }
            newActionList.add(action);

            newActionMap.put(currentJobId, newActionList);

            saveTestRecords(newActionMap);
        } catch (Throwable e) {
            EDebug.l(e);
        }

    }

    private boolean isInsideGeofence(ExGeofence gridExGeofence, Location location) {
        float[] dist = new float[3];
        Location.distanceBetween(gridExGeofence.getLatitude(),
                gridExGeofence.getLongitude(), location.getLatitude(), location.getLongitude(), dist);
        // Strictly inside: a point exactly at the radius counts as outside.
        return Math.abs(dist[0]) < gridExGeofence.getRadius();
    }

    private HashMap<String, List<ExGeofence>> buildTestAreaGeofences(Config config) {
        HashMap<String, List<ExGeofence>> mainGeofences = new HashMap<>();
        int totalGeofenceCount = 0;
        for (Job job : config.getJobs()) {
            List<ExGeofence> jobGeofenceList = new ArrayList<>();
            List<GeoCircle> testAreaList = job.getTestAreas();
            if (testAreaList == null) {
                testAreaList = new ArrayList<>();
            }
            int i = 0;
            for (GeoCircle area : testAreaList) {
                ExGeofence geofence = new ExGeofence(job.getId() + "#" + i,
                        area.getLatitude(), area.getLongitude(), area.getRadius());
                jobGeofenceList.add(geofence);
                EDebug.l("ConfigJobHelper::initMainJobWithTestAreas():: " + geofence.toString());
                i++;
            }
            mainGeofences.put(job.getId(), jobGeofenceList);
            totalGeofenceCount += testAreaList.size();
        }
        EDebug.l("ConfigJobHelper::Main Geofences count: " + totalGeofenceCount);
        return mainGeofences;
    }

    private void prepareGridTest(Job currentJob, NamedGeofence gridExGeofence, long usedMbMax) {
        if (gridExGeofence == null) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::gridExGeofence == null");
            return;
        }
        if (currentJob == null) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::currentJob == null");
            return;
        }

        boolean isAllowedForApp = false;
        if (currentJob.getAppIds() == null) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::AppIds list == null");
            return;
        } else {
            for (String allowedAppId : currentJob.getAppIds()) { // FREE versions
                if ((allowedAppId != null && allowedAppId.contentEquals(packageName))
                        || (ConfigLoader.isDefaultConfig() && "<FREE>".equals(allowedAppId))) {
                    isAllowedForApp = true;
                    break;
                }
            }
        }

        boolean isAllowedForSdkVersion = false;
        if (currentJob.getSdkVersions() == null || currentJob.getSdkVersions().isEmpty()) {
            isAllowedForSdkVersion = true;
        } else {
            // Version matching is an exact, case-insensitive string compare. An empty list allows
            // every version.
            String sdkVersion = "4.2.245".toUpperCase();
            EDebug.l("ConfigJobHelper::prepareGridTest(): allowed sdkVersions -> " + Arrays.toString(currentJob.getSdkVersions().toArray()) + " | " + sdkVersion);
            for (String allowedSdkVersion : currentJob.getSdkVersions()) {
                if (allowedSdkVersion.toUpperCase().contentEquals(sdkVersion)) {
                    isAllowedForSdkVersion = true;
                    break;
                }
            }
        }

        if (!isAllowedForApp) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::Test not allowed for this app id");
            return;
        }
        if (!isAllowedForSdkVersion) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::Test not allowed for this sdk version");
            return;
        }

        // verify CONNECTED TYPE NETWORK
        boolean isConnectedWifi = CommonUtils.isWifiConnected(getContext());
        EDebug.l("ConfigJobHelper::prepareGridTest():: isConnectedWifi = " + isConnectedWifi);

        Map<String, List<GeofenceTestAction>> allGridActionList = getTestRecords();
        List<GeofenceTestAction> gridActionList = null;
        if (allGridActionList != null) {
            gridActionList = allGridActionList.get(currentJob.getId());
        }

        // With no history for the job, every allowed command is run immediately.
        if (gridActionList == null || gridActionList.isEmpty()) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND:testActionList == null || testActionList.isEmpty()");
            makeGridTest(currentJob, gridExGeofence, usedMbMax);
            return;
        }

        List<GeofenceTestAction> testActionListFiltered = new ArrayList<>();

        for (GeofenceTestAction geofenceTestAction : gridActionList) {
            if (geofenceTestAction.getGridIndex().contentEquals(gridExGeofence.getName())) {
                testActionListFiltered.add(geofenceTestAction);
            }
        }

        // Entering a new cell only runs tests if the device moved at least one grid size from
        // where the last test was recorded; otherwise each command waits out its gridInterval.
        if (testActionListFiltered.isEmpty()) {
            Double[] lastJobLocation = getLastJobLocation(currentJob.getId());

            boolean isDistanceBetweenLocationOk = true;
            if (lastJobLocation != null && lastLocation != null) {
                float[] dist = new float[3];
                Location.distanceBetween(lastJobLocation[0], lastJobLocation[1], lastLocation.getLatitude(), lastLocation.getLongitude(), dist);

                isDistanceBetweenLocationOk = dist[0] >= currentJob.getGridSize();
                if (!isDistanceBetweenLocationOk) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::distance between last and current position (" + dist[0] + "m) less than the grid size value (" + currentJob.getGridSize() + "m)");
                }
            }

            if (isDistanceBetweenLocationOk) {
                EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND:gridOnlyActionList.isEmpty() -> isDistanceBetweenLocationOk = true");
                makeGridTest(currentJob, gridExGeofence, usedMbMax);
            } else if (currentJob.getCommands() != null && !currentJob.getCommands().isEmpty()) {
                for (Command command : currentJob.getCommands()) {
                    long interval = command.getGridInterval() * 1000L;
                    long intervalTimestamp = System.currentTimeMillis() - interval;
                    long lastTestTimeStamp = -1;
                    for (GeofenceTestAction geofenceTestAction : gridActionList) {
                        if (geofenceTestAction.getCommandId().contentEquals(command.getCommandId())
                                && geofenceTestAction.getTimestamp() > lastTestTimeStamp) {
                            lastTestTimeStamp = geofenceTestAction.getTimestamp();
                        }
                    }
                    // makeGridTest runs every allowed command, so each command whose interval has
                    // expired here triggers the whole list again.
                    if (lastTestTimeStamp < intervalTimestamp) {
                        EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND:gridOnlyActionList.isEmpty() -> lastTestTimestamp < gridLimitTime");
                        makeGridTest(currentJob, gridExGeofence, usedMbMax);
                    }
                }
            }
            return;
        }

        if (currentJob.getCommands() == null || currentJob.getCommands().isEmpty()) {
            EDebug.l("ConfigJobHelper::prepareGridTest():currentJob.getCommands() == null");
            return;
        }

        command_loop:
        for (Command command : currentJob.getCommands()) {

            if (command == null || !command.isAllowed()) {
                continue;
            }

            EDebug.l("ConfigJobHelper::prepareGridTest()::command -> " + command.toString());

            long countInterval = command.getAreaInterval() * 1000L;
            long gridInterval = command.getGridInterval() * 1000L;
            long maxCommandCount = command.getCount();

            long timestampCount = System.currentTimeMillis() - countInterval;
            long timestampGrid = System.currentTimeMillis() - gridInterval;

            long actionCommandCount = 0;

            // The loop walks newest first. Any run of this command within gridInterval skips it
            // outright; otherwise runs within areaInterval count toward the command's count limit.
            for (int i = testActionListFiltered.size() - 1; i >= 0; i--) {
                GeofenceTestAction geofenceTestAction = testActionListFiltered.get(i);

                if (geofenceTestAction.getTimestamp() > timestampGrid && geofenceTestAction.getCommandId().contentEquals(command.getCommandId())) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP COMMAND: isNeedToSkip == true");
                    continue command_loop;
                }

                if (geofenceTestAction.getTimestamp() > timestampCount && geofenceTestAction.getCommandId().contentEquals(command.getCommandId())) {
                    actionCommandCount++;
                }
            }

            EDebug.l("ConfigJobHelper::prepareGridTest()::actionCommandCount = " + actionCommandCount);

            // A count of 0 means the command never runs in a cell that already has history.
            if (actionCommandCount >= maxCommandCount) {
                EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP COMMAND:actionCommandCount >= commandCountLimit");
                continue;
            }

            if (command.getConnectionType().equalsIgnoreCase("mobile")) {

                //---> CHECK && CLEAR 30 DAYS
                if ((System.currentTimeMillis() - 2592000000L) > getMobileUsageStart()) {
                    setMobileUsageStart(System.currentTimeMillis());// start a new 30-day usage period
                }

                float usedMb = getUsedMb();
                EDebug.l("ConfigJobHelper::prepareGridTest()::usedMb = " + usedMb);
                if (usedMb < usedMbMax && !isConnectedWifi) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND -> MOBILE");
                    runCommand(currentJob, command, gridExGeofence);
                } else {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP MOBILE test with WIFI connection or based on usedMB limit");
                }
            } else { // WI-FI
                if (isConnectedWifi) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND -> WIFI");
                    runCommand(currentJob, command, gridExGeofence);
                } else {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP WIFI test with MOBILE connection");
                }
            }
        }
    }

    private void markJobLocation(Job currentJob) {

        if (config == null || lastLocation == null) {
            return;
        }

        // Job state is cleared before the location is stored, so stored job data reflects the
        // latest run only.
        clearJobState(currentJob.getId());

        HashMap<String, String> jobLocations = getJobLocations();

        if (jobLocations == null || jobLocations.isEmpty()) {
            HashMap<String, String> newMap = new HashMap<>();
            newMap.put(currentJob.getId(), lastLocation.getLatitude() + "|" + lastLocation.getLongitude());
            saveJobLocations(newMap);
            return;
        }

        HashMap<String, String> newMap = new HashMap<>();
        // Locations of jobs absent from the current config are dropped when rewriting the map.
        for (Job searchByThis : config.getJobs()) {
            if (jobLocations.containsKey(searchByThis.getId())) {
                newMap.put(searchByThis.getId(), jobLocations.get(searchByThis.getId()));
            }
        }
        newMap.put(currentJob.getId(), lastLocation.getLatitude() + "|" + lastLocation.getLongitude());

        saveJobLocations(newMap);
    }


/* ############################ TEST ### END ############################# */

    private void runCommand(Job currentJob, Command command, NamedGeofence gridExGeofence) {

        if (command == null || gridExGeofence == null) {
            EDebug.l("ConfigJobHelper::makeGridTest()::command == null || gridExGeofence == null");
            return;
        }

        {
            // Connectivity is rechecked right before running, since it may have changed since the
            // caller checked.
            if (command.getConnectionType().equalsIgnoreCase("mobile") && CommonUtils.isWifiConnected(getContext())) {
                EDebug.l("ConfigJobHelper::makeGridTest()::SKIP MOBILE test with WIFI connection");
                return;
            }
        }

        // run command
        {
            String commandText = command.getCommand();
            // The command text is expected to end with '|'. An empty command text would throw
            // here.
            if (commandText.charAt(commandText.length() - 1) != '|') {
                commandText = commandText + "|";
            }

            ProbeRequest request = new ProbeRequest();
            request.version = "SProbeSDK-4.2.245";
            request.timestamp = System.currentTimeMillis() + "";
            request.commandLine = "PROBE|id=" + (command.getCommandId()) + "<CMD>" + commandText;
            request.outputTargets = "logc";
            request.delay = 0;
            request.timeoutMs = 60 * 1000L;
            request.allowRoaming = command.getRunInRoaming();
            request.excludedHourRanges = command.excludedHourRanges;

            //--=> CURRENT_RUN [START]
            String runStatus = ProbeCommandsManager.runCommand(getContext(), request);
            //--=> CURRENT_RUN [END]

            //---> update usedMb
            {
                if (!CommonUtils.isWifiConnected(getContext())) {
                    // Only data used off Wi-Fi counts toward the mobile limit. A new 30-day period
                    // starts the counter from this run's usage alone.
                    if ((System.currentTimeMillis() - 2592000000L) > getMobileUsageStart()) {
                        setMobileUsageStart(System.currentTimeMillis());// start a new 30-day usage period
                        saveUsedMb(ProbeCommandsManager.usedMb);
                    } else {
                        float usedMb = ProbeCommandsManager.usedMb + getUsedMb();
                        EDebug.l("ConfigJobHelper::makeGridTest(): usedMb -> " + usedMb);
                        saveUsedMb(usedMb);
                    }
                }
            }

            //---> don't save action
            {
                // A retry status leaves no record, so the command stays eligible next time in this
                // cell.
                if (runStatus != null && runStatus.contains("|RETRY")) {
                    EDebug.l("ConfigJobHelper::makeGridTest():: RETRY this task -> " + command.getCommandId() + "<CMD>" + commandText);
                    return;
                }
            }

            // GeofenceTestAction
            recordAction(new GeofenceTestAction(gridExGeofence.getGeofenceId(), gridExGeofence.getName(), command.getCommandId(), System.currentTimeMillis()));

            //--=> MARK JOB
            {
                markJobLocation(currentJob);
            }
        }
    }

    private NamedGeofence calcGridGeofence(String id, double lastLatitude, double lastLongitude, double currentLatitude, double currentLongitude, long gridSizeMeters) {
        double latGridStep = metersToDegrees(gridSizeMeters); // grid step in latitude degree

        if (latGridStep == 0) {
            EDebug.l("ConfigJobHelper::calcGridGeofence::gridSizeInLatLon == 0");
            return null;
        }

        // Grid steps are counted from the job's first saved location, not from a fixed origin, so
        // the same spot gets a different index if that first location changes. The cast truncates
        // toward zero, so cells -1..0 and 0..1 both map to step 0, which makes the cell at the
        // origin twice as wide. Longitude reuses the latitude step without a cosine correction, so
        // cells narrow in metres away from the equator.
        int numStepsLat = (int) ((currentLatitude - lastLatitude) / latGridStep);
        int numStepsLng = (int) ((currentLongitude - lastLongitude) / latGridStep);
        String gridIndex = numStepsLat + ":" + numStepsLng;

        // The center is the cell corner nearest the first location, not its midpoint. Example:
        // gridSize 1000 gives a step of about 0.008983 degrees, and a move of 0.02 degrees north
        // gives step 2 and a corner 0.017966 degrees from the start.
        double gridCenterLatitude = lastLatitude + numStepsLat * latGridStep;
        double gridCenterLongitude = lastLongitude + numStepsLng * latGridStep;

        return new NamedGeofence(id, gridCenterLatitude, gridCenterLongitude, gridSizeMeters, gridIndex);
    }

    /* #################### SETTINGS STORE ### BEGIN ######################## */

    private void saveLastLocation(String id, Location location) {
        SettingsStore.getInstance(getContext()).saveLastLocation(id, location);
    }

    private Location getLastLocation(String id) {
        Location result = null;
        HashMap<String, SimpleLocation> lastLocations = SettingsStore.getInstance(getContext()).getLastLocations();
        if (lastLocations != null && lastLocations.containsKey(id)) {
            SimpleLocation simpleLocation = lastLocations.get(id);
            if (simpleLocation == null) {
                result = null;
            } else {
                result = simpleLocation.toLocation();
            }
        }
        return result;
    }

    private void saveTestRecords(Map<String, List<GeofenceTestAction>> hashMap) {
        SettingsStore.getInstance(getContext()).saveTestRecords(hashMap);
    }

    private void saveUsedMb(float usedMb) {
        SettingsStore.getInstance(getContext()).saveUsedMb(usedMb);
    }

    private void saveJobLocations(HashMap<String, String> locationMap) {
        SettingsStore.getInstance(getContext()).saveJobLocations(locationMap);
    }

    private long getMobileUsageStart() {
        return SettingsStore.getInstance(getContext()).getMobileUsageStart();
    }

    private HashMap<String, String> getJobLocations() {
        return SettingsStore.getInstance(getContext()).getJobLocations();
    }
    /* #################### SETTINGS STORE ### END ########################## */
}
