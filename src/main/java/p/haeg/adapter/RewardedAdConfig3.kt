/*
 * Passes the given JSON to AdNetworkConfigProvider together with the fixed string "rewarded".
 */
package p.haeg.adapter

import org.json.JSONObject

class RewardedAdConfig3(json: JSONObject): AdNetworkConfigProvider(json, "rewarded") {
}
