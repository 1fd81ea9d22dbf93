/*
 * Opens the equalizer preset dialog on a freshly set-up activity after removing any saved preset,
 * runs the main looper's pending work, and expects the most recent dialog to be showing, so the
 * dialog must appear even when no preset is stored.
 */
package app.settings

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppHelpersTest {

    @Test
    fun presetDialogOpensBeforeAnyPresetIsSaved() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("equalizer_preset").commit()

        AppHelpers.showEqualizerPresetDialog(activity)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
