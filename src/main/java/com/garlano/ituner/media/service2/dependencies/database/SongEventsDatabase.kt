/*
 * Contract for storing a song event in a caller-supplied DAO session, given its radio, song, raw
 * metadata and start time.
 */
package com.garlano.ituner.media.service2.dependencies.database

import app.dataprovider.entity.DaoSession
import java.util.Date

interface SongEventsDatabase {
    fun reportEvent(daoSession: DaoSession,
                    radioId: Long,
                    songId: Long,
                    rawMetadata: String,
                    actionTaken: Boolean,
                    metadataStartDate: Date)
}
