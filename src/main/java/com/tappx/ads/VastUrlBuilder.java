/*
 * Builds a VAST ad request URL from the request's host URL plus query parameters gathered from the
 * request and six provider objects. buildUrl parses the host URL, and appendParams adds fixed
 * groups in this order: platform constants, ad parameters, device data, session network, privacy,
 * app info, location and connection data. The query string follows this call order. Every value
 * goes through appendParam, which drops null and empty values, so missing data leaves its
 * parameter out rather than sending it blank.
 */
package com.tappx.ads;

import android.net.Uri;

import com.tappx.sdk.android.vastgenerator.TappxVastGeneratorRequest;

public class VastUrlBuilder {

    /**
     * Each name constant is produced by StringDecoder.decode when the class initializes. The keys
     * actually sent are those decoded strings, not the field names.
     */
    private static final String PARAM_RESERVED = StringDecoder.decode("s7DLET7eFDMrmENP6axYGw");
    private static final String PARAM_TAPPX_KEY = StringDecoder.decode("f51auotchhf9fDcyYLVTkg");
    private static final String PARAM_OS = StringDecoder.decode("Bz1jBUDhF36JLsRMB6RYAw");
    private static final String PARAM_APP_TYPE = StringDecoder.decode("fFUwAIFqDplY62eu+9WHJw");
    private static final String PARAM_DEVICE_ID = StringDecoder.decode("ChYe7NtYsJ5it5MJ0kItoQ");
    private static final String PARAM_VIDEO_POSITION = StringDecoder.decode("q2h+D8Y/SjnP3nUEQhxfoA");
    private static final String PARAM_WIDTH = StringDecoder.decode("dguGHfjogzQdAv6N+i2A9Q");
    private static final String PARAM_HEIGHT = StringDecoder.decode("403ioRQhS3q64LMOWnJTaw");
    private static final String PARAM_MIN_DURATION = StringDecoder.decode("5SWiPXElEm0AswF6W3xycw");
    private static final String PARAM_MAX_DURATION = StringDecoder.decode("cIqGjfW2paQ1r3t5N/jRHQ");
    private static final String PARAM_VIDEO_FORMAT = StringDecoder.decode("/Gd+uFqNYv4f3+U6mJVFBg");
    private static final String PARAM_APP_VERSION = StringDecoder.decode("7GjiqjQAzZYK8G4/W7aLAA");
    private static final String PARAM_SPARE = StringDecoder.decode("Tq/6BzgC7QFiD3flm0VWJg");
    private static final String PARAM_NETWORK = StringDecoder.decode("KG6txY+dAsHV+aE9vCpHOQ");
    private static final String PARAM_REQUEST_ID = StringDecoder.decode("PfBt+vrPjDz6GnVPApR/EA");
    private static final String PARAM_GDPR_APPLIES = StringDecoder.decode("wFxvQx38+pSI6Q6/UsP42w");
    private static final String PARAM_GDPR_CONSENT = StringDecoder.decode("mgmMeavqQqGW0G+pbpSf4Q");
    private static final String PARAM_US_PRIVACY = StringDecoder.decode("q5TX8RJUsz0oMPQGfnXQUw");
    private static final String PARAM_UNUSED = StringDecoder.decode("khtm/xAwBWzQp10NRXGuqA");
    private static final String PARAM_AD_UNIT = StringDecoder.decode("yNm0QsqWMRGbiH9bMhLDzA");
    private static final String PARAM_LATITUDE = StringDecoder.decode("GZjthdMn81ANzlcTbqX9Yg");
    private static final String PARAM_LONGITUDE = StringDecoder.decode("9gmlgDLZdlayLsO8AGpbiw");
    private static final String PARAM_MIN_VAST_VERSION = StringDecoder.decode("dR3YPNxA0p6Un7UG4rErkA");
    private static final String PARAM_APP_CATEGORY = StringDecoder.decode("fWVQfIeMapiaKE4cGjqMcg");
    private static final String PARAM_VPAID_SUPPORTED = StringDecoder.decode("TvZU1Rvy0yIJp28z02v+hg");
    private static final String PARAM_VPAID_VERSION = StringDecoder.decode("vfWqTQZPwfLV4xsYRN3Zfg");
    private static final String PARAM_AUTOPLAY_SOUND = StringDecoder.decode("fL0DjMba8M1UQKEMyMu7QQ");
    private static final String PARAM_SDK_FLAG = StringDecoder.decode("XtRamizxlOhDkoe9dunEiw");
    private static final String PARAM_OMSDK_SUPPORTED = StringDecoder.decode("pMuT9a1hUBG4G7NgP2DUmA");
    private static final String PARAM_OMSDK_PARTNER = StringDecoder.decode("YAywuQ/BbRCMzCBqx3fUiQ");
    private static final String PARAM_OMSDK_VERSION = StringDecoder.decode("IziLxgTy8EY34O6uOEoXDg");
    private static final String PARAM_CONTENT_ID = StringDecoder.decode("FQz/c0NdDja4sB5KuGzRcQ");
    private static final String PARAM_COPPA = StringDecoder.decode("zWCbTSt7JVZUQ1j5MjSIBQ");
    private static final String PARAM_APP_ID = StringDecoder.decode("F5f+VFT8kvidATi3oIYVcA");
    private static final String PARAM_BUNDLE = StringDecoder.decode("9kNmC9MrcQMYpdJkOgtc6A");
    private static final String PARAM_STORE_FLAG = StringDecoder.decode("oGxeg/SQ32NQZnzfPAweWw");
    private static final String PARAM_PAGE_FLAG = StringDecoder.decode("rE18mB9t6DTPclWJK1jFcw");
    private static final String PARAM_PLACEMENT_CATEGORY = StringDecoder.decode("usaIneTWUY0Y/dxkdLQU4A");
    private static final String PARAM_CONSENT_FLAG = StringDecoder.decode("gHJWZwys4ejNDhQ36Je8vg");
    private static final String PARAM_NETWORK_TYPE = StringDecoder.decode("FSxbGzM55EDl5NZ/o9QH5Q");
    private static final String PARAM_ADVERTISING_FLAG = StringDecoder.decode("D4woFHqJ+DzQQaM3ZileGw");
    private static final String PARAM_SIM_OPERATOR = StringDecoder.decode("1PVYr1bWWK+ljOjtyJEBVw");
    private static final String PARAM_SIM_OPERATOR_NAME = StringDecoder.decode("9suwPwn+WLUpPD3BVjperw");
    private static final String PARAM_SIM_COUNTRY_ISO = StringDecoder.decode("+Jt+IAPBqGywGS/ciLQD8Q");
    private static final String PARAM_NETWORK_OPERATOR = StringDecoder.decode("qIrM1nW8iKgHCSV+09cPYg");
    private static final String PARAM_NETWORK_OPERATOR_NAME = StringDecoder.decode("07mcOPB5Kn5RU76uWZMDAA");
    private static final String PARAM_NETWORK_COUNTRY_ISO = StringDecoder.decode("Y2pS89MuwD0NqKFT0ha4Tg");
    /**
     * Each append method reads a fresh snapshot from its provider on every build, so values
     * reflect the state at the time buildUrl is called.
     */
    private final AppInfo.Provider appProvider;
    private final SessionInfo.Provider sessionProvider;
    private final ConnectionInfo.ConnectionInfoProvider placementProvider;
    private final DeviceInfo.Provider privacyProvider;
    private final LocationInfo.Provider locationProvider;
    private final OmsdkInfo.Provider omsdkProvider;
    /**
     * Static and shared by all instances, so ids are unique across builders within the process. It
     * is seeded with the current time in milliseconds at class load. If seeded at T, the first URL
     * carries T and the next carries T + 1.
     */
    private static long requestCounter = System.currentTimeMillis();

    public VastUrlBuilder(AppInfo.Provider appProvider, SessionInfo.Provider sessionProvider,
                          ConnectionInfo.ConnectionInfoProvider placementProvider,
                          DeviceInfo.Provider privacyProvider, LocationInfo.Provider locationProvider,
                          OmsdkInfo.Provider omsdkProvider) {
        this.appProvider = appProvider;
        this.sessionProvider = sessionProvider;
        this.placementProvider = placementProvider;
        this.privacyProvider = privacyProvider;
        this.locationProvider = locationProvider;
        this.omsdkProvider = omsdkProvider;
    }

    /**
     * Uri.Builder from buildUpon keeps any query already on the host URL and appends the new
     * parameters after it. Each call consumes one request id.
     */
    public String buildUrl(TappxVastGeneratorRequest request) {
        Uri.Builder builder = Uri.parse(getBaseUrl(request)).buildUpon();
        appendParams(request, builder);
        return builder.build().toString();
    }

    private String getBaseUrl(TappxVastGeneratorRequest request) {
        return request.getHostUrl();
    }

    /**
     * The order of these calls fixes the order of parameters in the resulting query string.
     * appendPrivacy also refreshes omsdkProvider as a side effect.
     */
    private void appendParams(TappxVastGeneratorRequest request, Uri.Builder builder) {
        appendPlatform(builder);
        appendAdParams(request, builder);
        appendAdvertising(builder);
        appendNetwork(builder);
        appendPrivacy(builder, request);
        appendAppInfo(builder, request);
        appendLocation(builder, request);
        appendPlacement(builder, request);
        appendExtras(builder, request);
    }

    private void appendPlatform(Uri.Builder builder) {
        // Constant values written into every URL, regardless of the request.
        appendParam(builder, PARAM_OS, "android");
        appendParam(builder, PARAM_APP_TYPE, "app");
        appendParam(builder, PARAM_SDK_FLAG, "1");
    }

    private void appendAdParams(TappxVastGeneratorRequest request, Uri.Builder builder) {
        // The request id is appended first, so every build advances the counter exactly once, even
        // if later values are dropped.
        appendParam(builder, PARAM_REQUEST_ID, nextRequestId());
        // Video position and format enums are sent by their server values. Numeric sizes and
        // durations become text through String.valueOf in appendParam.
        appendParam(builder, PARAM_VIDEO_POSITION, request.getVideoPosition().getServerValue());
        appendParam(builder, PARAM_WIDTH, request.getWidth());
        appendParam(builder, PARAM_HEIGHT, request.getHeight());
        appendParam(builder, PARAM_MIN_DURATION, request.getMinVideoDuration());
        appendParam(builder, PARAM_MAX_DURATION, request.getMaxVideoDuration());
        appendParam(builder, PARAM_VIDEO_FORMAT, request.getVideoFormat().getServerValue());
        appendParam(builder, PARAM_MIN_VAST_VERSION, request.getMinVastVersion());
        appendParam(builder, PARAM_APP_CATEGORY, request.getAppCategory());
        // Boolean options are always present as "1" or "0", because toFlag never yields null or
        // empty.
        appendParam(builder, PARAM_VPAID_SUPPORTED, toFlag(request.isVpaidSupported()));
        // The "test" key is a literal and does not come from the decoded constants.
        appendParam(builder, "test", toFlag(request.isUseTestAds()));
        // A key that fails validation becomes null and is omitted rather than sent empty.
        appendParam(builder, PARAM_TAPPX_KEY, validateKey(request.getTappxKey()));

        // The VPAID version is read and sent only when VPAID support is flagged; otherwise the
        // parameter is absent.
        if (request.isVpaidSupported()) {
            appendParam(builder, PARAM_VPAID_VERSION, request.getVpaidVersionSupport().getServerValue());
        }
        appendParam(builder, VastUrlBuilder.PARAM_AUTOPLAY_SOUND, toFlag(request.isAutoplaySound()));
    }

    /**
     * The key is trimmed and must then be 6 to 128 characters long, inclusive. Example: "  abc123
     * " trims to "abc123" (6 characters) and is accepted, while "abc12" (5) returns null.
     */
    private String validateKey(String key) {
        if (key == null) {
            return null;
        }
        key = key.trim();
        int length = key.length();
        if (length < 6 || length > 128) {
            return null;
        }
        return key;
    }

    private void appendAdvertising(Uri.Builder builder) {
        // Device id, app version and advertising flag come from the snapshot returned by
        // privacyProvider; each is omitted when null or empty.
        DeviceInfo deviceInfo = privacyProvider.get();
        appendParam(builder, PARAM_DEVICE_ID, deviceInfo.deviceId);
        appendParam(builder, PARAM_APP_VERSION, deviceInfo.appVersion);
        appendParam(builder, PARAM_ADVERTISING_FLAG, deviceInfo.advertisingFlag);
    }

    private void appendNetwork(Uri.Builder builder) {
        SessionInfo session = sessionProvider.get();
        appendParam(builder, PARAM_NETWORK, session.network);
    }

    private void appendPrivacy(Uri.Builder builder, TappxVastGeneratorRequest request) {
        // The privacy and OMSDK values written below all come from the request itself.
        // GDPR-applies and COPPA are always sent as 0 or 1, while the consent and privacy strings
        // are dropped when absent.
        omsdkProvider.refresh();
        appendParam(builder, PARAM_US_PRIVACY, request.getUsPrivacyString());
        appendParam(builder, PARAM_GDPR_APPLIES, toFlag(request.gdprApplies()));
        appendParam(builder, PARAM_GDPR_CONSENT, request.getGdprConsentString());
        appendParam(builder, PARAM_OMSDK_SUPPORTED, toFlag(request.isOmsdkSupported()));
        appendParam(builder, PARAM_OMSDK_PARTNER, request.getOmsdkPartner());
        appendParam(builder, PARAM_OMSDK_VERSION, request.getOmsdkVersion());
        appendParam(builder, PARAM_COPPA, toFlag(request.coppaApplies()));
    }

    private void appendPlacement(Uri.Builder builder, TappxVastGeneratorRequest request) {
        // Connection data comes from placementProvider.collect. Each of the seven network and SIM
        // fields is appended only when it has a non-empty value.
        ConnectionInfo info = placementProvider.collect();
        appendParam(builder, PARAM_NETWORK_TYPE, info.networkType);
        appendParam(builder, PARAM_SIM_OPERATOR, info.simOperator);
        appendParam(builder, PARAM_SIM_OPERATOR_NAME, info.simOperatorName);
        appendParam(builder, PARAM_SIM_COUNTRY_ISO, info.simCountryIso);
        appendParam(builder, PARAM_NETWORK_OPERATOR, info.networkOperator);
        appendParam(builder, PARAM_NETWORK_OPERATOR_NAME, info.networkOperatorName);
        appendParam(builder, PARAM_NETWORK_COUNTRY_ISO, info.networkCountryIso);
    }

    private void appendAppInfo(Uri.Builder builder, TappxVastGeneratorRequest request) {
        // App-level identifiers and flags come from appProvider; each is skipped when null or its
        // text form is empty.
        AppInfo appInfo = appProvider.get();
        appendParam(builder, PARAM_AD_UNIT, appInfo.adUnit);
        appendParam(builder, PARAM_CONTENT_ID, appInfo.contentId);
        appendParam(builder, PARAM_APP_ID, appInfo.appId);
        appendParam(builder, PARAM_BUNDLE, appInfo.bundle);
        appendParam(builder, PARAM_STORE_FLAG, appInfo.storeFlag);
        appendParam(builder, PARAM_PAGE_FLAG, appInfo.pageFlag);
        appendParam(builder, PARAM_PLACEMENT_CATEGORY, appInfo.placementCategory);
        appendParam(builder, PARAM_CONSENT_FLAG, appInfo.consentFlag);
    }

    private void appendLocation(Uri.Builder builder, TappxVastGeneratorRequest request) {
        LocationInfo location = locationProvider.getLocationInfo();
        LocationInfo.Coordinates coords = location.coordinates;
        // Latitude and longitude are attempted only together, and only when the location snapshot
        // carries coordinates.
        if (coords != null) {
            appendParam(builder, PARAM_LATITUDE, coords.latitude);
            appendParam(builder, PARAM_LONGITUDE, location.coordinates.longitude);
        }
    }

    private void appendExtras(Uri.Builder builder, TappxVastGeneratorRequest request) {
    }

    private long nextRequestId() {
        // Post-increment returns the current value and then advances the shared counter.
        return requestCounter++;
    }

    /**
     * Values of any type are turned into text with String.valueOf. A null value or an empty result
     * is skipped, so a parameter is either absent or non-empty. Uri.Builder percent-encodes both
     * key and value when appending.
     */
    private void appendParam(Uri.Builder builder, String key, Object value) {
        if (value == null) {
            return;
        }
        String stringValue = String.valueOf(value);
        if (stringValue.isEmpty()) {
            return;
        }
        builder.appendQueryParameter(key, stringValue);
    }

    /**
     * Booleans map to "1" or "0", so flag parameters are never dropped by appendParam.
     */
    private String toFlag(boolean value) {
        return value ? "1" : "0";
    }
}
