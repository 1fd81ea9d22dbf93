/*
 * Stores response slots in a public HashMap keyed by SlotKey, where each key combines the slot
 * size, its i() value and an AdFormat resolved from the slot and the configured interstitial size.
 * put derives the key through toCacheKey, and get and remove find the same entry only when given
 * an equal key; a later put with an equal key replaces the earlier slot.
 */
package ads.slotcache;

import adcache.SlotKey;

import admodel.AdFormat;
import admodel.BidConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.CdbResponseSlot;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ResponseSlotCache {

    @NonNull
    public final Map<SlotKey, CdbResponseSlot> slotsByKey = new HashMap<>();

    @NonNull
    public final BidConfig config;

    public ResponseSlotCache(@NonNull BidConfig config) {
        this.config = config;
    }

    public void put(@NonNull CdbResponseSlot slot) {
        SlotKey key = toCacheKey(slot);
        // A null key means i() returned null, so the slot is dropped rather than stored.
        if (key != null) {
            slotsByKey.put(key, slot);
        }
    }

    @Nullable
    public SlotKey toCacheKey(@NonNull CdbResponseSlot contextSlot) {
        String impressionId = contextSlot.i();
        if (impressionId == null) {
            return null;
        }

        AdFormat format = resolveAdFormat(contextSlot);
        return new SlotKey(new AdSize(contextSlot.l(), contextSlot.f()), impressionId, format);
    }

    @NonNull
    public final AdFormat resolveAdFormat(@NonNull CdbResponseSlot contextSlot) {
        // o() is tested before p(), so a slot with both set resolves to native.
        if (contextSlot.o()) {
            return AdFormat.CRITEO_CUSTOM_NATIVE;
        } else if (contextSlot.p()) {
            return AdFormat.CRITEO_REWARDED;
        } else {
            AdSize validAdSize = config.getInterstitialAdSize();
            AdSize swappedValidAdSize = swapDimensions(validAdSize);
            AdSize slotSize = new AdSize(contextSlot.l(), contextSlot.f());

            // Checking the swapped size as well accepts either orientation: with a configured size
            // of (320, 480), a slot of (480, 320) counts as interstitial.
            boolean isInterstitial = slotSize.equals(validAdSize) || slotSize.equals(swappedValidAdSize);

            return isInterstitial ? AdFormat.CRITEO_INTERSTITIAL : AdFormat.CRITEO_BANNER;
        }
    }

    @Nullable
    public CdbResponseSlot get(@NonNull SlotKey key) {
        return slotsByKey.get(key);
    }

    public void remove(@NonNull SlotKey key) {
        slotsByKey.remove(key);
    }

    @NonNull
    public final AdSize swapDimensions(@NonNull AdSize adSize) {
        return new AdSize(adSize.getHeight(), adSize.getWidth());
    }
}
