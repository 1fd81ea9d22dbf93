/*
 * Lets list screens sort and label radios and podcasts alike, by id, rank or title.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.content.Context

/** An item of a browse or search list: sorted by title or by rank. */
interface NavigationEntityItem {
    fun getObjectId(): Long
    fun getRank(): Long
    fun getTitle(context: Context): CharSequence
}
