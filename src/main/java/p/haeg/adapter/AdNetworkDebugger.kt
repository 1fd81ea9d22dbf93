/*
 * Formats the integrated ad networks as a boxed text table and writes the whole table to
 * ErrorLogger in a single call. The header shows the block-all flag and the session API key. Each
 * map entry becomes one row, in the TreeMap's key order. A row has four cells: a display name, the
 * adapter's getKey(), getAdVersion() and getAdapterStatus(). appendCentered pads each cell and
 * closes it with a border.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.util.TreeMap

object AdNetworkDebugger {

    /**
     * Nothing is returned; the table is only logged.
     */
    fun printTable(integratedAdnetworks: TreeMap<AdSdk, SdkAdapterBase>) {
        val sb = StringBuilder()
        sb.append(" \n")
            .append("                 ")
            .append(" \n")
            .append("                         +--------------------------------------------------------------------+\n")
            .append("                         |##########                    APPHARBR                    ##########|\n")
            .append("                         |##########             AD NETWORKS DEBUGGER               ##########|\n")
            .append("                         |##########             SDK Version - 2.19.3               ##########|\n")
            .append("                         |##########       Is Debug With Block All - ${AdSdkManager.isBlockAll()}          ##########|\n")
            .append("                         |########## API KEY - ${SessionInfo.apiKey} ##########|\n")
            .append("                         +--------------------------------------------------------------------+\n")
            .append("     +--------------------------------------------------------------------------------------------------------+\n")
            .append("     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n")
            .append("     ----------------------------------------------------------------------------------------------------------")

        integratedAdnetworks.entries.forEach {
            sb.append("\n")
                .append("     |")

            // Three networks get fixed combined labels. Every other network shows its displayName
            // in upper case.
            appendCentered(
                str = when (it.key) {
                    AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
                    AdSdk.FYBER -> "DTExchange (Fyber)"
                    AdSdk.FACEBOOK -> "Meta (Facebook)"
                    else -> it.key.displayName.uppercase()
                },
                width = 25,
                builder = sb
            )

            appendCentered(
                str = it.value.getKey(),
                width = 21,
                builder = sb
            )

            appendCentered(
                str = it.value.getAdVersion(),
                width = 32,
                builder = sb
            )

            appendCentered(
                str = it.value.getAdapterStatus().toString(),
                width = 23,
                builder = sb
            )
        }
        sb.append("\n")
            .append("     +--------------------------------------------------------------------------------------------------------+")
            .append("\n")
            .append("  ")
        // The header, rows and footer are logged as one string, so they stay together in the log.
        ErrorLogger.log(sb.toString())
    }

    /**
     * Pads str on both sides and ends the cell with "|". When str fits, the cell takes width + 1
     * characters. For example, width 25 and "MAX" give pCenter 11, then 11 spaces, "MAX", 11
     * spaces and "|", which is 26 characters. If str is longer than width, pCenter is zero or
     * negative and the padding disappears, so the border moves right.
     */
    fun appendCentered(
        str: String,
        width: Int,
        builder: StringBuilder,
    ) {
        val pCenter = (width - str.length) / 2
        builder.appendSpaces(pCenter - 1)
        builder.append(str)
        // This adds pCenter - 1 spaces, and the single space appended next brings the right
        // padding up to pCenter.
        builder.appendSpaces(pCenter - 2)
        builder.append(" ")
        // Integer division dropped one column when width - str.length is odd. This extra space
        // puts it back on the right; for example, 21 - 4 = 17 gives 8 spaces on the left and 9 on
        // the right.
        if ((width - str.length) % 2 != 0) builder.append(" ")
        builder.append("|")
    }

    // Appends count + 1 spaces, none for a negative count
    fun StringBuilder.appendSpaces(count: Int) {
        for (i in 0..count) {
            append(" ")
        }
    }
}
