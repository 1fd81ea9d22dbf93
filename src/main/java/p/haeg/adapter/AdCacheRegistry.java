package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an in-memory map of cached ads per cid type, mirrored to local storage under the enum
 * constant's name.
 */
public class AdCacheRegistry {

    public final Map<AdCidType, AdCacheList<CachedField>> cache = new HashMap<>();

    public final void restoreCache(AdCidType... adCidTypes) {
        for (AdCidType adCidType : adCidTypes) {
            // Only cid types already present in storage are loaded; others stay absent so hasCache
            // returns false for them.
            if (LocalStorage.getInstance().contains(adCidType.name())) {
                cache.put(adCidType, LocalStorage.getInstance().getObject(adCidType.name(), CachedField.class));
            }
        }
    }

    public final void clearCache(AdCidType[] adCidTypes) {
        List<String> cidsToClear = new ArrayList<>();
        for (AdCidType adCidType : adCidTypes) {
            if (LocalStorage.getInstance().contains(adCidType.name())) {
                cidsToClear.add(adCidType.name());
            }
        }
        // Removes all matching keys in a single call; an empty array is passed when none are
        // stored.
        LocalStorage.getInstance().removeKeys(cidsToClear.toArray(new String[cidsToClear.size()]));
    }

    /**
     * Null or empty lists and the UNCACHEABLE type are never stored, and existing entries are left
     * unchanged in those cases.
     */
    public void updateCache(AdCidType adCidType, @Nullable AdCacheList<CachedField> cachedAds) {
        if (cachedAds != null && !cachedAds.isEmpty()) {
            if (adCidType == AdCidType.UNCACHEABLE) {
                return;
            }
            if (cache.containsKey(adCidType)) {
                AdCacheList<CachedField> cachedAdList = cache.get(adCidType);
                // Writes only when the list differs by size or by any element in order; e.g. equal
                // lists of three equal items skip the storage write.
                if (cachedAdList.size() != cachedAds.size()) {
                    putCache(adCidType, cachedAds);
                } else {
                    for (int i = 0; i < cachedAdList.size(); i++) {
                        if (!cachedAdList.get(i).equals(cachedAds.get(i))) {
                            putCache(adCidType, cachedAds);
                            break;
                        }
                    }
                }
            } else {
                putCache(adCidType, cachedAds);
            }
        }
    }

    /**
     * Updates memory and storage together so both hold the same list.
     */
    public final void putCache(AdCidType adCidType, @NonNull AdCacheList<CachedField> cachedAds) {
        cache.put(adCidType, cachedAds);
        LocalStorage.getInstance().saveValue(adCidType.name(), cachedAds);
    }


    @Nullable
    public AdCacheList<CachedField> getCache(AdCidType adCidType) {
        return cache.get(adCidType);
    }

    public boolean hasCache(AdCidType adCidType) {
        return cache.containsKey(adCidType);
    }

    /**
     * Initializes a new instance of the {@link AdCacheRegistry}.
     * If the objects specified by the provided cidTypes are already present in local storage, retrieves them.
     * The list of cidTypes is allowed to be empty.
     * @param clearCache If set to true, deletes data specified by the provided cidTypes from local storage instead.
     * @param cidTypes The cids for which to pre-populate the cache registry.
     */
    public AdCacheRegistry(boolean clearCache, AdCidType... cidTypes) {
        // An empty type list skips both clearing and restoring.
        if (cidTypes.length < 1) {
            return;
        }
        // Clearing affects storage only; the in-memory map starts empty either way.
        if (clearCache) clearCache(cidTypes);
        else restoreCache(cidTypes);
    }

}
