/*
 * Looks up the radio that owns a stream with one raw query, and returns both ids together or null.
 */
package app.events

import app.dataprovider.entity.DaoSession

/** The radio a stream belongs to, so a play of the stream can be stored for its radio. */
class SessionTarget(val streamId: Long, val radioId: Long) {

    companion object {
        /** Null when the stream is not in the database. */
        fun find(session: DaoSession, streamId: Long): SessionTarget? =
            session.database.rawQuery("SELECT radio FROM stream WHERE id = ?", arrayOf(streamId.toString())).use {
                // A row whose radio column is null gives null, just as a missing row does. use
                // closes the cursor in both cases.
                if (it.moveToFirst() && !it.isNull(0)) SessionTarget(streamId, it.getLong(0)) else null
            }
    }
}
