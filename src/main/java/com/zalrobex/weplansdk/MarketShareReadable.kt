/*
 * A report holds two lists taken at one date. One lists installed apps, each with its InstallType.
 * The other lists app events, each with an AppState plus the NetworkType and CoverageLevel in use
 * at the time. InstallType and AppState each store an explicit Int code with 0 for Unknown, so
 * stored codes stay the same if the constants are reordered. Changing a code breaks reading of
 * values already stored.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** A market share report: the installed apps and the app install events, taken at a date. */
interface MarketShareReadable {
    val date: WeplanDate
    val appMarketShareList: List<AppMarketShareReadable>
    val marketAppEventList: List<MarketAppEvent>

    /** Whether app names go with the package names. */
    fun shouldSendAppName(): Boolean
}

/** An installed app: its package, name and how it was installed. */
interface AppMarketShareReadable {
    val packageName: String
    val appName: String
    val installType: InstallType
}

/** An app install or uninstall, with the connection and network it happened on. */
interface MarketAppEvent {
    val packageName: String
    val appState: AppState
    val connection: NetworkType
    val network: CoverageLevel
}

/** How an app got on the device, stored by its code. */
enum class InstallType(val value: Int) { Unknown(0), User(1), System(2) }

/** What happened to an app, stored by its code. */
enum class AppState(val value: Int) { Unknown(0), Installed(1), Uninstalled(2), Updated(3) }
