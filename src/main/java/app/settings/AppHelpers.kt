package app.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ui.styles.AdKeys
import appstate.AppInfo
import helpers.NotificationHelper
import util.ReceiverRegistry
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object AppHelpers {

    /**
     * Generates a current date
     * @return The current date
     */
    @JvmStatic
    fun currentDate(): Date {
        val calendar: Calendar = GregorianCalendar(Locale.UK);

        //Getting a current date
        val date = Date()
        //Setting a current date
        calendar.setTime(date)

        return calendar.getTime()
    }

    /**
     * Returns the current time in seconds
     * @return The current time in seconds
     */
    @JvmStatic
    fun currentTimeSeconds(): Long = (System.currentTimeMillis() / 1000L)


    /**
     * Share functionality between the app.
     *
     * @param context  This is the context that you wish to share the message.
     * @param appName This is the subject of the shared message.
     * @param metaSourceTitle  This is the title placed in the shared text.
     */
    @JvmStatic
    fun shareApp(context: Context, appName: String, metaSourceTitle: String) {
        val shareBody: String = context.getString(AdKeys.SHARE_TEXT_FORMAT, metaSourceTitle, appName, AppInfo.appStoreUrl)
        val sharingIntent = Intent()
        sharingIntent.action = android.content.Intent.ACTION_SEND
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName)
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        context.startActivity(sharingIntent)
    }

    /**
     * Opens the link built from the url if it is not empty. Otherwise builds it from radio name and country name.
     * @param context Context to access resources
     * @param radioUrl Url
     * @param radioName Radio Name
     * @param countryName Country Name
     */
    fun openLink(context: Context, radioUrl: String?, radioName: String?, countryName: String?) {
        if (!radioUrl.isNullOrEmpty()) {
            runCatching {
                val value: String = context.getString(AdKeys.LINK_URL_FORMAT, Uri.encode(radioUrl))
                val queryIntent = Intent(Intent.ACTION_VIEW)
                queryIntent.data = Uri.parse(value)
                context.startActivity(queryIntent)
            }
        } else if (radioName != null && countryName != null) {
            val value: String = context.getString(AdKeys.LINK_URL_FORMAT, Uri.encode("$radioName $countryName"))
            val queryIntent = Intent(Intent.ACTION_VIEW)
            queryIntent.data = Uri.parse(value)
            context.startActivity(queryIntent)
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Displays given text on the screen on main thread
     * @param context Context to access resources
     * @param message The text to display
     */
    fun showToastOnMainThread(context: Context, message: String) {
        if (message.isEmpty()) {
            return
        }

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /** Formats a duration given in seconds. */
    fun formatDurationShort(seconds: Long): String {
        val s = ""
        return String.format(
            if (seconds < 3600) s else s,
            seconds / 3600, seconds / 60, seconds / 60 % 60, null, null
        )
    }

    /** Formats a duration given in seconds with the root locale. */
    fun formatDurationLong(seconds: Long): String {
        val s = ""
        return String.format(
            Locale.ROOT,
            if (seconds < 3600) s else s,
            seconds / 3600, seconds / 60, seconds / 60 % 60, seconds, seconds % 60
        )
    }

    /**
     * Shows a dialog for choosing an equalizer preset.
     */
    fun showEqualizerPresetDialog(context: Context) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(context.getString(AdKeys.EQUALIZER_DIALOG_TITLE))
        val arrayAdapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        arrayAdapter.add(context.getString(AdKeys.EQUALIZER_NONE_ITEM))
        val equalizer = Equalizer(0, 1)
        val presetCount: Short = equalizer.numberOfPresets
        for (i in 0 until presetCount) {
            val presetName: String = equalizer.getPresetName(i.toShort())
            arrayAdapter.add(presetName)
        }
        equalizer.enabled = false
        alertDialog.setPositiveButton(android.R.string.ok
        ) {
                dialog: DialogInterface, which: Int ->
            dismissDialog(dialog, which)
        }

        val applicationContext: Context = context.applicationContext

        val equalizerPreset: String? = NotificationHelper.getString(applicationContext, AdKeys.EQUALIZER_PRESET_PREF_KEY, "-1")
        alertDialog.setSingleChoiceItems(arrayAdapter, equalizerPreset!!.toShort() + 1) { dialog: DialogInterface, which: Int ->
            NotificationHelper.putString(applicationContext, AdKeys.EQUALIZER_PRESET_PREF_KEY, "${which - 1}")

            ReceiverRegistry.sendBroadcast(context, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        }
        alertDialog.show()
    }

}
