/*
 * Reacts to a new Firebase messaging token by registering it with the backend, sending the
 * previously stored token along with the new one. Only a zero error code makes it save the new
 * token and the current app version code in preferences. Failures are printed and swallowed, so a
 * failed registration leaves the stored values as they were.
 */
package com.garlano.ituner.application.services;

import android.util.Log;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = MyFirebaseMessagingService.class.toString();

	@Override
	public void onNewToken(String token) {
		try {
			Log.d(TAG, "Refreshed token in Firebase: " + token);
			sendTokenToServer(token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendTokenToServer(String newToken) {
		String appName = AppSettingsManager.getInstance().getAppCodename();
		String oldToken = Preferences.getDeviceToken();

		try {
			APIResponse.BaseResponse response
					= API.registerPushToken(appName, oldToken, newToken).get();
			// A null response or a nonzero error code leaves preferences untouched.
			if (response != null && response.mErrorCode == 0) {
				Preferences.setIntSetting(R.string.pref_key_push_token_app_version, MyApplication.getInstance().getVersionCode());
				Preferences.setPushToken(newToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
