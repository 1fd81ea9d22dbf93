/*
 * Exposes the main navigation graph's XML resource id as a static field.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Navigation graph ids, read from R (aapt 1 has no navigation folder, so the graphs are XML resources).
 */
object NavigationRes {
    @JvmField val mainGraph = R.xml.main_graph
}
