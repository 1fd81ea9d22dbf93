/*
 * Estimates whether the device is indoors, semi-outdoors or outdoors by combining satellite signal
 * data with light, proximity, magnetic field and cell signal readings. start() registers sensor
 * listeners and, when GPS is enabled and fine location is granted, asks for satellite status on
 * the main thread. Each status event goes through onSatelliteStatus to updateSatellites, which
 * updates rolling histories and calls classify. classify adds points to three scores, stores the
 * winner in the static positionState, appends a confidence sample and resets the scores.
 * putAutoPosition writes the result into a JSON object, and when no state is known it falls back
 * to a geocoded address and a Wi-Fi check.
 */
package com.bradania.android.sdk.job;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoPositionDetector {

    private static AutoPositionDetector instance;
    private Context context;

    /**
     * Static so the static getters and putAutoPosition can read it without an instance; classify
     * leaves it unchanged when two scores tie for the top but the third is lower.
     */
    private static Integer positionState = 0; // 0 - unknown, 1 - indoor, 2 - semi, 3 - outdoor
    /**
     * The three scores build up only inside one classify call and are reset to zero at its end, so
     * no points carry over from one satellite event to the next.
     */
    private float indoorScore = 0f;
    private float semiScore = 0f;
    private float outdoorScore = 0f;
    /**
     * One confidence value is added per classification, in order; only start() clears it, and
     * putAutoPosition joins it into a string.
     */
    private static final List<Integer> samples = new ArrayList();

    private SensorManager sensorManager;
    private LocationManager locationManager;
    private TelephonyManager telephonyManager;
    private Sensor lightSensor;
    private Sensor proximitySensor;
    private Sensor magnetometer;
    /**
     * Latest raw readings, overwritten by sensorListener or by the static setters; updateScores
     * compares them with fixed literals, not with the thresholds below.
     */
    private float lightValue;
    private float proximityValue;
    /**
     * Assigned by setThresholds in the constructor; despite the names, updateScores compares them
     * with the satellite count and the average SNR.
     */
    private float darkThreshold = 0;
    private float dimThreshold = 0;
    private float lowLightThreshold = 0;
    private float highProximityThreshold = 0;
    private float midProximityThreshold = 0;
    private float lowProximityThreshold = 0;
    private Boolean hasProximitySensor = false;
    /**
     * A single snapshot from construction; nothing in the class refreshes it, so the hour read in
     * updateScores is the hour this object was built.
     */
    private Calendar calendar = Calendar.getInstance();

    private Boolean hasLightSensor = false;
    private Boolean hasMagnetometer = false;


    //region Satellites
    private int sampleCount = 0;
    /**
     * A 30-slot FIFO of per-event average SNR, oldest at index 0 and newest at the last index.
     */
    private float[] satelliteSnrHistory = new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Holds history[i] minus history[i + 9] for i from 0 to 19; snrRange is the largest of these
     * and stays 0 until 30 events have filled the history.
     */
    private float[] snrDifferences = new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private float snrRange = 0f;
    //endregion

    //region Cell Network
    private float[] cellSignals = new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * These hold the last registered cell's reading; lastCellId decides whether cellSignals keeps
     * its history or restarts.
     */
    private float cellDbm = 0f;
    private int lastCellId = 0;
    private int cellId = 0;
    //endregion
    // region Magnetic Field

    private float[] magneticHistory = new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Stays 0 on devices without a magnetometer, so scoreMagnetic never adds points there.
     */
    private float magnitude;
    private float magneticVariance = 0f;
    //endregion
    private boolean warmingUp = true;

    private boolean ready = true;


    /**
     * One listener serves all three sensors; it picks the field to overwrite by sensor type, so
     * readings from different sensors never mix.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                proximityValue = event.values[0];
            }
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lightValue = event.values[0];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Euclidean length of the field vector, e.g. values (30, 40, 0) give 50.
                magnitude = (float) Math.sqrt(event.values[0] * event.values[0]
                        + event.values[1] * event.values[1]
                        + event.values[2] * event.values[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {}
    };



    /**
     * Used below API R. getGpsStatus requires fine location, so the check comes first; passing
     * null makes LocationManager allocate a fresh GpsStatus.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            if (ContextCompat.checkSelfPermission(getContext(AutoPositionDetector.this), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            onSatelliteStatus(AutoPositionDetector.this, getLocationManager(AutoPositionDetector.this).getGpsStatus(null));
        }
    };


    /**
     * Used on API R and later, where requestUpdates registers it. GpsStatus.create wraps the GNSS
     * data so the same updateSatellites path handles both APIs.
     */
    private GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        @SuppressLint("NewApi")
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            if (getContext(AutoPositionDetector.this).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            GpsStatus wrapped = null;
            // The check matches the API level of GpsStatus.create; since the callback is only
            // registered on R and later, wrapped is set whenever this runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                wrapped = GpsStatus.create(status, 0);
            }
            onSatelliteStatus(AutoPositionDetector.this, wrapped);
        }
    };

    /**
     * Fixes are ignored. The listener exists so requestUpdates can ask the GPS provider for
     * updates every 1000 ms or 1 m while status events are collected.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override public void onLocationChanged(@NonNull Location location) {}
        @Override public void onProviderDisabled(String provider) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * These static helpers write one field of the given instance and return the stored value.
     */
    public static float setProximityValue(AutoPositionDetector instance, float value) {
        instance.proximityValue = value;
        return instance.proximityValue;
    }

    public static float setLightValue(AutoPositionDetector instance, float value) {
        instance.lightValue = value;
        return instance.lightValue;
    }

    /**
     * The status listeners use these accessors; locationManager stays null until start() has run.
     */
    public static Context getContext(AutoPositionDetector instance) {
        return instance.context;
    }

    public static LocationManager getLocationManager(AutoPositionDetector instance) {
        return instance.locationManager;
    }

    public static float setMagnitude(AutoPositionDetector instance, float value) {
        instance.magnitude = value;
        return instance.magnitude;
    }

    /**
     * Gives the listener classes a route into the private updateSatellites.
     */
    public static void onSatelliteStatus(AutoPositionDetector instance, GpsStatus status) {

        instance.updateSatellites(status);
    }

    /**
     * Any state other than 1, 2 or 3, including the initial 0, yields "unknown".
     */
    public static String getPositionLabel() {
        String label = "unknown";
        switch (positionState) {
            case 1:
                label = "indoor";
                break;
            case 2:
                label = "semi";
                break;
            case 3:
                label = "outdoor";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Higher means more indoor; the -1 for unknown is what putAutoPosition tests to choose its
     * fallback path.
     */
    public static Integer getPositionConfidence() {
        Integer confidence = -1;
        switch (positionState) {
            case 1:
                confidence = 100;
                break;
            case 2:
                confidence = 50;
                break;
            case 3:
                confidence = 0;
                break;
            default:
                break;
        }
        return confidence;
    }

    /**
     * Returns the live shared list, so callers see later additions and start()'s clear.
     */
    public static List<Integer> getSamples() {
        return samples;
    }

    /**
     * When confidence is at least 0 the classifier's label and samples are written under the GPS
     * source; when it is negative the code tries the geocoder and may write nothing.
     */
    public static void putAutoPosition(Context context, Location location, JSONObject jsonObject) throws JSONException {
        Integer confidence = getPositionConfidence();
        if (confidence < 0) {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                // If no address comes back, get(0) throws; the catch below swallows it and leaves
                // jsonObject without autoPosition keys.
                List<Address> data = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                String address = data.get(0).getAddressLine(0);
                // The postal code is removed first so its digits don't count in the digit test
                // below; a null postal code throws and is swallowed the same way.
                address = address.replace(data.get(0).getPostalCode(), "");
                Pattern pattern = Pattern.compile("\\d");
                Matcher matcher = pattern.matcher(address);
                // An address with a digit is marked indoor only when Wi-Fi is connected, and
                // otherwise nothing is written; an address without digits is marked outdoor.
                if (matcher.find()) {
                    if (CommonUtils.isWifiConnected(context)) {
                        jsonObject.put("autoPosition", "indoor");
                        jsonObject.put("autoPositionSource", "Wifi");
                    }
                } else {
                    jsonObject.put("autoPosition", "outdoor");
                    jsonObject.put("autoPositionSource", "Address");
                }
            } catch (Exception ignored) {

            }
        } else {
            // Builds the samples with a trailing separator, e.g. [100, 50] gives "100|50|".
            String array = "";
            jsonObject.put("autoPositionSource", "GPS");
            jsonObject.put("autoPosition", getPositionLabel());
            for (Integer sample : getSamples()) {
                array += sample + "|";
            }
            jsonObject.put("autoPositionSamples", array);
        }
    }

    /**
     * Adds points from the satellite count and average SNR, choosing a branch by proximityValue.
     * Example: proximity 5, light 500, count 5, avg 25 fails the 3000 lux test, passes avg > 23
     * and count > 3.5, and adds 9 to outdoorScore.
     */
    private void updateScores(int count, float avg) {
        if (proximityValue > 3f) {
            if (lightValue > 3000 && count > midProximityThreshold) {
                outdoorScore += 10;
            } else {
                if (avg > darkThreshold) {
                    if (count > midProximityThreshold) {
                        outdoorScore += 9;
                    } else if (count > lowProximityThreshold) {
                        semiScore += 8;
                    } else {
                        indoorScore += 9;
                    }
                } else if (avg > dimThreshold) {
                    if (count > midProximityThreshold) {
                        if (snrRange > 6.5) {
                            indoorScore += 9;
                        } else {
                            semiScore += 8;
                        }
                    } else {
                        indoorScore += 8;
                    }
                } else if (!(count < highProximityThreshold || avg < lowLightThreshold)) {
                    // True for hours 10 through 16 of the construction-time hour.
                    if (calendar.get(Calendar.HOUR_OF_DAY) > 9 && calendar.get(Calendar.HOUR_OF_DAY) < 17) {
                        if (lightValue < 1500) {
                            indoorScore += 9;
                        }
                    } else {
                        if (snrRange > 6.5) {
                            indoorScore += 7;
                        }
                    }
                } else {
                    indoorScore += 10;
                }
            }
        } else {
            // These are separate ifs, not else-ifs, so one sample can score more than once. With
            // the offsets the bounds are 2.5, 1.5, 16 and -0.5; e.g. count 5 and avg 20 add 9 to
            // outdoorScore only.
            if (count > 4.5 && avg > highProximityThreshold - 2f) {
                outdoorScore += 9;
            }
            if (count > 4.5 && snrRange > 6.5 && avg < midProximityThreshold - 2f) {
                indoorScore += 7;
            }
            if (count > 2.5 && avg > dimThreshold - 2f && avg < highProximityThreshold - 2f) {
                semiScore += 7;
            }
            if (count < 2.5 && avg < lowProximityThreshold - 2f) {
                indoorScore += 9;
            }
            // With no satellite above zero SNR, indoorScore gets 10.
            if (count < 0.5) {
                indoorScore += 10;
            }
        }
    }

    /**
     * Lazy singleton with double-checked locking; only the first caller's context is kept, and
     * contexts passed later are ignored.
     */
    public static AutoPositionDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (AutoPositionDetector.class) {
                if (instance == null) {
                    instance = new AutoPositionDetector(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reduces one status snapshot to a satellite count and mean SNR, updates the SNR and cell
     * histories, then hands off to classify.
     */
    private void updateSatellites(GpsStatus status) {
        int count = 0;
        float sumSnr = 0f;
        int maxSats = status.getMaxSatellites();
        for (GpsSatellite sat : status.getSatellites()) {
            if (count <= maxSats) {
                int prn = sat.getPrn();
                float snr = sat.getSnr();
                // Only satellites with positive SNR and PRN below 33 count toward the average.
                if (snr > 0f && prn < 33) {
                    count++;
                    sumSnr += snr;
                }
            }
        }
        // With no qualifying satellite this is 0f/0, which is NaN in float arithmetic; every
        // comparison against NaN in updateScores is false, and the NaN also enters the history.
        float avg = sumSnr / count;
        // Shifts left one slot, dropping the oldest value to make room for the newest.
        for (int i = 0; i < satelliteSnrHistory.length - 1; i++) {
            satelliteSnrHistory[i] = satelliteSnrHistory[i + 1];
        }
        satelliteSnrHistory[satelliteSnrHistory.length - 1] = avg;
        sampleCount++;
        // After 30 events every history slot holds a real average, so the difference scan below
        // can start.
        if (sampleCount == 30) {
            warmingUp = false;
        }

        if (!warmingUp) {
            for (int i = 0; i < snrDifferences.length; i++) {
                // Compares each value with the one nine events later, e.g. history[0] = 30 and
                // history[9] = 22 give 8; snrRange is the maximum, and updateScores tests it
                // against 6.5.
                snrDifferences[i] = satelliteSnrHistory[i] - satelliteSnrHistory[i + 9];
            }
            snrRange = snrDifferences[0];
            for (int i = 1; i < snrDifferences.length; i++) {
                if (snrDifferences[i] > snrRange) {
                    snrRange = snrDifferences[i];
                }
            }
        }

        // Null or empty results skip the cell update, and cellSignals keeps its old contents.
        List<CellInfo> cellNetwork = telephonyManager.getAllCellInfo();
        if (cellNetwork != null && !cellNetwork.isEmpty()) {
            for (int i = 0; i < cellNetwork.size(); i++) {
                // Only registered cells are used; if several are registered, each one in turn
                // overwrites cellId and cellDbm and is pushed into the history.
                if (cellNetwork.get(i).isRegistered()) {
                    if (cellNetwork.get(i) instanceof CellInfoWcdma) {
                        CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) cellNetwork.get(i)).getCellSignalStrength();
                        cellId = ((CellInfoWcdma) cellNetwork.get(i)).getCellIdentity().getCid();
                        cellDbm = wcdma.getDbm();
                        int wNewID = ((CellInfoWcdma) cellNetwork.get(i)).getCellIdentity().getCid();
                        int wNewRSSI = wcdma.getDbm();
                    } else if (cellNetwork.get(i) instanceof CellInfoGsm) {
                        CellSignalStrengthGsm gsm = ((CellInfoGsm) cellNetwork.get(i)).getCellSignalStrength();
                        cellId = ((CellInfoGsm) cellNetwork.get(i)).getCellIdentity().getCid();
                        cellDbm = gsm.getDbm();
                        int gNewID = ((CellInfoGsm) cellNetwork.get(i)).getCellIdentity().getCid();
                        int gNewRSSI = gsm.getDbm();
                    } else if (cellNetwork.get(i) instanceof CellInfoLte) {
                        CellSignalStrengthLte lte = ((CellInfoLte) cellNetwork.get(i)).getCellSignalStrength();
                        cellId = ((CellInfoLte) cellNetwork.get(i)).getCellIdentity().getCi();
                        cellDbm = lte.getDbm();
                        int lNewID = ((CellInfoLte) cellNetwork.get(i)).getCellIdentity().getCi();
                        int lNewRSSI = lte.getDbm();
                    } else if (cellNetwork.get(i) instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cdma = ((CellInfoCdma) cellNetwork.get(i)).getCellSignalStrength();
                        cellId = ((CellInfoCdma) cellNetwork.get(i)).getCellIdentity().getBasestationId();
                        cellDbm = cdma.getDbm();
                        int cNewID = ((CellInfoCdma) cellNetwork.get(i)).getCellIdentity().getBasestationId();
                        int cNewRSSI = cdma.getDbm();
                    }

                    // A reading from the same cell is appended to the 10-slot history. A new cell
                    // clears all slots but the last, so a trend only spans one cell and
                    // scoreCellTrend waits until slot 0 is filled again.
                    if (cellId == lastCellId) {
                        for (int j = 0; j < cellSignals.length - 1; j++) {
                            cellSignals[j] = cellSignals[j + 1];
                        }
                        cellSignals[cellSignals.length - 1] = cellDbm;
                        lastCellId = cellId;
                    } else {
                        for (int j = 0; j < cellSignals.length - 1; j++) {
                            cellSignals[j] = 0;
                        }
                        cellSignals[cellSignals.length - 1] = cellDbm;
                        lastCellId = cellId;
                    }
                }
            }
        }

        // Runs on every status event, including warm-up and events with no satellites.
        classify(count, avg);
    }

    /**
     * All three scorers add points before the comparison. Example: indoor 9, semi 8, outdoor 6 set
     * state 1, which records sample 100.
     */
    private void classify(int count, float avg) {
        updateScores(count, avg);
        scoreCellTrend();
        scoreMagnetic();
        if (outdoorScore > indoorScore && outdoorScore > semiScore) positionState = 3;
        else if (semiScore > indoorScore && semiScore > outdoorScore) positionState = 2;
        else if (indoorScore > outdoorScore && indoorScore > semiScore) positionState = 1;
        else if (indoorScore == outdoorScore && indoorScore == semiScore) positionState = 0;
        samples.add(getPositionConfidence());
        indoorScore = 0;
        semiScore = 0;
        outdoorScore = 0;
    }

    /**
     * Population variance, dividing by n, so {1, 3} has mean 2 and variance 1; an empty array
     * gives NaN.
     */
    public static float variance(float[] array) {
        double sum = 0;
        for (float value : array) {
            sum += value;
        }
        double mean = sum / array.length;

        double sumSquaredDiffs = 0;
        for (float point : array) {
            double diff = point - mean;
            double sqrdiff = diff * diff;
            sumSquaredDiffs += sqrdiff;
        }

        return (float) sumSquaredDiffs / array.length;
    }

    /**
     * Private to force getInstance. Only thresholds and two managers are set up here; no listener
     * is registered until start().
     */
    private AutoPositionDetector(Context context) {
        this.context = context;
        setThresholds();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Scans the full sensor list to set the availability flags before fetching and registering
     * each default sensor.
     */
    private void registerSensors() {
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_LIGHT) hasLightSensor = true;
            if (sensor.getType() == Sensor.TYPE_PROXIMITY) hasProximitySensor = true;
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) hasMagnetometer = true;
        }
        if (hasLightSensor) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (hasProximitySensor) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (hasMagnetometer) {
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Runs only once slot 0 holds a reading. The trend is newest minus oldest dBm, e.g. -95 to -80
     * gives 15 and adds 6 to outdoorScore, while a drop of more than 10 adds 6 to indoorScore.
     */
    private void scoreCellTrend() {
        if (cellSignals[0] != 0) {
            float trend = cellSignals[cellSignals.length - 1] - cellSignals[0];
            if (trend > 10) {
                outdoorScore += 6;
            } else if (trend < -10) {
                indoorScore += 6;
            }
        }
    }

    /**
     * Pushes the latest magnitude once per classification, not once per sensor event; after ten
     * pushes with slot 0 nonzero, a variance above 150 adds 3 to indoorScore.
     */
    private void scoreMagnetic() {
        for (int i = 0; i < magneticHistory.length - 1; i++) {
            magneticHistory[i] = magneticHistory[i + 1];
        }
        magneticHistory[magneticHistory.length - 1] = magnitude;
        if (magneticHistory[0] != 0) {
            magneticVariance = variance(magneticHistory);
            if (magneticVariance > 150) {
                indoorScore += 3;
            }
        }
    }

    /**
     * Fixed values that updateScores compares with satellite counts and average SNR, sometimes
     * minus 2.
     */
    private void setThresholds() {
        darkThreshold = 23f;
        dimThreshold = 18f;
        lowLightThreshold = 15f;
        highProximityThreshold = 4.5f;
        midProximityThreshold = 3.5f;
        lowProximityThreshold = 1.5f;
    }

    /**
     * The permission is checked in start() before this runs. It runs on the main executor because
     * these registration overloads deliver callbacks on the calling thread's Looper.
     */
    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            locationManager.registerGnssStatusCallback(gnssCallback);
        } else {
            locationManager.addGpsStatusListener(gpsStatusListener);
        }
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);
    }

    /**
     * Clears the previous samples and registers sensors even when GPS is off. locationManager is
     * assigned before the checks so stop() can use it; if either check fails, no satellite events
     * arrive and positionState keeps its previous value.
     */
    public void start() {
        samples.clear();
        registerSensors();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled("gps")) {
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContextCompat.getMainExecutor(context).execute(this::requestUpdates);
    }

    /**
     * Exceptions are ignored. If start() never ran, locationManager is null and the exception
     * comes after the sensor listener has been removed; positionState and samples are not reset.
     */
    public void stop() {
        try {
            sensorManager.unregisterListener(sensorListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            } else {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
            locationManager.removeUpdates(locationListener);
        } catch (Exception ignored) {}
    }

}
