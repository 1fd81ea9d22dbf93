/*
 * Hooks into a GAM rewarded ad's load and full-screen callbacks to identify the mediated network
 * and attach a matching verification adapter. adLoadCallback, returned as the ad object, receives
 * the loaded RewardedAd. setAdObject stores it on the AHGamRewardedAd in contextRef, takes the
 * first adapter response without an error, and builds the network adapter on a background queue.
 * onRewardedAdLoaded then forwards the load to the app on the main thread, records the app's
 * full-screen callback and installs fullScreenListener, which informs the adapter and relays each
 * event to that callback. releaseResources puts the app's callback back.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import kotlin.Unit;

public class GamRewardedAdapter2 extends BaseAdAdapter<AHGamRewardedAd> {

	/**
	 * Reloaded by the constructor and by pauseAd, and passed to the reward interceptor created on
	 * show.
	 */
	public GamRewardedConfig gamAdapter;

	/**
	 * The app's own load listener, taken from the mediation params; null is tolerated everywhere
	 * it is called.
	 */
	public RewardedAdLoadCallback externalLoadCallback;

	public RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
		@Override
		public void onAdLoaded(@NonNull RewardedAd ad) {
			super.onAdLoaded(ad);
			// State is reset before the new ad is processed, so data from a previous load does not
			// carry over.
			resetState();
			setAdObject(ad);

		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			super.onAdFailedToLoad(loadAdError);
			if (externalLoadCallback != null) {
				externalLoadCallback.onAdFailedToLoad(loadAdError);
			}
		}
	};

	public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
		@Override
		public void onAdClicked() {
			super.onAdClicked();
			if (adapter != null) {
				adapter.onAdClicked();
			}

			if (fullScreenCallback != null) {
				fullScreenCallback.onAdClicked();
			}
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			super.onAdDismissedFullScreenContent();
			if (adapter != null) {
				adapter.onAdClosed();
			}

			// The app's dismissal callback is not called here; cleanup runs only after
			// awaitPendingEvents completes, and cleanup notifies the app on the main thread.
			blockReasonHandler.awaitPendingEvents(new AdEventType[0], () ->
					cleanup()
			);

		}

		private void notifyDismissed() {
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdDismissedFullScreenContent();
			}
		}

		private Unit cleanup() {
			resetState();
			ClassChecker.runOnMainThread(this::notifyDismissed);
			// The listener is detached and the ad cleared from the wrapper so the dismissed ad
			// does not keep receiving events.
			if (contextRef.get() != null && contextRef.get().getGamRewardedAd() != null) {
				contextRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
			}
			if (contextRef.get() != null) {
				contextRef.get().setRewardedAd(null);
			}
			return Unit.INSTANCE;
		}

		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
			super.onAdFailedToShowFullScreenContent(adError);
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
			}
			if (contextRef.get() != null && contextRef.get().getGamRewardedAd() != null) {
				contextRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
			}
			if (contextRef.get() != null) {
				contextRef.get().setRewardedAd(null);
			}

		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdImpression();
			}
		}

		@Override
		public void onAdShowedFullScreenContent() {
			super.onAdShowedFullScreenContent();
			// The events bridge is marked released before the adapter receives the ad object.
			eventsBridge.markReleased();
			if (adapter != null) {
				if (contextRef.get() != null) {
					// The reward interceptor is created just before the adapter gets the ad, using
					// the current GAM ad together with the adapter's event bus and scope.
					initAdController();
					adapter.setAdObject(contextRef.get().getGamRewardedAd());
				}
			}
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdShowedFullScreenContent();
			}
		}

		public final void initAdController() {
			rewardMediator = GoogleRewardInterceptor.Factory.create(new MediationRewardInterceptorParams<>(
							new WeakReference<>(contextRef.get().getGamRewardedAd()),
							adapter.getEventContext().getEventBus(),
							adapter.getEventContext().getScope(),
							gamAdapter,
							null
					)
			);
		}
	};

	public FullScreenContentCallback fullScreenCallback;

	public GamRewardedAdapter2(@NonNull MediationParams mediationParams) {
		super(mediationParams);
		initAdapterConfig();
		externalLoadCallback = (RewardedAdLoadCallback) mediationParams.getAdListener();
		initAndLoad();
	}

	private void onRewardedAdLoaded(RewardedAd rewardedAd) {
		if (externalLoadCallback != null) {
			externalLoadCallback.onAdLoaded(rewardedAd);
		}
		// Read after the app's onAdLoaded has run, so a callback the app sets there is captured
		// before loadAd replaces it with fullScreenListener.
		fullScreenCallback = rewardedAd.getFullScreenContentCallback();
		loadAd();
	}

	@Override
	public void initAd() {

	}

	@Override
	public @Nullable Object getAdObject() {
		return adLoadCallback;
	}

	@Override
	public void loadAd() {
		if (contextRef.get() != null && contextRef.get().getGamRewardedAd() != null) {
			// fullScreenListener is installed only when a network adapter exists; otherwise the
			// app's callback stays in place.
			if (adapter != null) {
				contextRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
			}
		}
	}

	@Override
	public void pauseAd() {
		super.pauseAd();
		initAdapterConfig();
	}

	public @NonNull MediatorExtraData createExtraData(AHGamRewardedAd ahGamRewardedAd, String network, Object adObject) {
		RewardedAd gamRewardedAd = ahGamRewardedAd.getGamRewardedAd();
		if (gamRewardedAd != null) {
			// adUnitId is updated only when the wrapper holds an ad; otherwise the previous value
			// is passed on.
			adUnitId = gamRewardedAd.getAdUnitId();
		}
		return new MediatorExtraData(AdSdk.GAM, gamRewardedAd, AdFormat.REWARDED, adUnitId);
	}

	public final void initAdapterConfig() {
		gamAdapter = (GamRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.GAM, AdFormat.REWARDED);
	}


	@Override
	public @Nullable Object getAdView() {
		return getAdObject();
	}

	@Override
	public void releaseResources() {
		if (contextRef.get() != null && contextRef.get().getGamRewardedAd() != null) {
			if (adapter != null) {
				// The app's original callback is restored only if fullScreenListener could have
				// been installed, and only then are the local callbacks dropped.
				contextRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenCallback);
			}
		}
		fullScreenCallback = null;
		adLoadCallback = null;
		fullScreenListener = null;
		super.releaseResources();
		externalLoadCallback = null;
	}

	public void setAdObject(@Nullable Object ad) {
		// Flags are initialised even when the ad is null.
		eventsBridge.initFlags();

		if (ad == null) {
			return;
		}
		final RewardedAd adObject = (RewardedAd) ad;
		// Without the AHGamRewardedAd wrapper, the load goes straight to the app on the main
		// thread and no adapter is built.
		if (contextRef.get() == null) {
			ClassChecker.runOnMainThread(() -> notifyLoaded(adObject));
			return;
		}
		contextRef.get().setRewardedAd(adObject);
		contextRef.get().setRewardedAd(adObject);
		String adapterName = null;
		try {
			for (AdapterResponseInfo response : adObject.getResponseInfo().getAdapterResponses()) {
				// The first adapter response with no error and a non-empty class name gives the
				// serving network. For example, if the first entry failed and the second
				// succeeded, the second entry's class name is used. With no match, GAM's own name
				// is passed.
				if (response.getAdError() == null && !TextUtils.isEmpty(response.getAdapterClassName())) {
					adapterName = response.getAdapterClassName();
					break;
				}
			}
		} catch (Exception exception) {
			ErrorLogger.log(exception);
		}

		final String adapterNameToPass = adapterName == null ? AdSdk.GAM.getName() : adapterName;

		// The adapter is built off the main thread, and the result callback then hands control
		// back to the main thread.
		AdTaskQueue.getInstance().submit(new BackgroundTask<>(() -> loadAdapter(adObject, adapterNameToPass)), result -> onAdLoadedDeferred(adObject, result));
	}

	private void notifyLoaded(RewardedAd adObject) {
		if (externalLoadCallback != null) {
			externalLoadCallback.onAdLoaded(adObject);
		}
	}

	private void loadAdapter(RewardedAd adObject, String adapterNameToPass) {
		if (contextRef != null && contextRef.get() != null) {
			MediatorExtraData mediatorExtraData = createExtraData(contextRef.get(), null, null);


			MediationResponseUtils.setMediationCredentials(adObject.getResponseInfo(), mediatorExtraData);

			MediationResponseUtils.parseBiddingWinner(adObject, mediatorExtraData, adapterNameToPass);
			adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(
					createAdSession(contextRef.get().getGamRewardedAd(), mediatorExtraData, adapterNameToPass)
			);
			// When handleNoAdNetwork returns true, adapter is not reassigned, yet
			// onAdLoadedDeferred still forwards the load to the app.
			if (handleNoAdNetwork(adRequest, AdFormat.REWARDED)) return;
			adapter = adRequest.getMediatedAd();

			if (adapter != null) {
				adapter.onAdLoaded(adRequest.getWeakRef().get());
			}
		}
	}

	private void onAdLoadedDeferred(RewardedAd adObject, Object result) {
		// The background result is ignored; only the ad object is needed here.
		ClassChecker.runOnMainThread(() -> onRewardedAdLoaded(adObject));
	}


}
