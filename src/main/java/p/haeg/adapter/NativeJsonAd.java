/*
 * Passes the given JSON to its config holder base together with the fixed tag "native".
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class NativeJsonAd extends AdNetworkConfigHolder2 {

  public NativeJsonAd(JSONObject json) {
    super(json, "native");
  }

}
