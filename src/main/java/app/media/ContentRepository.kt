/*
 * Reads radio stations, regions, countries and genres from the application's database, and gets
 * podcasts through PodcastCache. Most queries are scoped to the country whose code is stored in
 * UserPrefs. Each method fetches the database session from BaseApplication on every call, so the
 * only state held here is the location provider passed in. Country-scoped methods first resolve
 * the preference code to a CountryItem row and then query by that row's id. Limits below zero
 * become 1000.
 */
package app.media

import app.application.BaseApplication
import app.events.CountryItem
import app.events.GenreItem
import app.events.PodcastEpisode
import app.events.RadioItem
import app.events.RegionItem
import app.preference.dialog.UserPrefs
import catalog.StationCountry
import catalog.StationGenre
import location.LocationProvider
import model.StationRegion
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/**
 * Accesso alle radio tramite database e ai podcast tramite Api.
 */

class ContentRepository(private val getLocation: LocationProvider) {

    fun getPopularPodcasts(): List<Podcast> {
        val dao = BaseApplication.getActiveInstance().database
        // Here countryCode is the property read from UserPrefs, and the `!!` means a code with no
        // matching row ends the call with a NullPointerException.
        val currentCountry = CountryItem.findByCode(dao, countryCode)!!

        val countryCode = currentCountry.code
        // If the API fails and nothing is cached, PodcastCache returns null, which becomes an
        // empty list here.
        return PodcastCache.getPodcastsByCountry(countryCode) ?: emptyList()
    }

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> {
        // forceRefresh is always true, so each call goes to the network and replaces that
        // podcast's cached episodes.
        return PodcastCache.getEpisodes(podcastId, true) ?: emptyList()
    }

    /**
     * Read from UserPrefs on every access, so a changed preference applies to the next query
     * without rebuilding this object.
     */
    val countryCode: String
        get() = UserPrefs.getCountryCode(false)

    fun getRadiosByIds(ids: List<Long>): HashMap<Long, RadioItem> {
        return RadioItem.mapByIds(BaseApplication.getActiveInstance().database, ids)
    }

    fun getRadiosByIdsSorted(ids: List<Long>): List<RadioItem> {
        return RadioItem.findAllByIds(BaseApplication.getActiveInstance().database, ids)
    }

    fun getAllRadios(): List<StationRegion> {
            val dao = BaseApplication.getActiveInstance().database
            // Runs one count query per region returned, to fill radiosCount.
            return RegionItem.getAllWithRadios(dao).map { item ->
                StationRegion(
                    id = item.id,
                    name = item.name,
                    radiosCount = RadioItem.countRadiosInList(dao, item.id)
                )
            }
        }

    fun getNearbyRadios(maxSize: Int): List<RadioItem> {
        // Without a known location there is nothing to measure distance from, so the result is
        // empty.
        val loc = getLocation.currentLocation ?: return emptyList()

        // A negative size means no caller limit: -1 becomes 1000, while 0 and 20 pass unchanged.
        val amount = if (maxSize < 0) 1000 else maxSize
        val dao = BaseApplication.getActiveInstance().database

        return RadioItem.getClosestRadios(dao, loc, amount) ?: emptyList()
    }

    fun getGenres(): List<StationCountry> {
            val dao = BaseApplication.getActiveInstance().database
            val currentCountry = CountryItem.findByCode(dao, this.countryCode)

            if (currentCountry != null) {
                // Builds StationCountry entries, each with its radio count, from the countries
                // this query returns for the current country's id; a null result gives an empty
                // list.
                val countries = CountryItem.getCountriesWithRadios(dao, currentCountry.id)
                return countries?.map { item ->
                    StationCountry(
                        id = item.id,
                        name = item.name,
                        radioAmount = RadioItem.countRadiosByCountry(dao, item.id)
                    )
                } ?: emptyList()
            } else {
                // Unlike getTopRadios, an unknown country code is an error here rather than an
                // empty result.
                throw RuntimeException("Null country when getting list of genres!")
            }
        }

    fun getCountryGenres(): List<StationGenre> {
            val dao = BaseApplication.getActiveInstance().database
            val currentCountry = CountryItem.findByCode(dao, this.countryCode) ?:
            throw RuntimeException("Null country when getting list of genres!")

            // Each genre gets the number of radios that match both the current country and that
            // genre.
            return GenreItem.getGenresForCountry(dao, currentCountry.id)?.map { genre ->
                StationGenre(
                    id = genre.id,
                    name = genre.name,
                    radios = RadioItem.countRadiosByCountryAndGenre(dao, currentCountry.id, genre.id)
                )
            } ?: emptyList()
        }

    fun getRadiosByGenre(idGenre: Long, maxElems: Int): List<RadioItem> {
        // Same limit rule as getNearbyRadios: a negative value becomes 1000.
        val maxSize = when {
            maxElems < 0 -> 1000
            else -> maxElems
        }
        val database = BaseApplication.getActiveInstance().database
        return RadioItem.getRadiosInList(database, idGenre, maxSize)
    }

    fun getRadiosByCountry(maxElems: Int): List<RadioItem> {
        val dao = BaseApplication.getActiveInstance().database
        val maxSize = if (maxElems < 0) 1000 else maxElems
        val currentCountry = CountryItem.findByCode(dao, countryCode)

        // Example: with no row for the stored code, the top radios are returned; a row with
        // isShowInList set adds the current location, which may be null, to the country query; any
        // other row queries by country alone.
        return when {
            currentCountry == null -> RadioItem.getTopRadios(dao, maxSize)!!
            currentCountry.isShowInList -> RadioItem.getRadiosForCountryAndLocation(
                dao, currentCountry.id, getLocation.currentLocation, maxSize
            )!!
            else -> RadioItem.getRadiosByCountry(dao, currentCountry.id, maxSize)!!
        }
    }

    fun getRadiosInRange(startingRadioFrom: Long?, startingRadioTo: Long?): List<RadioItem> {
        val dao = BaseApplication.getActiveInstance().database
        val currentCountry = CountryItem.findByCode(dao, countryCode) ?:
        throw RuntimeException("Null country when getting list of genres!")

        // Both range bounds may be null and are passed to the filter query unchanged.
        return RadioItem.getRadiosByFilters(dao, currentCountry.id, startingRadioFrom, startingRadioTo) ?: emptyList()
    }

    fun searchRadios(query: String): RadioItem? {
        // The country comes from UserPrefs.getCountryItem instead of the code lookup used
        // elsewhere, and at most one radio is returned.
        return RadioItem.findByNameInCountry(BaseApplication.getActiveInstance().database, query, UserPrefs.getCountryItem())
    }

    fun getTopRadios(): List<RadioItem> {
            val dao = BaseApplication.getActiveInstance().database
            val currentCountry = CountryItem.findByCode(dao, countryCode)
            return when {
                // A fixed limit of 1000 is used, and a missing country row yields an empty list
                // instead of an exception.
                currentCountry != null -> RadioItem.getRadiosByCountryKey(
                    dao,
                    currentCountry.id,
                    1000
                )
                else -> emptyList()
            }
        }

    fun hasFavorites(): Boolean {
        // Answers from RegionItem.hasRadios on the database, not from the user's favourites list.
        return RegionItem.hasRadios(BaseApplication.getActiveInstance().database)
    }
}
