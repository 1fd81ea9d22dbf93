/*
 * Holds a cached file name, a remote config request and two preference keys for a wrapper script.
 */
package p.haeg.adapter

class WrapperScriptConfig(
    val fileNameToCache: String,
    val configEndPoint: RemoteConfigRequest<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
