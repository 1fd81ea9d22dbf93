/*
 * Feeds ViewPager2 one page per HomeTab from a nullable list that setTabs replaces before
 * notifying the pager. Each page's stable id is the hash of its tab key. getItemId and
 * containsItem share that hash so saved fragments follow their tab when the list changes. The
 * fixed keys get their own fragments, and any other key gets a HomeTabItemFragment.
 */
package app.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.home.recent.RecentTabFragment
import app.home2.HomeFragment
import com.tordato.countryradios.screens.home.HomeTabItemFragment
import hometab.HomeTab
import com.tordato.countryradios.screens.home.nearme.NearMeFragment

class HomeTabsAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {
    @JvmField
    var tabs: List<HomeTab>? = null


    fun indexOfType(tabType: String): Int {
        // Gives -1 both when tabs is null and when no key matches.
        return tabs?.indexOfFirst { it.key == tabType } ?: -1
    }

    fun getTabTitle(destinationPosition: Int): CharSequence {
        // Only a null list yields ""; an out-of-range position on a non-null list throws.
        return tabs?.get(destinationPosition)?.name ?: ""
    }

    fun getTabType(destinationPosition: Int): String {
        return tabs?.get(destinationPosition)?.key ?: ""
    }

    fun setTabs(newTabsData: List<HomeTab>) {
        tabs = newTabsData
        notifyDataSetChanged()
    }

    override fun containsItem(itemId: Long): Boolean {
        // Must use the same key hash as getItemId, or the pager would drop or keep the wrong saved
        // fragments; keys with equal hashes count as one item.
        return tabs?.map { it.key.hashCode().toLong() }?.contains(itemId) ?: false
    }

    override fun createFragment(position: Int): Fragment {
        // Throws if the pager asks for a page before setTabs has supplied a list.
        val type = tabs!![position].key
        return when (type) {
            "FAVORITES" -> HomeFragment()

            "RECENTS" -> RecentTabFragment()

            "NEAR_ME" -> NearMeFragment()

            else -> HomeTabItemFragment.create(type)
        }
    }

    override fun getItemCount(): Int {
        return tabs?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return requireNotNull(tabs)[position].key.hashCode().toLong()
    }

    fun indexOfFirstNonFixedTab(): Int {
        // NEAR_ME counts as non-fixed here, unlike FAVORITES and RECENTS.
        return tabs?.indexOfFirst { it.key != "FAVORITES" && it.key != "RECENTS" } ?: -1
    }

    inline fun indexOfFirst(predicate: (HomeTab) -> Boolean): Int = tabs?.indexOfFirst(predicate) ?: -1
}
