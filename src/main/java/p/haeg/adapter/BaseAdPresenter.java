/*
 * Holds one ad's presentation state for subclasses, which implement initialize, attachWebView and
 * resetContext. The active flag drives shouldDefer, and requests held in requestQueue are sent to
 * AdRequestManager by show or handleBlock. The ad's WebView is held weakly in webViewRef:
 * processWebView replaces it, prepareWebView forgets it, and blocking loads about:blank into it on
 * the main thread. releaseResources deactivates the presenter and drops its subscription, queue,
 * WebView, wrapper and listener.
 */
package p.haeg.adapter;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of an ad's presenter: holds the ad's context and WebView, queues the ad's requests while the
 * presenter is paused and sends them once it is shown, and blocks the ad's WebView.
 */
public abstract class BaseAdPresenter implements WebViewPageListener {

    public final AdFormat adFormat;
    @Nullable
    public final EventBus eventBus;
    public AdContext adContext;
    @Nullable
    public AdDataListener listener;
    @Nullable
    public AdHtmlType adTypeKey;
    @Nullable
    public AdWrapper2 adWrapper;
    @Nullable
    public EventData<Object> userConsumedEvent;
    /**
     * Starts false, so shouldDefer answers true until show is called.
     */
    public AtomicBoolean active = new AtomicBoolean(false);
    public final AtomicBoolean responseReceived = new AtomicBoolean(false);
    public final AtomicBoolean storeJson;
    /** Requests made while the presenter is not active; sent by show. */
    public final List<AdRequest<GeoEdgeConfig>> requestQueue = new ArrayList<>();
    /**
     * Starts with no referent; the weak reference lets the WebView be collected while the
     * presenter still lives.
     */
    public WeakReference<WebView> webViewRef = new WeakReference<>(null);

    public BaseAdPresenter(AdFormat adFormat, Object adObject, @Nullable EventBus eventBus, boolean validateAPI35,
                           boolean playerConfigsReceived, boolean storeJson) {
        this.adFormat = adFormat;
        this.eventBus = eventBus;
        this.storeJson = new AtomicBoolean(storeJson);
    }

    public abstract void initialize(@NonNull String adAdapterName, @NonNull AdWrapper2 adWrapper, @Nullable AdHtmlType adType, AdDataListener listener);

    public abstract void attachWebView(@Nullable WeakReference<WebView> weakWebView);

    public abstract void resetContext();

    public void setAdWrapper(@Nullable AdWrapper2 adWrapper) {
        this.adWrapper = adWrapper;
    }

    /**
     * Always false in this class; subclasses may override it.
     */
    public boolean isBlocked() {
        return false;
    }

    /** Requests wait while the presenter is not active. */
    public boolean shouldDefer() {
        return !active.get();
    }

    /** The context goes out with the presenter's ad format when it has none of its own. */
    public void prepareContext(@NonNull AdContext context) {
        if (context.getAdFormat() == null) {
            context.setAdFormat(adFormat);
        }
    }

    /** Forgets the previous page's WebView, so processing starts from the one attached next. */
    public void prepareWebView() {
        webViewRef = new WeakReference<>(null);
    }

    /** Takes the WebView as the ad's and tells the listener (this presenter if none) its page. */
    public void processWebView(@NonNull WeakReference<WebView> reference, @Nullable WebViewPageListener pageListener) {
        WebView webView = reference.get();
        // A cleared reference changes nothing, and the previous WebView stays in webViewRef.
        if (webView == null) {
            return;
        }
        webViewRef = reference;
        (pageListener != null ? pageListener : this).onPageLoaded(reference, webView.getUrl(), false);
    }

    /** A blank page means the ad's page is gone: the presenter is reset. */
    public void handleBlankPage() {
        onReset();
    }

    /** Shown: the presenter becomes active and sends the requests it held back. */
    public void show() {
        active.set(true);
        sendQueued();
    }

    public void pause() {
        // Only active changes; queued requests stay until the next show or handleBlock.
        active.set(false);
    }

    /** Sends the held-back requests now, even while paused, so a block goes out at once. */
    public void handleBlock() {
        sendQueued();
    }

    /** A full-screen ad shown past its limit has its WebView blocked. */
    public void onTimeout(@Nullable Long duration) {
        // Blocks whatever WebView webViewRef holds at that moment; if it was cleared or forgotten,
        // nothing happens.
        blockWebView(webViewRef);
    }

    public void blockWebView(@NonNull WeakReference<WebView> reference) {
        WebView webView = reference.get();
        if (webView == null) {
            return;
        }
        // Posted to the main thread because a WebView must be used from the UI thread; the local
        // variable keeps a strong reference until the task runs.
        ClassChecker.runOnMainThread(() -> {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        });
    }

    /**
     * The queue is copied and cleared under its lock, then sent outside it, so each request goes
     * out once and callers adding to the queue do not wait on dispatch. Two queued requests, for
     * example, are copied, the queue empties, and both go to executeAsync in queued order.
     */
    private void sendQueued() {
        List<AdRequest<GeoEdgeConfig>> queued;
        synchronized (requestQueue) {
            queued = new ArrayList<>(requestQueue);
            requestQueue.clear();
        }
        for (AdRequest<GeoEdgeConfig> request : queued) {
            AdRequestManager.getInstance().executeAsync(request);
        }
    }

    public void releaseResources() {
        active.set(false);
        // Unsubscribes through the shared AdSdkManager event bus, not through the eventBus field.
        AdSdkManager.INSTANCE.getEventBus().unsubscribe(userConsumedEvent);
        userConsumedEvent = null;
        // Requests still in the queue are dropped without being sent.
        synchronized (requestQueue) {
            requestQueue.clear();
        }
        webViewRef.clear();
        adWrapper = null;
        listener = null;
    }
}
