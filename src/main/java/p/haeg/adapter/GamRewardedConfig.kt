/*
 * Combines JSON section parsing with a RicConfig read from the same "rewarded" section. The three
 * AdConfig2 getters delegate to that RicConfig.
 */
package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's rewarded settings, read from the "rewarded" section of its network config, with the
 * section's reward wait times.
 */
class GamRewardedConfig(json: JSONObject?) : JsonConfigParser(json, "rewarded"), AdConfig2 {
    private val ricConfig = RicConfig(json, "rewarded")

    override fun getPreRiMd(): Int = ricConfig.preRiMd

    override fun getLoadMd(): Int = ricConfig.loadMd

    override fun getRiMd(): Int = ricConfig.riMd
}
