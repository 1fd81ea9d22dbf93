/*
 * Declares how ad filtering is applied to a weakly referenced WebView. A view is attached, then
 * scripts and matched block-list rules are applied to it. Ads can be blocked for a set of reasons,
 * optionally with exceptions.
 */
package p.haeg.adapter;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public interface WebViewAdBlocker {
    void reset();

    void injectScript(@Nullable String script);

    void attachWebView(@Nullable WeakReference<WebView> webViewRef);

    void loadUrl(@Nullable WeakReference<WebView> webViewRef, @NonNull String url);

    void applyFilters(
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull List<BlockListMatch> urlRuleMatches,
            @NonNull AdFilterSet adFilterSet
    );

    /**
     * Takes two boolean flags where applyFilters takes an AdFilterSet.
     */
    void applyFiltersWithFlags(
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull List<BlockListMatch> urlRuleMatches,
            boolean applyGeneralHide,
            boolean applyScriptlet
    );

    /**
     * Unlike the filter methods, this requires a non-null WebView reference.
     */
    void blockAds(
            @NonNull WeakReference<WebView> webViewRef,
            @NonNull Set<AdBlockReason> blockAdReasonSet
    );

    void blockAdsWithExceptions(
            @NonNull WeakReference<WebView> webViewRef,
            @NonNull Set<AdBlockReason> blockAdReasonSet,
            @NonNull Set<AdBlockReason> exceptionSet
    );
}
