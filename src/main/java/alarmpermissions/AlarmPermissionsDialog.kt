/*
 * Builds an alert from the AdKeys texts. Its action button passes the activity and its package
 * name to ExactAlarmPermissions, and cancel just closes the dialog.
 */
package alarmpermissions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.ui.styles.AdKeys
import com.garlano.ituner.utils.ExactAlarmPermissions

/**
 * Asks for the exact-alarm permission the alarm and the sleep timer need, and opens its setting.
 */
class AlarmPermissionsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity throws unless the fragment is attached; the activity is also kept for
        // the button's click handler.
        val activity = requireActivity()
        return AlertDialog.Builder(activity)
            .setTitle(AdKeys.exactAlarmPermissionTitle)
            .setMessage(AdKeys.exactAlarmPermissionText)
            .setPositiveButton(AdKeys.exactAlarmPermissionAction) { _, _ ->
                ExactAlarmPermissions.openExactAlarmSettings(activity, activity.packageName)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
