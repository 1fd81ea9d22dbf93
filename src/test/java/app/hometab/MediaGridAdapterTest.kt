/*
 * Drives the station grid built by GridAdapterFactory under Robolectric to check how native ad
 * rows behave. lockedGrid waits until ads are on, attaches a RecyclerView to a fresh activity and
 * switches the adapter to grid mode. Each test then loads four radios with replaceItems and idles
 * the main looper, so rows are bound and laid out before they are inspected. PlaceholderAds
 * decides whether an ad request fills, and the purchase helpers change the locked state. The
 * @After method resets both, so a filled ad or a Pro purchase does not carry over into the next
 * test.
 */
package app.hometab

import adlist.AdListItem
import ads.DebugFlags
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.entity.Radio
import app.events.RadioItem
import appstate.AppInfo
import billing.answerProPurchase
import billing.forgetProPurchase
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ads.PlaceholderAds
import ui.grid.GridAdapterFactory
import ui.nativeads.BaseNativeAdsAdapter

@RunWith(RobolectricTestRunner::class)
class MediaGridAdapterTest {

    @After
    fun noFillAgain() {
        // Runs after every test, including failing ones, so fill and purchase state never leak
        // between tests.
        PlaceholderAds.setFill(false)
        forgetProPurchase()
    }

    /**
     * Radios with ids 1 to 4. JUnit creates a new test instance for each method, so every test
     * gets its own list.
     */
    private val radios = (1L..4L).map { RadioItem(Radio(it, 0L, "Radio $it", "radio-$it", true, false, false, "", "", "", 1L)) }

    /** The station grid of the app's factory, in grid mode, in a locked app with ads on. */
    private fun lockedGrid(): RecyclerView {
        // Ads turn on once the first activity has loaded the consent information (a locked app).
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Polls for up to 10 s and idles the main looper between checks so the work posted to it
        // can run. The loop just ends at the deadline without failing itself.
        val deadline = System.currentTimeMillis() + 10_000
        while (!DebugFlags.isEnabled && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val list = RecyclerView(activity)
        // Setting the list as content view gives it a parent and a size, so it can lay out
        // children. The children lookups below depend on those laid-out children.
        activity.setContentView(list)
        // The factory sets its adapter on list, which the tests read back and cast to
        // MediaGridAdapter.
        GridAdapterFactory.createStationAdapter(activity, list).setGrid(true)
        return list
    }

    @Test
    fun aGridAdRowLoadsTheNativeAdOfTheAppsSelectorOverTheWholeRow() {
        val list = lockedGrid()
        val activity = list.context
        val adapter = list.adapter as MediaGridAdapter
        fun adRow(): ViewGroup {
            // Every call reloads the items, so an ad request made after setFill(true) sees the new
            // fill setting.
            adapter.replaceItems(activity, radios)
            shadowOf(Looper.getMainLooper()).idle()
            // Takes the first on-screen child held by a NativeAdViewHolder; first throws
            // NoSuchElementException if no ad row is laid out.
            val row = list.children.first { list.getChildViewHolder(it) is BaseNativeAdsAdapter.NativeAdViewHolder } as ViewGroup
            // The row's content fills the row, leaving no blank gap below it.
            val content = (row.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
            assertEquals(row.height, content.getChildAt(0).height)
            return content
        }

        // No fill: the row keeps its placeholder.
        assertFalse(adRow().getChildAt(0) is NativeAdView)

        // With fill on, the reload puts a NativeAdView with its own child views into the same
        // slot.
        PlaceholderAds.setFill(true)
        val ad = adRow().getChildAt(0)
        assertTrue(ad is NativeAdView)
        assertTrue((ad as ViewGroup).childCount > 0)
    }

    @Test
    fun aProPurchaseWhileTheGridShowsAdRowsDropsThemWithoutCrashingTheLayout() {
        // A locked app with filled ad rows in the grid; 4 radios keep every row, the ad
        // row too, on screen, so positions past the new count are laid out again.
        val list = lockedGrid()
        val activity = list.context
        val adapter = list.adapter as MediaGridAdapter
        // Fill is switched on before loading, so the ad rows are bound with filled ads when the
        // purchase arrives.
        PlaceholderAds.setFill(true)
        adapter.replaceItems(activity, radios)
        shadowOf(Looper.getMainLooper()).idle()
        // Checks the precondition both in the adapter's items and among the laid-out children, and
        // confirms the app starts locked.
        assertTrue(adapter.items.any { it is AdListItem.NativeAdItem })
        assertTrue(list.children.any { list.getChildViewHolder(it) is BaseNativeAdsAdapter.NativeAdViewHolder })
        assertTrue(AppInfo.isLocked())

        // The billing module tells the app's listeners that Pro was bought; the app unlocks.
        answerProPurchase()
        assertFalse(AppInfo.isLocked())

        // As the home tab's purchase listener does: the list reloads without ads and lays out.
        adapter.reloadAds(activity)
        // Idling lets the adapter's change notifications lay the list out again. Afterwards the
        // item count must equal the four radios, so no ad item is left.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(adapter.items.any { it is AdListItem.NativeAdItem })
        assertFalse(list.children.any { list.getChildViewHolder(it) is BaseNativeAdsAdapter.NativeAdViewHolder })
        assertEquals(radios.size, adapter.itemCount)
    }
}
