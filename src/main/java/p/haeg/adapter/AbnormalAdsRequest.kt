/*
 * Builds a POST whose body is the ad list serialized by Gson, sent with the default headers.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.google.gson.GsonBuilder

/**
 * Sends one batch of recorded abnormal ads as JSON; each batch is a fresh request.
 */
class AbnormalAdsRequest(private val ads: List<AbNormalAd>) : RemoteConfigRequest<Any>() {

    override fun createRequest(): HttpRequest<Any> = HttpRequest(
        HttpMethod.POST,
        "https:" + AHConfig.getConfig().getString("apiUrl", "//gw.adcheck.example/api/") +
                AHConfig.getConfig().getString("abnormalEndpoint", "abnormal"),
        RequestDefaults.getDefaultHeaders(),
        createCallback()
    ).apply { body = GsonBuilder().create().toJson(ads) }

    override fun getResponseType(): Class<Any>? = null

    override fun isReusable(): Boolean = false
}
