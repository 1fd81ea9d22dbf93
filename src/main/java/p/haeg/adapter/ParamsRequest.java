/*
 * Inherits the request flow of AdDataRequest and adds only the endpoint path, taken from remote
 * config under "paramsEndpoint" with "params" as the default.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Posts one ad's params (its context) to the params endpoint built from remote config. The
 * request can be sent again.
 */
public class ParamsRequest extends AdDataRequest {

    public ParamsRequest(@NonNull AdContext owner, @Nullable Class<GeoEdgeConfig> responseType, @Nullable StatusCallback<GeoEdgeConfig> callback) {
        super(false, false, true, owner, responseType, callback);
    }

    @Override
    protected String endpoint() {
        // Looked up at every call rather than kept in a field.
        return AHConfig.INSTANCE.getConfig().getString("paramsEndpoint", "params");
    }
}
