/*
 * Receives refreshed Firebase Cloud Messaging tokens and registers each one with the backend
 * together with the app codename and the stored device ID. onNewToken logs the token and hands it
 * to registerToken, which waits on get() for the API result. Only a response with error code 0
 * records the current version code under the token key and saves the token in user preferences;
 * any exception is printed and swallowed.
 */
package com.tordato.countryradios.messaging

import app.application.BaseApplication
import app.preference.dialog.UserPrefs
import app.ui.styles.AdKeys
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.google.firebase.messaging.FirebaseMessagingService
import helpers.NotificationHelper
import logging.Logger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private fun registerToken(token: String) {
        val app = AppInfo.appCodename
        val deviceId = UserPrefs.getDeviceId()
        try {
            val apiResponse = DataProviderApi.registerDevice(app,
                    deviceId,
                    token,
                    null).get()
            // A null response or a nonzero error code leaves both stored values unchanged, so the
            // token is not marked as registered.
            if (apiResponse != null && apiResponse.errorCode == 0) {
                // Notify that the token has been sent to the server
                NotificationHelper.putInt(applicationContext,
                        AdKeys.TOKEN_KEY,
                        BaseApplication.getInstance().versionCode)

                // Save token on prefs only if everything went fine
                UserPrefs.setRegisteredToken(token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewToken(token: String) {
        try {
            Logger.log("Refreshed token in Firebase: $token")
            registerToken(token)
        } catch (e: Exception) {
            e.printStackTrace() // Nothing to do
        }
    }
}
