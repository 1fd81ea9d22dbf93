/*
 * Feeds one ad into the verification pipeline. onAdResponse copies the controller's identifiers
 * into the shared AdContext and, unless the ad unit is excluded, sends a params request and
 * possibly a sample request. While shouldDefer is true, both requests go into requestQueue
 * instead. An ON_USER_CONSUMED event that carries a WebView reference leads, through two
 * main-thread hops, to attachClient wrapping that WebView's client. releaseResources drops the
 * controller, after which binding is skipped and isBlocked returns false.
 */
package p.haeg.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

public class AdPresenter<T> extends BaseAdPresenter {

    public AdController adController;

    @Override
    public void initialize(@NonNull String adAdapterName, @NonNull AdWrapper2 adWrapper, @Nullable AdHtmlType adType, AdDataListener listener) {
        this.setAdWrapper(adWrapper);
        this.adContext.setAdSdk(adWrapper.getSdk());

        this.adTypeKey = adType;
        this.listener = listener;
        // The event payload is cast unchecked to a WebView reference; any other payload becomes
        // null, which attachWebView ignores.
        this.userConsumedEvent = new EventData<>(AdEventType.ON_USER_CONSUMED, event -> { attachWebView(event instanceof WeakReference ? (WeakReference<WebView>) event : null); return Unit.INSTANCE; });
        AdSdkManager.INSTANCE.getEventBus().subscribe(userConsumedEvent);
    }

    public final void bindParams(@NonNull T adObject) {
        // After releaseResources, adController is null and binding is skipped, so adContext keeps
        // its old values.
        if (adController == null) {
            return;
        }
        this.adContext.setAdUnitName(adController.getAdUnitName());
        this.adContext.setCreativeId(adController.getCreativeId());
        this.adContext.setFormatConfig(adController.getFormat());
        this.adContext.setAdTypeKey(adController.getAdTypeKey());
        this.adContext.setMediationSdk(adController.getMediationSdk());
        this.adContext.setPlacementId(adController.getPlacementId());
        this.adContext.setAdSdk(adController.getSdk());
        // The network name is cleared on every bind rather than taken from the controller.
        this.adContext.setNetworkName(null);
    }

    public AdPresenter(AdContext adContext, AdController adController, @Nullable AdDataListener listener, AdFormat adFormat,
                       Object adObject, EventBus eventBus, boolean validateAPI35, boolean playerConfigsReceived) {
        super(adFormat, adObject, eventBus, validateAPI35, playerConfigsReceived,true);
        this.adContext = adContext;
        this.adController = adController;
        this.listener = listener;
        this.active = new AtomicBoolean(true);
    }

    @Override
    public void attachWebView(@Nullable WeakReference<WebView> weakWebView) {
        if (weakWebView == null || weakWebView.get() == null) {
            return;
        }
        // The attach runs in two hops, first onto the main thread and then through webView.post,
        // so it happens on a later pass of the WebView's message queue.
        ClassChecker.runOnMainThread(
                () -> postAttach(weakWebView)
        );
    }
    private void attachNow(WeakReference weakReference) {
        attachClient(weakReference);
    }

    @Override
    public void resetContext() {
        this.adContext.reset();
    }

    public void onAdResponse(@NonNull T adObject, @Nullable JSONObject adJson) {
        try {
            // This flag is set first, so the response is recorded even when a later step throws.
            responseReceived.set(true);
            AdSdkManager.INSTANCE.startInit();
            bindParams(adObject);

            // An excluded ad unit gets no params request and no sample, but its JSON may still be
            // stored below.
            if (!isBlocked()) {
                prepareRequest(adObject);
                sendSample(adObject, adJson);
            }

            if (storeJson.get()) {
                adContext.setAdJson(adJson);
            }
        } catch (JSONException ignored) {
        }
    }

    public final void sendSample(@NonNull T adObject, @Nullable JSONObject adJson) throws JSONException {
        if (adJson == null) {
            return;
        }
        // A sample is sent only for valid JSON and only when SampleAdDataHandler wants one for
        // this context. It goes out with no block-list match, isC4 false and saveSample true.
        if (this.adContext != null && ClassChecker.isValid(adJson)
                && SampleAdDataHandler.getInstance().shouldSendSample(this.adContext)) {
            loadAd(adObject, adJson, null, false, true);
        }
    }

    public final void loadAsync(boolean isC4, boolean saveSample, AdContext requestContext) {
        listener.onAdData(requestContext, (context) -> applyResult(requestContext, isC4, saveSample, context));
    }

    public void loadAd(@NonNull T adObject, @NonNull JSONObject adJson, @Nullable BlockListMatch match, boolean isC4, boolean saveSample) throws JSONException {
        // This is checked again because loadAd is public and can be called without going through
        // onAdResponse.
        if (isBlocked()) {
            return;
        }
        this.adContext.setAdJson(adJson);
        // The request uses a separate AdContext built from the shared one, so the block-list match
        // is set only on that new object.
        final AdContext afterObject = new AdContext(this.adContext, this.adContext.getContent());
        if (match != null) {
            afterObject.setBlockListMatch(match);
        }
        // With a listener, dispatch waits for onAdData. Otherwise it happens right away.
        if (listener != null) {
            loadAsync(isC4, saveSample, afterObject);
        } else {
            dispatchRequest(isC4, saveSample, afterObject);
        }
    }

    /**
     * Here context is the request context built in loadAd, and afterObject is the context the
     * listener handed back. The listener's custom data is copied onto the request context, but the
     * request is dispatched with the listener's context. Errors are logged, not rethrown, because
     * this runs inside the listener callback.
     */
    private void applyResult(AdContext context, boolean isC4, boolean saveSample, AdContext afterObject) {
        try {
            context.setCustomData(afterObject.getCustomData());
            dispatchRequest(isC4, saveSample, afterObject);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void dispatchRequest(boolean isC4, boolean saveSample, AdContext afterObject) throws JSONException {
        // The completion callback saves or updates the sample whenever saveSample is set, whatever
        // success type it receives.
        AdDataRequest message = new AdDataRequest(isC4, saveSample, false, afterObject, GeoEdgeConfig.class, (s, geoEdgeConfigType, geoEdgeConfig) -> {
            if (saveSample) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(afterObject);
            }
        });
        if (shouldDefer()) {
            requestQueue.add(message);
        } else{
            AdRequestManager.getInstance().executeAsync(message);
        }
    }

    private void postAttach(WeakReference weakReference) {
        WebView webView = (WebView) weakReference.get();
        webView.post(() -> attachNow(weakReference));
    }

    public final void prepareRequest(@NonNull T adObject) throws JSONException {
        // ON_PARAMS_READY is posted before the deferral check, so subscribers receive it even when
        // the request is queued.
        if (eventBus != null) {
            eventBus.post(AdEventType.ON_PARAMS_READY, adContext);
        }

        ParamsRequest message = new ParamsRequest(adContext, GeoEdgeConfig.class, (successType, geoEdgeConfigType, geoEdgeConfig) -> {});
        // When the request is deferred, it is queued and prepareContext is skipped; otherwise
        // prepareContext runs before the request is sent.
        if (shouldDefer()) {
            requestQueue.add(message);
            return;
        }
        prepareContext(adContext);

        AdRequestManager.getInstance().executeAsync(message);
    }

    @Override
    public boolean isBlocked() {
        // True only for GAM-mediated ads whose ad unit id is in the configuration's excluded keys.
        // It is false while the configuration is missing or after releaseResources has nulled
        // adController.
        return adController != null
                && adController.getMediationSdk() == AdSdk.GAM
                && AdSdkManager.INSTANCE.getConfiguration() != null
                && adContext != null
                && AdSdkManager.INSTANCE.getConfiguration().getExcludedAdKeys().contains(adContext.getAdUnitId());
    }

    public final void attachClient(@NonNull WeakReference<WebView> reference) {
        WebView webView = reference.get();
        if (reference.get() == null) {
            return;
        }

        prepareWebView();

        webView.setWebViewClient(new WebViewClientWrapper(webView.getWebViewClient()){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished about:blank load goes to blank-page handling instead of being
                // forwarded. Any other URL is passed to the wrapped client and then processed.
                if (!"about:blank".equals(url)) {
                    WebViewClient wrapped = client;
                    if (wrapped != null) {
                        wrapped.onPageFinished(view, url);
                    }
                    AdPresenter.this.processWebView(reference, (WebViewPageListener) null);
                } else {
                    AdPresenter.this.handleBlankPage();
                }
            }
        });
        // Processes the WebView once right away, so content that loaded before the client was
        // wrapped is handled too.
        AdPresenter.this.processWebView(reference, (WebViewPageListener) null);
    }

    @Override
    public void onPageLoaded(@Nullable WeakReference<WebView> webView, @Nullable String url, boolean isConsoleMessage) {
    }

    @Override
    public void onReset() {
    }

    public void refresh() {
        AdPresenter.this.handleBlankPage();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adController = null;
    }
}
