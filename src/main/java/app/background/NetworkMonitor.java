/*
 * Bridges ConnectivityManager network callbacks to two abstract hooks. Any capabilities change
 * calls onNetworkAvailable with Outcome.Idle.INSTANCE, and losing a network calls onNetworkLost
 * with Outcome.Busy.INSTANCE.
 */
package app.background;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public abstract class NetworkMonitor {
   public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
      public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
         NetworkMonitor.this.onNetworkAvailable(Outcome.Idle.INSTANCE);
      }

      public void onLost(Network network) {
         NetworkMonitor.this.onNetworkLost(Outcome.Busy.INSTANCE);
      }
   };

   public abstract void onNetworkAvailable(Outcome.Idle state);

   public abstract void onNetworkLost(Outcome.Busy state);

   /**
    * Returns the same callback object every time, so one instance can be both registered and
    * unregistered.
    */
   public final ConnectivityManager.NetworkCallback getNetworkCallback() {
      return this.networkCallback;
   }
}
