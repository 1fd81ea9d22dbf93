/*
 * Callbacks from an ad's verification flow. Each block or incident carries the ad's WebView
 * through a weak reference, so the listener does not keep the WebView from being collected.
 */
package p.haeg.adapter;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Told by an ad's {@link JsWrapperFlow} what it found: a block, an incident with block and report
 * reasons, that blocking is ready, and that the ad's type has been extracted.
 */
public interface BlockEventListener {
    void onAdBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasonSet);

    /**
     * An incident carries two non-null sets: the block reasons and the multipleAdVerifiers set.
     */
    void onAdIncident(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasonSet, @NonNull Set<AdBlockReason> multipleAdVerifiers);

    void onInit();

    void onAdTypeExtracted();
}
