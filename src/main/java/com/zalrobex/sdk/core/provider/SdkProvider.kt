/*
 * Brings up Firebase and the SDK's core parts when the app process creates this provider. With no
 * context, onCreate returns early. Otherwise it starts Firebase, registers the SDK identity key
 * set and sets performance collection by SDK type. It then runs SdkInitializer, followed by date
 * utilities, heartbeat trigger, work mode launch, SDK start, location, permissions and, from
 * Nougat on, worker scheduling. Unlike HostProvider and HeartbeatProvider, none of these calls is
 * wrapped in a try, so any exception leaves onCreate. The data methods return fixed values.
 */
package com.zalrobex.sdk.core.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.utils.location.WeplanLocationManager
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.HeartbeatTrigger
import com.zalrobex.weplansdk.PermissionHelper
import com.zalrobex.weplansdk.SdkAccessor
import com.zalrobex.weplansdk.SdkConfig
import com.zalrobex.weplansdk.SdkInitializer
import com.zalrobex.weplansdk.SdkStarter
import com.zalrobex.weplansdk.SdkType
import com.zalrobex.weplansdk.WorkerRegistry
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance

class SdkProvider : ContentProvider() {

    private companion object {}

    override fun onCreate(): Boolean {
        Logger.Log.info("SDKProvider Start")

        // With no context, the first run block yields null, so the second run logs the end message
        // and returns true from onCreate; with a context, neither block runs.
        val context = context ?: run {

            Logger.Log.info("SDKProvider doesn't has valid context")

            return@run null

        } ?: run {

            Logger.Log.info("SDKProvider End")

            return true
        }

        // Firebase starts before SdkInitializer and the other dependencies.
        initFirebase(context)
        SdkInitializer.initialize(context)
        noOp()
        initSdkDependencies(context)


        Logger.Log.info("SDKProvider End")

        return true
    }

    private fun noOp() {

    }

    private fun initSdkDependencies(context: Context) {
        WeplanDateUtils.init(context)
        HeartbeatTrigger.init(context)
        // The work mode is launched before SdkStarter.start runs.
        SdkAccessor.get(context).getWorkMode().launch()
        SdkStarter.start(context)

        WeplanLocationManager.initDependencies(context)
        PermissionHelper.init(context)
        // WorkerRegistry scheduling runs only on Nougat or later; older versions skip it.
        if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
            WorkerRegistry.get(context).schedule()
        }
    }

    private fun initFirebase(context: Context) {
        SdkType.current().let { sdkType ->
            Logger.Log.info("Init Firebase for ${sdkType.typeName()} sdk")
            FirebaseApp.initializeApp(context, sdkType.firebaseOptions(context))
            // getIdentifier returns 0 when the app package has no string resource with that name,
            // so the log then shows 0.
            Logger.Log.info("Build_id resourceId = ${context.resources.getIdentifier("com.crashlytics.android.build_id", "string", context.packageName)}")

            // The key set is registered before the performance flag is set.
            registerListener(context)
            // For Core, collection follows performanceEnabled(): true only when it returns true,
            // false when it returns false or null. For Extended, it is always true.
            FirebasePerformance.getInstance().isPerformanceCollectionEnabled = when (SdkType.current()) {
                SdkType.Core -> {
                    val isPerformanceEnabled: Boolean? =
                        SdkConfig.get(context).performanceEnabled()
                    if (isPerformanceEnabled == true) {
                        true
                    } else {
                        false
                    }
                }
                SdkType.Extended -> true
            }
        }


    }

    private fun registerListener(context: Context) {
        // The token is read once here and captured by the key-set block.
        val sdkToken = SdkAccessor.get(context).getAuth().getSdkToken()

        val sdkUidRegisterListener = SdkAccessor.get(context).getSdkUidRegisterListener()
        sdkUidRegisterListener
            .setKeySet {
                setSdkToken(sdkToken)
                setSdkVersionName("4.2.8")
                setSdkVersionCode(370)
                setAppName(context.applicationInfo.loadLabel(context.packageManager).toString())
                setPackageName(context.applicationInfo.packageName)
            }
    }


    /**
     * No data is served; the CRUD methods return fixed values for any input.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String {
        return "sdk"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        return Uri.parse("")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }
}
