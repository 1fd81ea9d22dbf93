/*
 * Keeps the ad object weakly and caches what it finds: the ad spot in adContent, the markup in
 * adMarkup and the unit holding it, as text, in unitJson. Every lookup uses the md from getMd,
 * read from the config's ad-object settings for this mediator and format. getCreativeId works on
 * the cached markup, so it returns "" until loadData has stored markup. clearData drops all three
 * caches, and release also drops the ad object.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the parts of one Fyber fullscreen ad (rewarded or interstitial) in the mediator's ad
 * object by reflection, under the format's reflection ids: its fullscreen unit controller, its ad
 * spot (the ad's content) and the VAST or HTML markup it shows.
 */
public class FyberRewardedHelper extends AdExtractor<Object> {

    public final AdConfig config;
    public final AdSdk mediationSdk;
    public final AdFormat adFormat;
    public final String placementId;
    public final FyberReflectionIds reflectionIds;
    /**
     * Starts empty, so lookups find nothing until setAdViewRef is called.
     */
    public WeakReference<Object> adViewRef = new WeakReference<>(null);
    public Object adContent;
    public String adMarkup;
    public String unitJson;

    public FyberRewardedHelper(AdConfig config, AdSdk mediationSdk, AdFormat adFormat, String placementId, FyberReflectionIds reflectionIds) {
        this.config = config;
        this.mediationSdk = mediationSdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.reflectionIds = reflectionIds;
    }

    public void setAdViewRef(WeakReference<Object> adViewRef) {
        this.adViewRef = adViewRef;
    }

    private int getMd() {
        return config.getAdObjConfig().getActualMd(mediationSdk, adFormat);
    }

    /** Whether the ad object holds Fyber's fullscreen unit controller (never without the SDK). */
    public boolean hasFullscreenController() {
        // The class is checked by name first, because the class literal on the next line needs the
        // Fyber SDK on the classpath.
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController")) return false;
        return AdObjectFactory.findObject(reflectionIds.getInneractiveFullscreenUnitController(), InneractiveFullscreenUnitController.class, adViewRef.get(), getMd()) != null;
    }

    /** The ad spot found in the ad object, else the ad object itself; null once it is gone. */
    @Nullable
    public Object getAdContent() {
        // A found ad spot is cached. When nothing is found, the search runs again on the next
        // call.
        if (adContent == null && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpot")) {
            adContent = AdObjectFactory.findObject(reflectionIds.getInneractiveAdSpotManager(), InneractiveAdSpot.class, adViewRef.get(), getMd());
        }
        return adContent != null ? adContent : adViewRef.get();
    }

    @Override
    public Object getData() {
        return adMarkup;
    }

    /**
     * Reads the markup (VAST or HTML) once, stored under the configured data key, and the unit it
     * was stored in, as text.
     */
    @Override
    public void loadData(@NonNull WeakReference<Object> contextRef) {
        if (adMarkup != null || contextRef.get() == null) return;
        TagResult<String> tag = TagResolver.resolve(reflectionIds.getVastTag(), contextRef.get(), config.getDataConfig().getKey(), getMd());
        Object markup = tag != null ? tag.getValue() : null;
        // A missing or non-string value leaves adMarkup and unitJson unset, so a later call tries
        // again.
        if (!(markup instanceof String)) return;
        adMarkup = (String) markup;
        // tag is non-null here, because a String value could only come from it.
        unitJson = tag.getRawValue() != null ? tag.getRawValue().toString() : null;
    }

    /** Reads from the given view, else from the ad object the helper was made for. */
    public void updateFromView(@NonNull WeakReference<Object> viewRef) {
        loadData(viewRef);
        // Once the first call has stored markup, this call returns at once.
        loadData(adViewRef);
    }

    public void startLoad() {
        loadData(adViewRef);
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    /** The bid's id: the placement the ad was served for. */
    public String getBidId() {
        return placementId;
    }

    @NonNull
    @Override
    public String getCreativeId() {
        // The creative id is the first group of the configured regex in the markup.
        String reg = config.getDataConfig().getReg();
        // A null markup or an empty regex gives "". An invalid regex throws PatternSyntaxException
        // on the next line.
        if (adMarkup == null || reg.isEmpty()) return "";
        Matcher matcher = Pattern.compile(reg).matcher(adMarkup);
        // With reg "crid=(\d+)" and markup containing "crid=42", the result is "42". A regex with
        // no group, or a first group that did not match, gives "".
        return matcher.find() && matcher.groupCount() > 0 && matcher.group(1) != null ? matcher.group(1) : "";
    }

    public String getUnitJson() {
        return unitJson;
    }

    @Override
    public void clearData() {
        adMarkup = null;
        unitJson = null;
        adContent = null;
    }

    @Override
    public void release() {
        clearData();
        // After this, getAdContent returns null and lookups find nothing until setAdViewRef sets a
        // new object.
        adViewRef.clear();
    }
}
