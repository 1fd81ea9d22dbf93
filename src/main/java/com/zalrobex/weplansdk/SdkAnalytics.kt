/*
 * Wraps one FirebaseAnalytics instance, created on first use. Callers fill DefaultParams or
 * UserProperties inside a lambda, and the values are passed on to Firebase.
 */
package com.zalrobex.weplansdk

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The SDK's analytics: default event parameters and user properties, kept by Firebase Analytics. */
class SdkAnalytics(context: Context) {

    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }

    /**
     * Starts from an empty bundle on every call, so only the keys set inside this setter are
     * passed to Firebase.
     */
    fun setDefaultParams(setter: (DefaultParams) -> Unit) {
        val params = DefaultParams()
        setter(params)
        firebaseAnalytics.setDefaultEventParameters(params.bundle)
    }

    fun setUserProperties(setter: (UserProperties) -> Unit) {
        setter(UserProperties(firebaseAnalytics))
    }

    fun logEvent(name: String) {
        firebaseAnalytics.logEvent(name, null)
    }
}

class DefaultParams {
    /**
     * put fills this bundle, and setDefaultParams reads it once the setter lambda returns.
     */
    internal val bundle = Bundle()

    fun put(key: DefaultParamKey, value: String) {
        bundle.putString(key.key, value)
    }
}

class UserProperties(private val firebaseAnalytics: FirebaseAnalytics) {
    /**
     * Writes each property to Firebase immediately, unlike DefaultParams, which are sent together
     * after the setter returns.
     */
    fun put(key: UserPropertyKey, value: String) {
        firebaseAnalytics.setUserProperty(key.key, value)
    }
}
