/*
 * Adapts an InMobi interstitial for verification by combining the mediator's MediatorExtraData
 * with an InMobiNativeLoader. The MediatorExtraData supplies the ad unit, URL, network, container
 * and preferred title. The loader supplies creative and network ids, a fallback title and the data
 * returned by getState. onAdLoaded points the loader at the loaded ad, and releaseResources
 * releases both.
 */
package p.haeg.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiInterstitialAdapter extends BaseAdWrapper {

	public final InMobiNativeLoader interstitialAdapter;
	public final MediatorExtraData adWrapper;

	@Nullable
	@Override
	public AdDataHolder getState() {
		return interstitialAdapter;
	}

	public InMobiInterstitialAdapter(
			Object ad,
			MediatorExtraData adWrapper,
			InterstitialAdData interstitialAdData
	) {
		setAdObjectRef(new WeakReference<>(ad));
		this.adWrapper = adWrapper;
		interstitialAdapter = new InMobiNativeLoader(interstitialAdData, adWrapper.getMediatorSdk(), AdFormat.INTERSTITIAL, AdCidType.INMOBI_INTERSTITIAL_JSON);
	}

	@Override
	public void onStart() {

	}

	@Nullable
	@Override
	public ViewGroup getAdContainer() {
		// Only a ViewGroup ad view serves as the container; any other view type yields null.
		if (adWrapper.getAdView() instanceof ViewGroup) {
			return (ViewGroup) adWrapper.getAdView();
		}
		return null;
	}

	@Override
	public void onAdLoaded(@Nullable Object ad) {
		interstitialAdapter.setAdObjectRef(new WeakReference<>(ad));
	}

	@Nullable
	@Override
	public String getAdTitle(@Nullable Object ad) {
		// The mediator's title wins when it is non-empty; otherwise the loader's title is
		// returned.
		if (!TextUtils.isEmpty(adWrapper.getTitle(getAdNetwork(), getAdSdk())))
			return adWrapper.getTitle(getAdNetwork(), getAdSdk());
		return interstitialAdapter.getTitle();
	}

	@NonNull
	@Override
	public AdFormatConfig getAdFormatConfig() {
		return adWrapper.getAdFormatConfig(AdFormat.INTERSTITIAL);
	}

	@NonNull
	@Override
	public AdSdk getAdSdk() {
		// The SDK is fixed to InMobi, while getAdNetwork reports the mediator SDK.
		return AdSdk.INMOBI;
	}

	@NonNull
	@Override
	public AdSdk getAdNetwork() {
		return adWrapper.getMediatorSdk();
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return adWrapper.getAdUnitId();
	}

	@Nullable
	@Override
	public String getAdUrl() {
		return adWrapper.getAdUrl();
	}

	@Nullable
	@Override
	public String getNetworkId() {
		return interstitialAdapter.getNetworkId();
	}

	@Nullable
	@Override
	public String getCreativeId() {
		return interstitialAdapter.getCreativeId();
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
		interstitialAdapter.release();
		adWrapper.release();
	}
}
