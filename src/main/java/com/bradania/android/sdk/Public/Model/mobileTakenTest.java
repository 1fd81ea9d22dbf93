/*
 * Collects one speed-test outcome together with device and mobile-network details into a Gson
 * record whose JSON keys come from the SerializedName annotations. Every constructor runs init.
 * init reads the Build constants and, when SubscriptionHelper returns a TelephonyManager, the
 * operator name, operator code and country ISO, then splits the operator code into country and
 * network parts. Only the third constructor fills the measurement fields (ping, download, upload,
 * user, server, VPN flag and CDN point of presence) from a SpeedTestResult and a Server. The other
 * two constructors leave those fields null or 0.
 */
package com.bradania.android.sdk.Public.Model;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestResult;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

public class mobileTakenTest {
    @SerializedName("Download")
    public Speed Download;
    @SerializedName("Upload")
    public Speed Upload;
    @SerializedName("Ping")
    public PingResult Ping;
    @SerializedName("User")
    public User User;
    @SerializedName("Server")
    public Server Server;
    @SerializedName("NetworkOperatorCode")
    public String NetworkOperatorCode;
    @SerializedName("NetworkOperatorName")
    public String NetworkOperatorName;
    @SerializedName("Device")
    public String Device;
    @SerializedName("DeviceBrand")
    public String DeviceBrand;
    @SerializedName("DeviceHardware")
    public String DeviceHardware;
    @SerializedName("DeviceModel")
    public String DeviceModel;
    @SerializedName("DeviceProduct")
    public String DeviceProduct;
    @SerializedName("DeviceCdmaCellId")
    public int DeviceCdmaCellId;
    @SerializedName("DeviceGsmCellId")
    public int DeviceGsmCellId;
    @SerializedName("BuildId")
    public String BuildId;
    @SerializedName("Manufacturer")
    public String Manufacturer;
    /**
     * Copied from NetworkOperatorName at the end of init, so it is null whenever no
     * TelephonyManager was available.
     */
    @SerializedName("CarrierName")
    public String CarrierName;
    @SerializedName("IsoCountryCode")
    public String IsoCountryCode;
    /**
     * The first three characters of NetworkOperatorCode, or null when that code is null, empty or
     * shorter than three characters.
     */
    @SerializedName("MobileCountryCode")
    public String MobileCountryCode;
    /**
     * Everything after the first three characters of NetworkOperatorCode; it stays null when the
     * code has exactly three characters.
     */
    @SerializedName("MobileNetworkCode")
    public String MobileNetworkCode;
    /**
     * Set only by the third constructor, and only when the server's domain contains the marker
     * checked there; otherwise null.
     */
    @SerializedName("CDNPoP")
    public String CDNPoP;
    /**
     * Passed in by the third constructor; the other constructors leave it at the int default 0.
     */
    @SerializedName("VpnActive")
    public int VpnActive;

    /**
     * Fills only the device and network fields; Download, Upload, Ping, User and Server stay null.
     */
    public mobileTakenTest(Context context) {
        init(context);
    }

    public mobileTakenTest(User user, Context context) {
        init(context);
        // init never writes User, so assigning it after init cannot be overwritten.
        User = user;
    }

    /**
     * testResult, server and server.Domain are dereferenced without checks and must be non-null;
     * Mlat becomes the Id of the new User, whose Client is built from ConfigLoader.configId.
     */
    public mobileTakenTest(Context context, int Mlat, Location Location, Server server, SpeedTestResult testResult, int vpnActive) {
        User = new User(Mlat,new Client(ConfigLoader.configId), Location);
        Server = server;
        Ping = new PingResult(testResult.getPing());
        // The reported speed is multiplied by 1000 and cast, which truncates toward zero: 12.3456F
        // becomes 12345.6 and then 12345; Upload below is derived the same way.
        Download = new Speed((int) (testResult.getDownloadSpeed() * 1000.0F));
        Upload = new Speed((int) (testResult.getUploadSpeed() * 1000.0F));
        VpnActive = vpnActive;

        // CDN servers report the city of their point of presence
        if (server.Domain.contains("cdnnode.example")) {
            // The check is a substring match, so any domain containing the marker qualifies;
            // server.location must be non-null on this path.
            CDNPoP = server.location.City;
        }

        // Runs last, but it only writes the device and network fields, so it leaves the
        // measurement values above untouched.
        init(context);
    }

    private void init(Context context) {
        // When this returns null, the three operator fields stay null, and so do CarrierName,
        // MobileCountryCode and MobileNetworkCode.
        TelephonyManager defaultTelephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
        if (defaultTelephonyManager != null) {
            NetworkOperatorName = defaultTelephonyManager.getNetworkOperatorName();
            NetworkOperatorCode = defaultTelephonyManager.getNetworkOperator();
            IsoCountryCode = defaultTelephonyManager.getNetworkCountryIso();
        }

        DeviceBrand = Build.BRAND;
        Device = Build.DEVICE;
        DeviceHardware = Build.HARDWARE;
        BuildId = Build.ID;
        Manufacturer = Build.MANUFACTURER;
        DeviceModel = Build.MODEL;
        DeviceProduct = Build.PRODUCT;
        DeviceCdmaCellId = new CdmaCellLocation().getBaseStationId();
        DeviceGsmCellId = new GsmCellLocation().getCid();
        CarrierName = NetworkOperatorName;

        // the operator code is the 3-digit country code followed by the network code
        if (!TextUtils.isEmpty(NetworkOperatorCode) && NetworkOperatorCode.length() >= 3) {
            // Example: "310260" gives MobileCountryCode "310", and the nested length check gives
            // MobileNetworkCode "260"; TextUtils.isEmpty also covers a null code.
            MobileCountryCode = NetworkOperatorCode.substring(0, 3);
            if (NetworkOperatorCode.length() >= 4) {
                MobileNetworkCode = NetworkOperatorCode.substring(3);
            }
        }
    }

    /**
     * Holds the ping time as a boxed Integer, so an instance built with the no-argument
     * constructor has time null and prints "time - null".
     */
    public static class PingResult {
        public Integer time;

        public PingResult() {

        }

        public PingResult(int time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "time - " + time;
        }
    }

    /**
     * Holds the speed value scaled by the third constructor as a boxed Integer, which stays null
     * when the no-argument constructor is used.
     */
    public static class Speed {
        public Integer speedInKbps;

        public Speed() {
        }

        public Speed(int speedInKbps) {
            this.speedInKbps = speedInKbps;
        }

        @Override
        public String toString() {
            return "speedInKbps - " + speedInKbps;
        }
    }

    /**
     * A non-static inner class, so every User is tied to the mobileTakenTest instance that created
     * it and needs one to be constructed.
     */
    public class User {
        public Integer Id;
        public Client Client;
        public Location Location;

        public User(Integer id, Client client, Location location) {
            Id = id;
            Client = client;
            Location = location;
        }
    }


    @Override
    public String toString() {
        // Nested values print through their own toString; User has no override, so it prints
        // Object's default class-name-and-hash form.
        return "downloadSpeed - " + Download +
                ", uploadSpeed - " + Upload +
                ", pingResult - " + Ping +
                ", user - " + User +
                ", server - " + Server +
                ", networkOperatorCode - " + NetworkOperatorCode +
                ", networkOperatorName - " + NetworkOperatorName +
                ", device - " + Device +
                ", deviceBrand - " + DeviceBrand +
                ", deviceHardware - " + DeviceHardware +
                ", deviceModel - " + DeviceModel +
                ", deviceProduct - " + DeviceProduct +
                ", deviceCdmaCellId - " + DeviceCdmaCellId +
                ", deviceGsmCellId - " + DeviceGsmCellId +
                ", build_id - " + BuildId +
                ", manufacturer - " + Manufacturer +
                ", carrierName - " + CarrierName +
                ", isoCountryCode - " + IsoCountryCode +
                ", mobileCountryCode - " + MobileCountryCode +
                ", mobileNetworkCode - " + MobileNetworkCode +
                ", CDNPoP - " + CDNPoP +
                ", vpnActive - " + VpnActive;
    }
}
