/*
 * Measures device-wide network throughput by sampling the total received and sent byte counters
 * from TrafficStats. It samples once, sleeps for durationMs on a background thread, then samples
 * again. The byte differences are turned into megabits per second. The callback receives a
 * TrafficStatus on that background thread, flagging use if either direction exceeds thresholdMbps.
 */
package com.bradania.android.sdk.job;

import android.net.TrafficStats;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;

public class TrafficMonitor {

	// the maximum value of user to consume 
	double thresholdMbps = 0.512;
	int durationMs = 5000;

	public interface TrafficCallback {
		public void onStatus(TrafficStatus status);
	}
	
	public class TrafficStatus {
		boolean userUsingTraffic;
		double rxSpeed;
		double txSpeed;
		public TrafficStatus(boolean userUsingTraffic, double rxSpeed, double txSpeed) {
			this.userUsingTraffic = userUsingTraffic;
			this.rxSpeed = rxSpeed;
			this.txSpeed = txSpeed;
		}
		public boolean isUserUsingTraffic() { return this.userUsingTraffic; }
		public double getRxSpeed() { return this.rxSpeed; }
		public double getTxSpeed() { return this.txSpeed; }
		@Override
		public String toString() {
			return "Status{" +
					"isUserUseTraffic=" + userUsingTraffic +
					", rxSpeed=" + rxSpeed +
					", txSpeed=" + txSpeed +
					'}';
		}
	};

	public void startMeasurement(final TrafficCallback callback) {
		EDebug.l("UserTrafficActivity::start()");
		// With a null callback nothing is measured and no thread is started.
		if (callback==null) return;
		new Thread(new Runnable() {
			public void run() {
				try {
					long rxStart = TrafficStats.getTotalRxBytes();
					long txStart = TrafficStats.getTotalTxBytes();

					CommonUtils.sleep(durationMs);

					long rxDiffBytes = TrafficStats.getTotalRxBytes()-rxStart;
					long txDiffBytes = TrafficStats.getTotalTxBytes()-txStart;
					// bits divided by seconds divided by 10^6 gives Mbps. For example, 320,000
					// bytes in 5000 ms gives 320000*8/5/1e6 = 0.512 Mbps, which equals the
					// threshold and so is not counted as use.
					double rxSpeed = ((rxDiffBytes * 8.0) / ((double) durationMs / 1000.0)) / 1000000;
					double txSpeed = ((txDiffBytes * 8.0) / ((double) durationMs / 1000.0)) / 1000000;

					EDebug.l("UserTrafficActivity::start(): rxDiffBytes -> " + rxDiffBytes +
							" | txDiffBytes -> " + txDiffBytes +
							" | speed: " + rxSpeed +
							" # " + txSpeed);

					// The use flag is decided from the unrounded speeds, and only the reported
					// speeds are rounded to two decimals.
					callback.onStatus(new TrafficStatus(
							(rxSpeed > thresholdMbps || txSpeed > thresholdMbps),
							CommonUtils.roundDouble(rxSpeed, 2),
							CommonUtils.roundDouble(txSpeed, 2) ));
				} catch (Exception e) {
					EDebug.l(e); 
					// On failure the status reports use as true with both speeds set to -1, so
					// callers can tell a failed sample from a real one.
					callback.onStatus(new TrafficStatus(true,-1,-1));
				}
			};
		}).start();
	}

	public int getDurationMs(){

		return durationMs;
	}

	

}
