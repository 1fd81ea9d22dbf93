/*
 * Stores and reads event rows through the DaoSession's event DAO. addEvent formats the start date
 * to a string before inserting, loadEvents turns every stored row into an Event through toEvent,
 * and endSession deletes the whole table.
 */
package app.events

import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.EventEntity
import app.util.DateUtils
import java.util.Date

object EventStore {

    data class Event(
        val id: Long,
        val startDate: String,
        val startVolume: Float,
        val endVolume: Float
    )

    @JvmStatic
    fun loadEvents(session: DaoSession): MutableList<Event> =
        session.eventEntityDao.loadAll().map { eventEntity -> toEvent(eventEntity) }.toMutableList()

    @JvmStatic
    fun addEvent(session: DaoSession, startDate: Date, startVol: Float, endVol: Float) {
        val eventEntity = EventEntity()
        // The date is stored as formatted text, so the loaded Event.startDate holds that string
        // rather than a Date.
        eventEntity.start_date = DateUtils.formatDate(startDate)
        eventEntity.start_volume = startVol
        eventEntity.end_volume = endVol

        session.eventEntityDao.insert(eventEntity)
    }

    @JvmStatic
    fun endSession(session: DaoSession) {
        // This removes every event row, not only those added since the last load.
        session.eventEntityDao.deleteAll()
    }

    fun toEvent(eventEntity: EventEntity): Event {
        return Event(
            id = eventEntity.id.toLong(),
            startDate = eventEntity.start_date,
            startVolume = eventEntity.start_volume.toFloat(),
            endVolume = eventEntity.end_volume.toFloat()
        )
    }
}
