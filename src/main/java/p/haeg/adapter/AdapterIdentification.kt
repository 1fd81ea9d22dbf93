/*
 * Logs one debug line for each map entry, giving the SDK's display name, the adapter's key and its
 * status; nothing is stored or returned.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Identifies the adapters found at runtime: each one's installed version is read and logged with
 * its status.
 */
object AdapterIdentification {
    fun start(adapters: Map<AdSdk, SdkAdapterBase>) {
        adapters.forEach { (adSdk, adapter) ->
            DebugLog.log(
                ErrorType.DEBUG,
                "Adapter ${adSdk.displayName}: installed ${adapter.getKey()}, status ${adapter.getAdapterStatus()}",
            )
        }
    }
}
