/*
 * Wraps a stored radio entity as a list item, loading it by id through the session's radio DAO.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.content.Context

import app.dataprovider.entity.DaoSession

/** A stored radio as a list item; its rank is its position in the catalog order. */
class Radio(val radio: app.dataprovider.entity.Radio) : NavigationEntityItem {

    override fun getObjectId(): Long = radio.radioId

    /**
     * A null stateId ranks as 0.
     */
    override fun getRank(): Long = radio.stateId ?: 0

    override fun getTitle(context: Context): CharSequence = radio.name ?: ""

    companion object {
        fun get(session: DaoSession, id: Long): Radio? = session.radioDao.load(id)?.let { Radio(it) }
    }
}
