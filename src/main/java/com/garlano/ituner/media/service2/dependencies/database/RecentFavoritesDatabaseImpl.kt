/*
 * Implements recent and favorite storage by delegating to static UserSelectedEntity helpers. Each
 * call fetches the DAO session from the application singleton rather than keeping one. Only the
 * favorite toggle adds behavior, reporting to analytics when the item becomes a favorite.
 */
package com.garlano.ituner.media.service2.dependencies.database

import android.content.Context
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

internal class RecentFavoritesDatabaseImpl(private val context: Context,
                                           private val appCodename: String,
                                           private val analyticsManager: AnalyticsManager2
) : RecentFavoritesDatabase {

    override fun createRecent(userSelectable: UserSelectable) {
        // Looked up per call, so these methods depend on the application instance being set up
        // before use.
        val daoSession: DaoSession = MyApplication.getInstance().daoSession
        UserSelectedEntity.createRecent(context, daoSession, userSelectable)
    }

    override fun isFavorite(userSelectable: UserSelectable): Boolean {
        val daoSession: DaoSession = MyApplication.getInstance().daoSession
        return UserSelectedEntity.isFavorite(daoSession, userSelectable)
    }

    override fun isRecent(userSelectable: UserSelectable): Boolean {
        val daoSession: DaoSession = MyApplication.getInstance().daoSession
        return UserSelectedEntity.isRecent(daoSession, userSelectable)
    }

    override fun toggleFavoriteSync(userSelectable: UserSelectable): Boolean {
        val daoSession: DaoSession = MyApplication.getInstance().daoSession
        val newFavorite = UserSelectedEntity.toggleAsFavoriteAndSync(context, daoSession, userSelectable)
        // Only a result of true is reported, so removing a favorite sends no analytics event, but
        // the result is returned either way.
        if (newFavorite) {
            analyticsManager.addedToFavorites()
        }
        return newFavorite
    }
}
