/*
 * CLIENT_WHITELIST is an XML resource id of the kind ClientValidator reads its allow list from.
 */
package app.resources

import com.tordato.countryradios.R

/**
 * XML resources the media service reads.
 */
object XmlResources {
    @JvmField val CLIENT_WHITELIST = R.xml.allowed_media_browser_callers
}
