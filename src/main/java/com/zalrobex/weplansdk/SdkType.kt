/*
 * Names the SDK build type and builds the FirebaseOptions for that type from string resources;
 * current() is the one place that decides which type is in use.
 */
package com.zalrobex.weplansdk

import android.content.Context
import com.google.firebase.FirebaseOptions
import com.zalrobex.sdk.core.R

/** The SDK's build type; this build is the core SDK. Each type reports to the SDK's own Firebase project. */
enum class SdkType {
    Core;

    /** The SDK's own Firebase project, read from the SDK's resources (blank in this build, so building them fails). */
    fun firebaseOptions(context: Context): FirebaseOptions = FirebaseOptions.Builder()
        .setApplicationId(context.getString(R.string.zalrobex_sdk_firebase_app_id))
        .setApiKey(context.getString(R.string.zalrobex_sdk_firebase_api_key))
        .setProjectId(context.getString(R.string.zalrobex_sdk_firebase_project_id))
        .build()

    companion object {
        // Returns Core without any lookup, so adding another constant changes nothing until this
        // line changes.
        fun current(): SdkType = Core
    }
}
