/*
 * Creates MediatedAdImpl sessions from network params. Despite the Nullable annotation, this
 * factory always returns a new instance.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MediatedAdFactory implements AdAdapterFactory {
    @Nullable
    @Override
    public MediatedAd createAdapter(@NonNull AdNetworkParams params) {
        return new MediatedAdImpl(params);
    }
}
