/*
 * A Gson-mapped description of a test server with a nested location. Copying goes field by field
 * and always gives the copy its own Location. Equality and hashing use Id alone, so two servers
 * with the same Id are treated as one in hashed collections.
 */
package com.bradania.android.sdk.Public;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Server {
    public static final int CUSTOM_SERVER_ID = 0;

    @SerializedName("Id")
    public Integer Id;
    @SerializedName("Domain")
    public String Domain;
    @SerializedName("Version")
    public Integer Version;
    @SerializedName("Location")
    public Location location;
    @SerializedName("Scheme")
    public String Scheme;
    @SerializedName("Script")
    public String Script;
    @SerializedName("DownloadFolderPath")
    public String DownloadFolderPath;
    @SerializedName("UploadFolderPath")
    public String UploadFolderPath;
    @SerializedName("closeServer")
    public Boolean closeServer;
    @SerializedName("UserIP")
    public String UserIP;
    @SerializedName("UserISP")
    public String UserISP;
    @SerializedName("ServerTime")
    public String ServerTime;
    @SerializedName("CustomDownloadURL")
    public String CustomDownloadURL;
    @SerializedName("CustomUploadURL")
    public String CustomUploadURL;

    public Server() {

    }

    /**
     * A null argument leaves every field at its default.
     */
    public Server(Server server) {
        copy(server);
    }

    /**
     * Immutable values such as strings and boxed numbers are shared, while location is always
     * replaced by a new Location owned by this Server. If the source has no location, the copy
     * still gets a Location with empty strings and null coordinates instead of null.
     */
    public void copy(Server server) {
        if (server == null) {
            return;
        }

        Id = server.Id;
        Domain = server.Domain;
        Version = server.Version;
        Scheme = server.Scheme;
        Script = server.Script;
        DownloadFolderPath = server.DownloadFolderPath;
        UploadFolderPath = server.UploadFolderPath;
        closeServer = server.closeServer;
        CustomDownloadURL = server.CustomDownloadURL;
        CustomUploadURL = server.CustomUploadURL;
        UserIP = server.UserIP;
        UserISP = server.UserISP;
        // Location is a non-static inner class, so this instance is bound to this Server as its
        // enclosing object.
        location = new Location();
        ServerTime = server.ServerTime;
        if (server.location != null) {
            location.City = server.location.City;
            location.ContinentCode = server.location.ContinentCode;
            location.Country = server.location.Country;
            location.CountryCode = server.location.CountryCode;
            location.PostCode = server.location.PostCode;
            location.IPAddress = server.location.IPAddress;
            location.Latitude = server.location.Latitude;
            location.Longitude = server.location.Longitude;
            location.Accuracy = server.location.Accuracy;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on Id; a non-Server argument or a null Id compares unequal unless
        // it is the same object.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Server)) {
            return false;
        }
        Server server = (Server) obj;
        return Id != null && Id.equals(server.Id);
    }

    @Override
    public int hashCode() {
        // A null Id hashes to 0, which matches equals because equal servers share a non-null Id.
        return Id != null ? Id.hashCode() : 0;
    }

    /**
     * Formats "City, Country" with Locale.US, e.g. "Oslo, Norway"; null fields print as "null",
     * and the result is empty only when location is null.
     */
    public String printInfo() {
        return location != null ? String.format(Locale.US,"%s, %s", location.City, location.Country) : "";
    }

    @Override
    public String toString() {
        return "Server{" +
                "Id=" + Id +
                ", Domain='" + Domain + '\'' +
                ", Version=" + Version +
                ", Location=" + location +
                ", Scheme='" + Scheme + '\'' +
                ", Script='" + Script + '\'' +
                ", DownloadFolderPath='" + DownloadFolderPath + '\'' +
                ", UploadFolderPath='" + UploadFolderPath + '\'' +
                ", closeServer=" + closeServer +
                ", UserIP='" + UserIP + '\'' +
                ", UserISP='" + UserISP + '\'' +
                ", CustomDownloadURL='" + CustomDownloadURL + '\'' +
                ", CustomUploadURL='" + CustomUploadURL + '\'' +
                '}';
    }

    /**
     * String fields start as "" so a location built by copy() without source data prints empty
     * values; Latitude, Longitude and Accuracy start null.
     */
    public class Location {
        @SerializedName("City")
        public String City = "";
        @SerializedName("ContinentCode")
        public String ContinentCode = "";
        @SerializedName("Country")
        public String Country = "";
        @SerializedName("CountryCode")
        public String CountryCode = "";
        /**
         * These fields are private, yet Server.copy() reads and writes them directly, which Java
         * allows between nested and enclosing classes.
         */
        @SerializedName("PostCode")
        private String PostCode = "";
        @SerializedName("IPAddress")
        private String IPAddress = "";
        @SerializedName("Latitude")
        private Double Latitude;
        @SerializedName("Longitude")
        private Double Longitude;
        @SerializedName("Accuracy")
        private Double Accuracy;

        @Override
        public String toString() {
            return "Location{" +
                    "City='" + City + '\'' +
                    ", ContinentCode='" + ContinentCode + '\'' +
                    ", Country='" + Country + '\'' +
                    ", CountryCode='" + CountryCode + '\'' +
                    ", PostCode='" + PostCode + '\'' +
                    ", IPAddress='" + IPAddress + '\'' +
                    ", Latitude=" + Latitude +
                    ", Longitude=" + Longitude +
                    ", Accuracy=" + Accuracy +
                    '}';
        }
    }
}
