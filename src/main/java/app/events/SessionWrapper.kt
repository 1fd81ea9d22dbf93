/*
 * Appends session rows, each holding a session id and a date formatted by DateUtils, and reads
 * them back through read-only getters. The two insert methods differ only in the startup flag they
 * set, and deleteAll clears the whole table.
 */
package app.events

import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.SessionRecord
import app.util.DateUtils
import java.util.Date

class SessionWrapper private constructor(private val entity: SessionRecord) {

    val date: String get() = entity.date
    val sessionId: String get() = entity.session_id
    val isStartup: Boolean get() = entity.startup

    companion object {

        fun insertSession(session: DaoSession, sessionId: String, date: Date) {
            val entity = SessionRecord()
            entity.setSession_id(sessionId)
            entity.setDate(DateUtils.format(date))
            entity.setStartup(false)
            // insert rather than insertOrReplace, so each call adds a new row.
            session.sessionRecordDao.insert(entity)
        }

        fun insertStartupSession(session: DaoSession, sessionId: String, date: Date) {
            val entity = SessionRecord()
            entity.setSession_id(sessionId)
            entity.setDate(DateUtils.format(date))
            entity.setStartup(true)
            session.sessionRecordDao.insert(entity)
        }

        fun deleteAll(session: DaoSession) {
            session.sessionRecordDao.deleteAll()
        }

        fun getAll(session: DaoSession): List<SessionWrapper>? {
            // Returns null if the DAO returns null; null rows are skipped.
            return session.sessionRecordDao.loadAll()?.mapNotNull { item -> item?.let { SessionWrapper(it) } }
        }
    }

}
