/*
 * Builds and caches per-network, per-format ad configuration objects, and decides whether a
 * network's installed adapter version is supported, all from settings read out of AHConfig. The
 * single instance comes from getInstance, and its constructor loads state in a fixed order:
 * native-support and enable maps, adapter details, the version manager, the native flag, the
 * processor, then the SPL matcher. getAdapterObject and getAdWrapper serve from two-level maps
 * (network, then format) and build entries on a miss through createAdapterObject or
 * createAdWrapper. reset clears both caches and reloads the settings-derived state, so later
 * lookups rebuild from the current configuration.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterManager {

	public static AdapterManager instance;
	public static final Object lock = new Object();
	/**
	 * Used only by initAdapters, to turn each "adapters" array element into a
	 * RefAdapterConfigDetails.
	 */
	public final Gson gson = new GsonBuilder().create();

	/**
	 * Per-network on/off flags keyed by the network's lowercase name; isNetworkEnabled reads it,
	 * and a network with no key counts as enabled.
	 */
	public JSONObject adSupported;
	public SplMatcher spl;
	/**
	 * Outer key is the network and inner key the format; an inner map may be missing or null until
	 * createAdapterObject first stores into it.
	 */
	public final Map<AdSdk, Map<AdFormat, Object>> adObjectCache = new HashMap<>();
	public final Map<AdSdk, Map<AdFormat, JsonAdData>> adWrapperCache = new HashMap<>();
	/**
	 * Holds one details entry per ad format; initAdapters overwrites by format and never clears
	 * this map, so a format dropped from the settings keeps its earlier entry.
	 */
	public final Map<AdFormat, RefAdapterConfigDetails> adapterDetails = new HashMap<>();
	/**
	 * Maps a lowercase network name to an array of supported-version entries, each with optional
	 * "ad_ver" and "sdk_ver" strings.
	 */
	public JSONObject nativeAdSupport;
	public AdProcessor processor;
	/**
	 * Starts true and only updateNativeFlag changes it, so the first saveConfig call in the
	 * constructor always passes true.
	 */
	public boolean nativeSupportEmpty = true;

	/**
	 * The lock is taken only while instance is null; the second null check inside stops two racing
	 * first callers from each building a manager, and each construction reads the whole
	 * configuration.
	 */
	public static AdapterManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AdapterManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Hands the current native-support and enable maps to AdapterVersionManager, so it must run
	 * after initNativeSupport and initAdSupport have filled them.
	 */
	public final void saveConfig(boolean initNativeEmpty) {
		AdapterVersionManager.INSTANCE.init(nativeAdSupport, adSupported, initNativeEmpty);
	}

	@NonNull
	public String getAdapterVersion(AdSdk adSdk) {
		return AdapterVersionManager.INSTANCE.getVersion(adSdk);
	}

	/**
	 * A miss on the network first stores a null inner map, which createAdapterObject later
	 * replaces with a real map.
	 */
	public Object getAdapterObject(AdSdk adSdk, AdFormat adFormat) {
		if (!adObjectCache.containsKey(adSdk)) {
			adObjectCache.put(adSdk, null);
		}
		// A format already present is returned as is, even if its cached value is null, so a
		// stored null is never rebuilt until reset.
		if (adObjectCache.get(adSdk) != null && adObjectCache.get(adSdk).containsKey(adFormat)) {
			return adObjectCache.get(adSdk).get(adFormat);
		} else {
			return createAdapterObject(adSdk, adFormat);
		}
	}

	@Nullable
	public Pattern getSplPattern() {
		return spl.getPattern();
	}

	public void setMismatchListener(@NonNull AdapterMismatchListener mismatchListener) {
		AdapterVersionManager.INSTANCE.setMismatchListener(mismatchListener);
	}

	@Nullable
	public final JsonAdData createAdWrapper(AdSdk adSdk, AdFormat adFormat) {
		JsonAdData ad = null;
		switch (adFormat) {
			case BANNER:
				ad = new BannerAdConfig(getAdapterConfig(adSdk));
				break;
			case INTERSTITIAL:
				ad = new InterstitialJsonAd(getAdapterConfig(adSdk));
				break;
			case REWARDED:
			case REWARDED_INTERSTITIAL:
				ad = new RewardedJsonAd(getAdapterConfig(adSdk));
				break;
			case NATIVE:
				ad = new NativeJsonAdData(getAdapterConfig(adSdk));
				break;
		}
		// The inner map is created here on the first wrapper for a network, replacing the null
		// placeholder getAdWrapper may have stored.
		if (adWrapperCache.get(adSdk) == null) {
			adWrapperCache.put(adSdk, new HashMap<>());
		}
		adWrapperCache.get(adSdk).put(adFormat, ad);
		return ad;
	}

	/**
	 * Checks, in order, that the network is enabled, that it has a native-support list, and that
	 * some entry in that list accepts the installed adapter version; adFormat itself is used only
	 * in the log messages.
	 */
	public boolean isAdFormatSupported(AdSdk adSdk, AdFormat adFormat) {
		if (!isNetworkEnabled(adSdk)) {
			if (AdSdkManager.INSTANCE.isDebug()) {
				ErrorLogger.log("Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is disabled!");
			}
			return false;
		}

		// A network with no array under its lowercase name is rejected without the diagnostic log
		// below.
		JSONArray supportedData = nativeAdSupport.optJSONArray(adSdk.getLowerCaseName());

		if (supportedData == null) {
			return false;
		}

		String adVersion = getAdapterVersion(adSdk);

		for (int i = 0; i < supportedData.length(); i++) {
			JSONObject version = supportedData.optJSONObject(i);

			if (version == null) {
				continue;
			}

			// An absent ad_ver defaults to "99999", a ceiling that any realistic version stays under;
			// an absent sdk_ver defaults to "0", a floor that any version meets.
			String adVerSupported = version.optString("ad_ver", "99999");
			String sdkVerSupported = version.optString("sdk_ver", "0");

			// An entry matches when compareVersions is non-negative both for (ad_ver, installed
			// adapter version) and for ("2.19.3", sdk_ver); the first matching entry ends the
			// loop.
			if (AppUtils.INSTANCE.compareVersions(adVerSupported, adVersion) >= 0 && AppUtils.INSTANCE.compareVersions("2.19.3", sdkVerSupported) >= 0) {
				return true;
			}
		}

		// Reached only when no entry matched, so the diagnostic report goes out for versions that
		// were checked and refused, not for disabled or unlisted networks.
		AdContext errorContext = new AdContext("", adSdk);
		errorContext.setAdFormat(adFormat);

		DebugLog.log(
			ErrorType.AD_NETWORK_NOT_SUPPORTED,
			"Do not support Ad Network: " + adSdk.getDisplayName() +
				"\nWith Version: " + adVersion +
				"\nOn AH Version: 2.19.3" +
				"\nAd Format: " + adFormat +
				"\n Is Initialization Done: " + AdSdkManager.INSTANCE.getInitInProgress() +
				"\n Adapter Loaded? " + getInstance().hasAdapters(),
			errorContext
		);

		if (AdSdkManager.INSTANCE.isDebug()) {
			ErrorLogger.log("Version of Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is not supported!");
		}
		return false;
	}

	/**
	 * A null or empty adapter name, or a format with no loaded details, gives AdSdk.NONE;
	 * otherwise the format's details map the adapter name to a network.
	 */
	public AdSdk getAdSdkByAdapter(AdSdk adSdk, @Nullable String adapterName, @NonNull AdFormat adFormat) {
		if (TextUtils.isEmpty(adapterName)) return AdSdk.NONE;
		if (adapterDetails.containsKey(adFormat)) {
			RefAdapterConfigDetails details = adapterDetails.get(adFormat);
			AdSdk resultSdk = details.getAdSdkByAdapterName(adapterName);
			// AdMob and GAM share adapters, so the requesting SDK is kept
			if (adSdk == AdSdk.ADMOB && resultSdk == AdSdk.GAM) {
				return adSdk;
			}
			if (adSdk == AdSdk.GAM && resultSdk == AdSdk.ADMOB) {
				return adSdk;
			}
			return resultSdk;
		}
		return AdSdk.NONE;
	}

	public final JSONObject getAdapterConfig(AdSdk adSdk) {
		return AHConfig.INSTANCE.getSdkConfig().getMediationJson(adSdk);
	}

	/**
	 * Before initAdSupport runs, adSupported is null and every network counts as disabled;
	 * afterwards, a missing key falls back to true through optBoolean.
	 */
	public boolean isNetworkEnabled(AdSdk adSdk) {
		if (adSupported == null) return false;
		return adSupported.optBoolean(adSdk.getLowerCaseName(), true);
	}

	/**
	 * Passes 5 to the settings lookup as the fallback used when "dp_max_stats" cannot be read as
	 * an int.
	 */
	public int getMaxStats() {
		return AHConfig.INSTANCE.getSettings().getInt("dp_max_stats", 5);
	}

	/**
	 * Same lookup pattern as getAdapterObject, backed by adWrapperCache and createAdWrapper.
	 */
	public JsonAdData getAdWrapper(AdSdk adSdk, AdFormat adFormat) {
		if (!adWrapperCache.containsKey(adSdk)) {
			adWrapperCache.put(adSdk, null);
		}
		if (adWrapperCache.get(adSdk) != null && adWrapperCache.get(adSdk).containsKey(adFormat)) {
			return adWrapperCache.get(adSdk).get(adFormat);
		} else {
			return createAdWrapper(adSdk, adFormat);
		}
	}

	public long getCacheDuration() {
		// Converts days to milliseconds: 2 days gives 2 * 24 * 60 * 60 = 172800, then * 1000 =
		// 172800000 ms.
		return AHConfig.INSTANCE.getSdkLimits().getCacheDays() * 24 * 60 * 60 * 1000L;
	}

	public AdProcessor getProcessor() {
		return processor;
	}

	/**
	 * Adapter objects are built from getAdSdkJson, while the wrappers in createAdWrapper use
	 * getMediationJson.
	 */
	@Nullable
	public final Object createAdapterObject(AdSdk adSdk, AdFormat adFormat) {
		Object adapterObject = null;
		// A network/format pair with no case returns null before the caching step, so that pair is
		// not stored and each later call comes back here.
		switch (adSdk) {
			case BIGO_ADS:
				switch (adFormat) {
					case BANNER:
						adapterObject = new BannerAdapterParams(getAdapterConfigJson(AdSdk.BIGO_ADS));
						break;
					case INTERSTITIAL:
						adapterObject = new BigoInterstitialConfig(getAdapterConfigJson(AdSdk.BIGO_ADS));
						break;
					case REWARDED:
						adapterObject = new BigoRewardedConfig(getAdapterConfigJson(AdSdk.BIGO_ADS));
						break;
					case NATIVE:
						adapterObject = new LandingPageConfig(getAdapterConfigJson(AdSdk.BIGO_ADS));
						break;
					default:
						return null;
				}
				break;
			case MYTARGET:
				switch (adFormat) {
					case BANNER:
						adapterObject = new MyTargetBannerObject(getAdapterConfigJson(AdSdk.MYTARGET));
						break;
					case INTERSTITIAL:
						adapterObject = new MyTargetAdapterHandle(getAdapterConfigJson(AdSdk.MYTARGET));
						break;
					case REWARDED:
						adapterObject = new MyTargetRewardedConfig(getAdapterConfigJson(AdSdk.MYTARGET));
						break;
					case NATIVE:
						adapterObject = new MyTargetNativeConfig(getAdapterConfigJson(AdSdk.MYTARGET));
						break;
					default:
						return null;
				}
				break;
			case YANDEX:
				switch (adFormat) {
					case BANNER:
						adapterObject = new YandexBannerConfig(getAdapterConfigJson(AdSdk.YANDEX));
						break;
					case INTERSTITIAL:
						adapterObject = new InterstitialAdditionalData(getAdapterConfigJson(AdSdk.YANDEX));
						break;
					case REWARDED:
						adapterObject = new RewardedAdData(getAdapterConfigJson(AdSdk.YANDEX));
						break;
					default:
						return null;
				}
				break;
			case ADCOLONY:
				switch (adFormat) {
					case BANNER:
						adapterObject = new AdColonyBannerConfig(getAdapterConfigJson(AdSdk.ADCOLONY));
						break;
					case INTERSTITIAL:
						adapterObject = new AdColonyInterstitialConfig(getAdapterConfigJson(AdSdk.ADCOLONY));
						break;
					case REWARDED:
						adapterObject = new AdColonyRewardedConfig(getAdapterConfigJson(AdSdk.ADCOLONY));
						break;
					default:
						return null;
				}
				break;
			case ADMOB:
				switch (adFormat) {
					case BANNER:
						adapterObject = new AdConfigSource(getAdapterConfigJson(AdSdk.ADMOB));
						break;
					case INTERSTITIAL:
						adapterObject = new AdmobInterstitialConfig(getAdapterConfigJson(AdSdk.ADMOB));
						break;
					case REWARDED:
						adapterObject = new RewardedAdConfig(getAdapterConfigJson(AdSdk.ADMOB));
						break;
					case REWARDED_INTERSTITIAL:
						adapterObject = new RewardedInterstitialConfig(getAdapterConfigJson(AdSdk.ADMOB));
						break;
					case NATIVE:
						adapterObject = new AdmobNativeConfig(getAdapterConfigJson(AdSdk.ADMOB));
						break;
					default:
						return null;
				}
				break;
			case GAM:
				switch (adFormat) {
					case BANNER:
						adapterObject = new GamBannerConfig(getAdapterConfigJson(AdSdk.GAM));
						break;
					case INTERSTITIAL:
						adapterObject = new GamInterstitialConfig(getAdapterConfigJson(AdSdk.GAM));
						break;
					case REWARDED:
						adapterObject = new GamRewardedConfig(getAdapterConfigJson(AdSdk.GAM));
						break;
					case REWARDED_INTERSTITIAL:
						adapterObject = new GamRewardedInterstitialConfig(getAdapterConfigJson(AdSdk.GAM));
						break;
					case NATIVE:
						adapterObject = new GamNativeConfig(getAdapterConfigJson(AdSdk.GAM));
						break;
					default:
						return null;
				}
				break;
			case MINTEGRAL:
				switch (adFormat) {
					case BANNER:
						adapterObject = new MintegralBannerConfig(getAdapterConfigJson(AdSdk.MINTEGRAL));
						break;
					case INTERSTITIAL:
						adapterObject = new MintegralInterstitialConfig(getAdapterConfigJson(AdSdk.MINTEGRAL));
						break;
					case REWARDED:
						adapterObject = new MintegralRewardedConfig(getAdapterConfigJson(AdSdk.MINTEGRAL));
						break;
					case NATIVE:
						adapterObject = new MintegralNativeConfig(getAdapterConfigJson(AdSdk.MINTEGRAL));
						break;
					default:
						return null;
				}
				break;
			case FYBER:
				switch (adFormat) {
					case BANNER:
						adapterObject = new FyberBannerConfig(getAdapterConfigJson(AdSdk.FYBER));
						break;
					case INTERSTITIAL:
						adapterObject = new FyberAdHolder(getAdapterConfigJson(AdSdk.FYBER));
						break;
					case REWARDED:
						adapterObject = new FyberRewardedConfig(getAdapterConfigJson(AdSdk.FYBER));
						break;
					default:
						return null;
				}
				break;
			case AMAZON:
				switch (adFormat) {
					case BANNER:
						adapterObject = new AmazonBannerConfig(getAdapterConfigJson(AdSdk.AMAZON));
						break;
					default:
						return null;
				}
				break;
			case VUNGLE:
				switch (adFormat) {
					case BANNER:
						adapterObject = new VungleBannerConfig(getAdapterConfigJson(AdSdk.VUNGLE));
						break;
					case INTERSTITIAL:
						adapterObject = new VungleInterstitialConfig(getAdapterConfigJson(AdSdk.VUNGLE));
						break;
					case REWARDED:
						adapterObject = new VungleRewardedConfig(getAdapterConfigJson(AdSdk.VUNGLE));
						break;
					case NATIVE:
						adapterObject = new NativeJsonAd(getAdapterConfigJson(AdSdk.VUNGLE));
						break;
					default:
						return null;
				}
				break;
			case CHARTBOOST:
				switch (adFormat) {
					case BANNER:
						adapterObject = new ChartboostBannerConfig(getAdapterConfigJson(AdSdk.CHARTBOOST));
						break;
					case INTERSTITIAL:
						adapterObject = new ChartboostInterstitialConfig(getAdapterConfigJson(AdSdk.CHARTBOOST));
						break;
					case REWARDED:
						adapterObject = new ChartboostRewardedConfig(getAdapterConfigJson(AdSdk.CHARTBOOST));
						break;
					default:
						return null;
				}
				break;
			case INMOBI:
				switch (adFormat) {
					case BANNER:
						adapterObject = new BannerConfig(getAdapterConfigJson(AdSdk.INMOBI));
						break;
					case INTERSTITIAL:
						adapterObject = new InterstitialAdData(getAdapterConfigJson(AdSdk.INMOBI));
						break;
					case REWARDED:
						adapterObject = new InMobiRewardedConfig(getAdapterConfigJson(AdSdk.INMOBI));
						break;
					case NATIVE:
						adapterObject = new InMobiNativeSource(getAdapterConfigJson(AdSdk.INMOBI));
						break;
					default:
						return null;
				}
				break;
			case IRONSOURCE:
				switch (adFormat) {
					case BANNER:
						adapterObject = new IronSourceBannerConfig(getAdapterConfigJson(AdSdk.IRONSOURCE));
						break;
					case INTERSTITIAL:
						adapterObject = new IronSourceInterstitialConfig(getAdapterConfigJson(AdSdk.IRONSOURCE));
						break;
					case REWARDED:
						adapterObject = new IronSourceConfig(getAdapterConfigJson(AdSdk.IRONSOURCE));
						break;
					default:
						return null;
				}
				break;
			// APPLOVIN and MAX share one branch, and both read the APPLOVIN configuration.
			case APPLOVIN:
			case MAX:
				switch (adFormat) {
					case BANNER:
						adapterObject = new AppLovinBannerConfig(getAdapterConfigJson(AdSdk.APPLOVIN));
						break;
					case INTERSTITIAL:
						adapterObject = new InterstitialConfig(getAdapterConfigJson(AdSdk.APPLOVIN));
						break;
					case REWARDED:
						adapterObject = new RewardedAdapter(getAdapterConfigJson(AdSdk.APPLOVIN));
						break;
					case NATIVE:
						adapterObject = new AppLovinNativeConfig(getAdapterConfigJson(AdSdk.APPLOVIN));
						break;
					default:
						return null;
				}
				break;
			case UNITY:
				switch (adFormat) {
					case BANNER:
						adapterObject = new AdNetworkConfig(getAdapterConfigJson(AdSdk.UNITY));
						break;
					case INTERSTITIAL:
						adapterObject = new UnityInterstitialConfig(getAdapterConfigJson(AdSdk.UNITY));
						break;
					case REWARDED:
						adapterObject = new UnityRewardedConfig(getAdapterConfigJson(AdSdk.UNITY));
						break;
					default:
						return null;
				}
				break;
			case FACEBOOK:
				switch (adFormat) {
					case BANNER:
						adapterObject = new AdNetworksConfig(getAdapterConfigJson(AdSdk.FACEBOOK));
						break;
					case INTERSTITIAL:
						adapterObject = new FacebookInterstitialConfig(getAdapterConfigJson(AdSdk.FACEBOOK));
						break;
					case REWARDED:
						adapterObject = new RewardedNetworkConfig(getAdapterConfigJson(AdSdk.FACEBOOK));
						break;
					case NATIVE:
						adapterObject = new NativeAdConfig(getAdapterConfigJson(AdSdk.FACEBOOK));
						break;
					default:
						return null;
				}
				break;
			case MESON:
				switch (adFormat) {
					case BANNER:
						adapterObject = new MesonBannerConfig(getAdapterConfigJson(AdSdk.MESON));
						break;
					case INTERSTITIAL:
						adapterObject = new MesonInterstitialConfig(getAdapterConfigJson(AdSdk.MESON));
						break;
					case REWARDED:
						adapterObject = new MesonRewardedConfig(getAdapterConfigJson(AdSdk.MESON));
						break;
					// For MESON, NATIVE leaves adapterObject null and still reaches the caching
					// step, so later lookups return the cached null.
					case NATIVE:
						break;
					default:
						return null;
				}
				break;
			case PANGLE:
				switch (adFormat) {
					case BANNER:
						adapterObject = new PangleBannerConfig(getAdapterConfigJson(AdSdk.PANGLE));
						break;
					case INTERSTITIAL:
						adapterObject = new InterstitialUrlsConfig(getAdapterConfigJson(AdSdk.PANGLE));
						break;
					case REWARDED:
						adapterObject = new PangleRewardedConfig(getAdapterConfigJson(AdSdk.PANGLE));
						break;
					case NATIVE:
						adapterObject = new PangleNativeConfig(getAdapterConfigJson(AdSdk.PANGLE));
						break;
					default:
						return null;
				}
				break;
			case PREBID:
				switch (adFormat) {
					case BANNER:
						adapterObject = new PrebidBannerConfig(getAdapterConfigJson(AdSdk.PREBID));
						break;
					case INTERSTITIAL:
						adapterObject = new InterstitialAdConfig(getAdapterConfigJson(AdSdk.PREBID));
						break;
					case REWARDED:
						adapterObject = new PrebidRewardedConfig(getAdapterConfigJson(AdSdk.PREBID));
						break;
					case NATIVE:
						adapterObject = new PrebidNativeConfig(getAdapterConfigJson(AdSdk.PREBID));
						break;
					default:
						return null;
				}
				break;
			// BID_MACHINE objects also receive the lowercase format name, for example "banner" for
			// BANNER.
			case BID_MACHINE:
				switch (adFormat) {
					case BANNER:
						adapterObject = new JsonConfigParser(getAdapterConfigJson(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
						break;
					case INTERSTITIAL:
						adapterObject = new PlayerPollerConfig(getAdapterConfigJson(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
						break;
					case REWARDED:
						adapterObject = new PlayerPollerConfig(getAdapterConfigJson(AdSdk.BID_MACHINE), AdFormat.REWARDED.name().toLowerCase());
						break;
					case NATIVE:
						adapterObject = new JsonConfigParser(getAdapterConfigJson(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
						break;
					default:
						return null;
				}
				break;
			case MOLOCO:
				switch (adFormat) {
					case REWARDED:
						adapterObject = new MolocoRewardedConfig(getAdapterConfigJson(AdSdk.MOLOCO));

						break;
					default:
						return null;
				}
				break;
			default:
				return null;
		}
		// Only pairs matched by a case get here; the inner map is created on first use.
		if (adObjectCache.get(adSdk) == null) {
			adObjectCache.put(adSdk, new HashMap<>());
		}
		adObjectCache.get(adSdk).put(adFormat, adapterObject);
		return adapterObject;
	}

	public final JSONObject getAdapterConfigJson(AdSdk adSdk) {
		return AHConfig.INSTANCE.getSdkConfig().getAdSdkJson(adSdk);
	}

	/**
	 * The first three steps fill adSupported, nativeAdSupport and adapterDetails before saveConfig
	 * reads them; updateNativeFlag comes after saveConfig, so the constructor passes the initial
	 * true.
	 */
	public AdapterManager() {
		initNativeSupport();
		initAdSupport();
		initAdapters();
		saveConfig(nativeSupportEmpty);
		updateNativeFlag();
		initProcessor();
		initSpl();
	}

	/**
	 * Reuses an existing processor and calls initialize on it again, which lets reset refresh it
	 * in place.
	 */
	public final void initProcessor() {
		if (processor == null) {
			processor = new AdProcessor();
		}
		processor.initialize();
	}

	public final void initAdSupport() {
		try {
			// A missing or malformed "ad_supported" leaves an empty object, under which every
			// network counts as enabled.
			adSupported = AHConfig.INSTANCE.getSettings().getJSONObject("ad_supported");
		} catch (Exception e) {
			adSupported = new JSONObject();
			ErrorLogger.log(e);
		}
	}

	/**
	 * A JSONException stops the loop but keeps the entries already parsed; a later element for a
	 * format replaces an earlier one.
	 */
	public final void initAdapters() {
		try {
			JSONArray array = AHConfig.INSTANCE.getSettings().getJSONArray("adapters");
			for (int i = 0; i < array.length(); i++) {
				String jsonString = array.get(i).toString();
				RefAdapterConfigDetails details = gson.fromJson(jsonString, RefAdapterConfigDetails.class);
				adapterDetails.put(details.getAdFormat(), details);
			}
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
	}

	public final void initNativeSupport() {
		try {
			// A missing "native_ad_support" leaves an empty object, so isAdFormatSupported rejects
			// every network.
			nativeAdSupport = AHConfig.INSTANCE.getSettings().getJSONObject("native_ad_support");
		} catch (Exception e) {
			nativeAdSupport = new JSONObject();
			ErrorLogger.log(e);
		}
	}

	/**
	 * Reuses the existing matcher and feeds it the current "spl" array, which is how reset
	 * refreshes it.
	 */
	public final void initSpl() {
		if (spl == null) {
			spl = new SplMatcher();
		}
		spl.update(AHConfig.INSTANCE.getSettings().getJSONArray("spl"));
	}

	public boolean hasAdapters() {
		return adapterDetails.size() > 0;
	}

	/**
	 * Clearing both caches first makes the next getAdapterObject or getAdWrapper build from the
	 * reloaded settings. updateNativeFlag is not called here, so saveConfig gets the flag computed
	 * from the previous native-support map.
	 */
	public void reset() {
		adObjectCache.clear();
		adWrapperCache.clear();
		initNativeSupport();
		initAdSupport();
		initAdapters();
		saveConfig(nativeSupportEmpty);
		initProcessor();
		initSpl();
	}

	public long getRefreshInterval() {
		// Converts hours to milliseconds: 6 hours gives 6 * 60 * 60 = 21600, then * 1000 =
		// 21600000 ms.
		return AHConfig.INSTANCE.getSdkLimits().getRefreshHours() * 60 * 60 * 1000L;
	}

	public final void updateNativeFlag() {
		// True when the map is null or has no keys.
		nativeSupportEmpty = nativeAdSupport == null || nativeAdSupport.length() < 1;
	}

}
