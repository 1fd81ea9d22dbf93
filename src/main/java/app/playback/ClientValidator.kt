/*
 * Reads the allow-list XML once, at construction, into a set of package names. Each caller check
 * is then answered from its uid and the package name it reports.
 */
package app.playback

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Process
import org.xmlpull.v1.XmlPullParser

/**
 * Tells which apps may browse the media service: this app, the system, and the packages named
 * in the allow-list XML (`<signature package="..."/>` entries).
 */
class ClientValidator(private val context: Context, allowListRes: Int) {

    private val allowedPackages: Set<String> = readPackages(context.resources.getXml(allowListRes))

    /**
     * Either uid test alone passes, so a caller running as this app or as the system passes
     * whatever package name it reports.
     */
    fun isKnownCaller(callingPackage: String, callingUid: Int): Boolean =
        callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID ||
            callingPackage == context.packageName || callingPackage in allowedPackages

    private fun readPackages(parser: XmlResourceParser): Set<String> = parser.use {
        val packages = mutableSetOf<String>()
        // Collects the package attribute of every start tag, not only signature tags, and skips
        // tags without one. use closes the parser when reading ends.
        while (it.next() != XmlPullParser.END_DOCUMENT) {
            if (it.eventType == XmlPullParser.START_TAG) it.getAttributeValue(null, "package")?.let(packages::add)
        }
        packages
    }
}
