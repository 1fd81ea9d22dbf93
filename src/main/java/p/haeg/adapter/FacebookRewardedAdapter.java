/*
 * Tracks rewarded video ads from the Audience Network library. The constructor builds a feature
 * chain for the rewarded format with a JSON audio-track player, then fetches the shared rewarded
 * config and binds the ad view. findAd returns the ad as is when it is already a RewardedVideoAd;
 * otherwise it searches the given object, passing a value taken from the generic config for the
 * mediation SDK. extractJson returns the JSON that the player wrapper created by attachListener
 * holds. setAdObject posts each displayed ad on the event bus as player data.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookRewardedAdapter extends AdNetworkAdapter {

    /**
     * Set by initProvider with a cast, so a registry entry of another type throws
     * ClassCastException.
     */
    public RewardedNetworkConfig provider;
    /**
     * Both Audience Network classes must be present. Otherwise findAd returns null.
     */
    public static final List<String> requiredClasses = new ArrayList<>();
    static {
        requiredClasses.add("com.facebook.ads.RewardedVideoAd");
        requiredClasses.add("com.facebook.ads.AudienceNetworkActivity");
    }

    @Override
    public void attachListener(Object dataHolder, @NonNull MediatorExtraData adInfo){
        // Replaces the wrapper that findAd and extractJson read through adapter.
        this.adapter = new FacebookPlayerWrapper(dataHolder, adInfo);
    }

    @Nullable
    @Override
    public Object findAd(@Nullable Object adObject, @Nullable String adUnitId) {
        // Checked first, so RewardedVideoAd is never touched when the library is absent.
        if(!hasRequiredClasses(requiredClasses)) return null;

        if(adObject instanceof RewardedVideoAd) {
            return adObject;
        } else {
            // Reads both provider and adapter, so both must be set before findAd runs.
            return AdObjectFactory.findObject(
                    AdCidType.FACEBOOK_REWARDED_VIDEO_OBJECT,
                    RewardedVideoAd.class,
                    adObject,
                    provider.getGenericConfig().getActualMd(adapter.getMediationSdk(), AdFormat.REWARDED)
            );
        }
    }

    @Override
    @Nullable
    public JSONObject extractJson(@NonNull Object adObject) {
        // A null wrapper or null data gives null; non-null data is cast to JSONObject, which
        // matches the JSON data type given to the player config and throws ClassCastException for
        // any other type.
        AdDataHolder playerData = adapter.getAdInfo();
        if(playerData == null){
            return null;
        }else if(playerData.getData() != null){
            return (JSONObject) playerData.getData();
        }else {
            return null;
        }
    }

    @Override
    public void setAdObject(@Nullable Object adView) {
        super.setAdObject(adView);
        // The displayed ad is handed on as the player's data.
        getEventBus().post(
                AdEventType.ON_AD_PLAYER_DATA_READY,
                adView
        );
    }

    public FacebookRewardedAdapter(@NonNull AdNetworkParams adInfo) {
        // The player is named after this class with an "_AudioTrack" suffix, and it gets the
        // default and main coroutine dispatchers.
        super(adInfo,
                new AdFeatureChain(
                        new FeaturesParams(
                                adInfo.getEventBus(),
                                adInfo.getScope(),
                                AdSdk.FACEBOOK,
                                requiredClasses,
                                AdFormat.REWARDED,
                                adInfo.getMediatorExtraData().getMediatorSdk(),
                                adInfo.getMediatorExtraData().getAdUnitId(),
                                new AudioTrackPlayer(new PlayerConfig(
                                        AdSdk.FACEBOOK,
                                        AdFormat.REWARDED,
                                        AdDataType.JSON,
                                        adInfo.getScope(),
                                        AdCidType.UNCACHEABLE,
                                        Dispatchers.getDefault(),
                                        Dispatchers.getMain(),
                                        FacebookRewardedAdapter.class.getSimpleName() + "_AudioTrack",
                                        PlayerConfigOwner.AD,
                                        null
                                ))
                        )
                )
        );

        // provider must be set before bindAd, because findAd reads its generic config.
        this.initProvider();
        this.bindAd(adInfo.getAdView(), adInfo.getMediatorExtraData(), null);
    }

    @Override
    @Nullable
    public Object prepareAd(@Nullable Object adView) {
        // This always returns null. The ad object comes from findAd instead.
        return null;
    }

    public final void initProvider(){
        // Queries the registry each time it is called, so a new call picks up the entry registered
        // at that moment.
        this.provider = (RewardedNetworkConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }
}
