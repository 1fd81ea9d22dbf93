/*
 * Searches stations and podcasts through the API after stripping filler terms from the query, and
 * sends click feedback tied to a search id.
 */
package com.tordato.countryradios.repositories.search

import android.os.Build
import app.application.BaseApplication
import app.media2.MediaType.MediaKind
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.API

object SearchRepositoryImpl : SearchRepository {

    override suspend fun search(initialQuery: String, countryCode: String): SearchResult {
        // Blank input returns an empty result without calling the API.
        if (initialQuery.isBlank()) {
            return SearchResult()
        }

        //Clean up the query text
        var query = initialQuery
        // Removes the listed words wherever they appear as substrings, matching case exactly, then
        // collapses whitespace runs without trimming; "Rock FM 101" becomes "Rock  101", then
        // "Rock 101".
        query = query.replace("radio|FM|AM|unknown|DAB|kbps|MHz|rádio|无线电|radyo|Радио|Радіо|ラジオ|라디오|rádió|रेडियो|Útvarp|Rozhlas|راديو|电台|電台".toRegex(), "")
        query = query.replace("\\s+".toRegex(), " ")

        val app = BaseApplication.getInstance()
        val daoSession = app.database

        val appCodename = AppInfo.appCodename
        // Gives the primary locale as a string such as "en_US": Android N and later read the
        // locale list, older versions the single locale field.
        val userLang = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            app.resources.configuration.locales[0]
        } else {
            app.resources.configuration.locale
        }).toString()

        val result = API.search(daoSession, query, appCodename, countryCode, userLang)

        return SearchResult(
            stations = result.stations,
            podcasts = result.podcasts,
            searchUuid = result.searchUuid
        )
    }

    override fun trackResultClick(searchUuid: String, position: Int, type: MediaKind, objectId: Long) {
        API.searchFeedback(AppInfo.appCodename, searchUuid, position, type.name.lowercase(), objectId)
    }
}
