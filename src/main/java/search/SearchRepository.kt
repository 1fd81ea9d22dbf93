/*
 * Runs one backend search with the app's codename and the device's first configured locale. It
 * then looks the returned stations up in the local database by their object ids and appends the
 * returned podcasts.
 */
package search

import app.application.BaseApplication
import app.events.BrowsableItem
import app.events.RadioItem
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/**
 * The backend search that the media browser answers searches from cars and assistants with.
 */
object SearchRepository {

    /**
     * The matching radios of the local database in the server's order, then the podcasts. An
     * empty country code searches every country.
     */
    fun search(query: String, countryCode: String): List<BrowsableItem> {
        val app = BaseApplication.getInstance()
        val database = app.database
        val locale = app.resources.configuration.locales[0].toString()
        val result = API.search(database, query, AppInfo.appCodename, countryCode, locale)
        val radios = RadioItem.findAllByIds(database, result.stations.map { it.getObjectId() })
        // filterIsInstance keeps only the Podcast entries of the result's podcast list, and radios
        // always come first in the combined list.
        return radios + result.podcasts.filterIsInstance<Podcast>()
    }
}
