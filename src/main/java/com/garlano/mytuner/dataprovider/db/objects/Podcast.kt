/*
 * Models a podcast for list screens, media browsing and playback, and stores it in SQLite through
 * the session's raw database. The instance methods adapt the constructor fields to each interface.
 * The object id and media id both come from id, and the rank is always 0. A missing author or
 * artwork becomes an empty string. The companion reads, writes and deletes rows by id with plain
 * SQL, so the column order in the query must match the constructor's parameter order.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.content.Context

import app.dataprovider.entity.DaoSession
import app.events.BrowsableItem
import app.events.MediaEntity
import app.location.Coordinates
import app.media2.MediaType

/**
 * A podcast; the ones the user selected are kept in the "podcasts" table so they load by id.
 */
class Podcast(
    val id: Long,
    val name: String,
    val description: String?,
    val author: String?,
    val artworkUrl: String?
) : NavigationEntityItem, BrowsableItem, MediaEntity {

    override fun getObjectId(): Long = id

    override fun getRank(): Long = 0

    override fun getTitle(context: Context): CharSequence = name

    override fun getTitle(): String = name

    override fun getSelectedEntityType(): MediaType.MediaKind = MediaType.MediaKind.PODCAST

    /**
     * For example, id 42 gives "Podcast:42".
     */
    override fun getMediaID(): String = "Podcast:$id"

    override fun getSubTitle(location: Coordinates?): String = author ?: ""

    override fun getImageURL(): String = artworkUrl ?: ""

    companion object {
        /** The stored podcast with this id, or null. */
        operator fun get(session: DaoSession, id: Long): Podcast? =
            session.database.rawQuery("SELECT id, name, description, author, image_url FROM podcasts WHERE id = ?", arrayOf(id.toString())).use {
                // Columns are read by index in the SELECT's order. A null name becomes empty, and
                // no matching row gives null.
                if (it.moveToFirst()) Podcast(it.getLong(0), it.getString(1) ?: "", it.getString(2), it.getString(3), it.getString(4)) else null
            }

        fun insertOrReplace(session: DaoSession, podcast: Podcast) {
            // SQLite's INSERT OR REPLACE removes any row that conflicts on a unique key before
            // inserting the new one.
            session.database.execSQL(
                "INSERT OR REPLACE INTO podcasts (id, name, description, author, image_url) VALUES (?, ?, ?, ?, ?)",
                arrayOf(podcast.id, podcast.name, podcast.description, podcast.author, podcast.artworkUrl)
            )
        }

        fun delete(session: DaoSession, id: Long) {
            session.database.execSQL("DELETE FROM podcasts WHERE id = ?", arrayOf<Any>(id))
        }
    }
}
