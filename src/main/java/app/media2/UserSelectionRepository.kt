/*
 * Keeps the user's favourite and recently played radio stations and podcasts as UserPreference
 * rows, each tagged with an object id, a media type code (0 radio, 1 podcast) and a source code (0
 * favourite, 1 recent). Public calls go through shared insert, remove and query helpers, and
 * stored rows are turned back into MediaType values by loading their items. Adding or removing a
 * selection also updates a Podcast cache: podcasts are saved on insert and deleted once no row of
 * any source still refers to them. Single-item add, remove and trim calls send the update
 * broadcast themselves, while deleteSelections and replaceFavorites leave it to their caller.
 */
package app.media2

import android.content.Context
import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.UserPreference
import app.events.BrowsableItem
import app.events.RadioItem
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao.Properties
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import app.util.DateUtils
import util.ReceiverRegistry

object UserSelectionRepository {

    /**
     * Each media kind keeps at most this many recents; addRecent trims back to it after every
     * insert.
     */
    private const val MAX_RECENT = 9

    private fun toTypeCode(kind: MediaType.MediaKind): Int = when (kind) {
        MediaType.MediaKind.RADIO   -> 0
        MediaType.MediaKind.PODCAST -> 1
    }

    private fun toSubtypeCode(source: MediaType.SelectionSource): Int = when (source) {
        MediaType.SelectionSource.FAVORITE -> 0
        MediaType.SelectionSource.RECENT   -> 1
    }

    /**
     * This is the inverse of toTypeCode; any stored type code other than 0 or 1 throws instead of
     * being skipped.
     */
    private fun toMediaType(type: Int): MediaType.MediaKind = when (type) {
        0    -> MediaType.MediaKind.RADIO
        1    -> MediaType.MediaKind.PODCAST
        else -> throw RuntimeException("Unsupported media type! (not radio nor podcast)")
    }

    private fun loadSelectable(session: DaoSession, id: Long, kind: MediaType.MediaKind): BrowsableItem? =
        when (kind) {
            MediaType.MediaKind.RADIO   -> RadioItem.findRadioById(session, id)
            MediaType.MediaKind.PODCAST -> Podcast.get(session, id)
        }

    /**
     * Returns null when the referenced station or podcast can no longer be loaded, so callers drop
     * that row. A null streamId throws here, and a missing sleepTimer becomes position 0.
     */
    private fun UserPreference.toSelection(session: DaoSession, source: MediaType.SelectionSource): MediaType? {
        val kind = toMediaType(this.volume)
        val item = loadSelectable(session, this.preferenceId, kind) ?: return null
        return MediaType(
            item = item,
            streamId = this.streamId!!,
            position = this.sleepTimer ?: 0,
            selectionSource = source
        )
    }

    // -----------------------------------------------------------------------------------------
    // Shared CRUD helpers
    // -----------------------------------------------------------------------------------------

    private fun insertSelection(
        context: Context,
        session: DaoSession,
        selectable: BrowsableItem,
        source: MediaType.SelectionSource,
        streamId: Long,
        sleepTimer: Int
    ) {
        // The fields hold the object id, the type code, the source code, a timestamp-like streamId
        // and an order or position in sleepTimer.
        val userPref = UserPreference().apply {
            preferenceId = selectable.objectId
            volume = toTypeCode(selectable.selectedEntityType)
            fadeSeconds = toSubtypeCode(source)
            // A streamId of 0 means "not given" and is replaced by the current time.
            this.streamId = if (streamId != 0L) streamId else DateUtils.currentTime()
            this.sleepTimer = sleepTimer
        }

        // insertOrReplace lets re-adding the same item overwrite its row rather than fail.
        session.insertOrReplace(userPref)
        // The podcast is cached only after its selection row exists, which matches the cleanup
        // rule in deletePodcastIfUnselected.
        savePodcast(session, selectable)
        ReceiverRegistry.sendBroadcast(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }

    private fun removeSelection(
        context: Context,
        session: DaoSession,
        id: Long,
        kind: MediaType.MediaKind,
        source: MediaType.SelectionSource
    ) {
        val subtypeCond = Properties.Subtype.eq(toSubtypeCode(source))
        val idCond = Properties.Id.eq(id)
        val typeCond = Properties.Type.eq(toTypeCode(kind))

        val deleteQuery = session.userSelectedEntityDao.queryBuilder()
            .where(idCond, typeCond, subtypeCond)
            .buildDelete()

        // The podcast check runs after the delete, so it only sees rows of the other source. For
        // example, a podcast that is still in recents keeps its cache entry when it is
        // unfavourited.
        deleteQuery.executeDeleteWithoutDetachingEntities()
        deletePodcastIfUnselected(session, id, toTypeCode(kind))
        ReceiverRegistry.sendBroadcast(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }

    // -----------------------------------------------------------------------------------------
    // Favorites
    // -----------------------------------------------------------------------------------------

    fun addFavorite(context: Context, session: DaoSession, selectable: BrowsableItem) {
        // New favourites go after the current highest order: with a maximum of 4 the new row gets
        // 5, and with no favourites it gets 1.
        val order = getMaxFavoriteOrder(session) + 1
        insertSelection(context, session, selectable, MediaType.SelectionSource.FAVORITE, DateUtils.currentTime(), order)
    }

    fun removeFavorite(context: Context, session: DaoSession, selectable: BrowsableItem) =
        removeSelection(context, session, selectable.objectId, selectable.selectedEntityType, MediaType.SelectionSource.FAVORITE)

    fun isFavorite(session: DaoSession, selectable: BrowsableItem?): Boolean {
        // A null item is never a favourite.
        selectable ?: return false
        return isSelected(
            session,
            selectable.objectId,
            selectable.selectedEntityType,
            MediaType.SelectionSource.FAVORITE
        )
    }

    /**
     * Borra favoritos por ID (no por object_id):
     * - Recupera primero las filas que se van a borrar para saber tipo y objectId.
     * - Borra por criterio (subtype = FAVORITE && id IN ids).
     * - Limpia la tabla de Podcast donde proceda (tipo=1) sin selección restante.
     *
     * IMPORTANTE: NO emite broadcast aquí.
     */
    fun deleteSelections(session: DaoSession, ids: List<Long>) {
        // 1) Traer filas a borrar (para conocer objectId y type)
        val toDeleteQ = session.userSelectedEntityDao.queryBuilder()
            .where(
                Properties.Subtype.eq(toSubtypeCode(MediaType.SelectionSource.FAVORITE)),
                Properties.Id.`in`(ids)
            )

        // Rows are read before the delete because their object ids and type codes are needed for
        // the podcast cleanup afterwards.
        val rows: List<UserPreference> = toDeleteQ.list()
        val deleteQ = toDeleteQ.buildDelete()

        // 2) Borrar por CONDICIONES (rows guarda copia de datos)
        deleteQ.executeDeleteWithoutDetachingEntities()

        // 3) Limpieza de cache de Podcasts (solo para FAVORITE y tipo podcast)
        rows.forEach {
            deletePodcastIfUnselected(session, it.preferenceId, it.volume)
        }
    }

    fun updateFavorites(context: Context, session: DaoSession,
                        deleteIds: List<Long>,
                        newFavorites: List<MediaType>
    ) = session.runInTx {
            replaceFavorites(session, deleteIds, newFavorites)
        }
    .also {
            ReceiverRegistry.sendBroadcast(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
        }

    fun replaceFavorites(session: DaoSession,
                         deleteIds: List<Long>,
                         newFavorites: List<MediaType>
    ) {
        // Deletion comes first, so a podcast whose cache entry is dropped here is written back by
        // savePodcast below if it is also in newFavorites.
        deleteSelections(session, deleteIds)
        newFavorites.forEach {
            val userSelectedEntity = UserPreference().apply {
                preferenceId = it.item.objectId
                volume = toTypeCode(it.item.selectedEntityType)
                // A value of 0 is the FAVORITE source code, so every row written here is a
                // favourite.
                fadeSeconds = 0
                streamId = it.streamId
                sleepTimer = it.position
            }
            // A kept favourite's row is replaced with its new order.
            session.userSelectedEntityDao.insertOrReplace(userSelectedEntity)
            savePodcast(session, it.item)
        }
    }
    fun getFavorites(
        session: DaoSession,
        mediaTypes: List<MediaType.MediaKind> = MediaType.MediaKind.values().toList()
    ): List<MediaType> {
        // Favourites come back sorted by descending N_ord, with ties broken by the newest
        // Timestamp.
        return queryByTypes(session, MediaType.SelectionSource.FAVORITE, mediaTypes)
    }

    // -----------------------------------------------------------------------------------------
    // Recent
    // -----------------------------------------------------------------------------------------

    fun addRecent(context: Context, session: DaoSession, selectable: BrowsableItem) {
        // A recent stores the current time and order 0. Re-adding an existing item replaces its
        // row with a fresh time.
        insertSelection(context, session, selectable, MediaType.SelectionSource.RECENT, DateUtils.currentTime(), 0)
        // Only the kind just added is trimmed, because each kind has its own limit.
        trimRecent(context, session, selectable.selectedEntityType, MediaType.SelectionSource.RECENT, MAX_RECENT)
    }

    fun getRecent(
        session: DaoSession,
        mediaTypes: List<MediaType.MediaKind> = MediaType.MediaKind.values().toList()
    ): List<MediaType> {
        return queryByTypes(session, MediaType.SelectionSource.RECENT, mediaTypes)
    }

    private fun trimRecent(
        context: Context,
        session: DaoSession,
        kind: MediaType.MediaKind,
        source: MediaType.SelectionSource,
        max: Int
    ) {
        // Entries come newest first, and the size counts only rows whose items still load.
        val entries = queryByTypes(session, source, listOf(kind))
        if (entries.size > max) {
            // At most one row is removed per call. With 10 loadable entries the oldest is dropped,
            // leaving 9. removeSelection then sends a second broadcast.
            val lastEntry = entries[entries.size - 1]
            removeSelection(context, session, lastEntry.item.objectId, kind, source)
        }
    }

    // -----------------------------------------------------------------------------------------
    // Shared queries / helpers
    // -----------------------------------------------------------------------------------------

    private fun queryByTypes(
        session: DaoSession,
        source: MediaType.SelectionSource,
        kinds: List<MediaType.MediaKind>
    ): List<MediaType> {
        val subtypeCode = toSubtypeCode(source)
        val typeCodes = kinds.map { toTypeCode(it) }.toTypedArray()

        val query = session.userSelectedEntityDao.queryBuilder()
            .where(Properties.Subtype.eq(subtypeCode))
            .where(Properties.Type.`in`(*typeCodes))
            .apply { if (subtypeCode == 0) orderDesc(Properties.N_ord) }
            .orderDesc(Properties.Timestamp)

        val result = mutableListOf<MediaType>()
        for (selected in query.list()) {
            // Rows whose items fail to load are skipped silently, so the result can be shorter
            // than the row count.
            selected.toSelection(session, source)?.also { result.add(it) }
        }

        return result
    }

    private fun isSelected(
        session: DaoSession,
        id: Long,
        kind: MediaType.MediaKind,
        source: MediaType.SelectionSource
    ): Boolean {
        val typeCode = toTypeCode(kind)
        val subtypeCode = toSubtypeCode(source)
        val query = session.userSelectedEntityDao.queryBuilder()
            .where(Properties.Id.eq(id))
            .where(Properties.Type.eq(typeCode))
            .where(Properties.Subtype.eq(subtypeCode))
        return query.count() > 0
    }

    /**
     * Unlike isSelected, this ignores the source, so a row in either favourites or recents counts.
     */
    private fun hasSelection(session: DaoSession, id: Long, type: Int): Boolean {
        val query = session.userSelectedEntityDao.queryBuilder()
            .where(Properties.Id.eq(id))
            .where(Properties.Type.eq(type))
        return query.count() > 0
    }

    private fun deletePodcastIfUnselected(session: DaoSession, id: Long, type: Int) {
        // Only type code 1, the podcast code, has a cache to clean; radio rows never reach
        // Podcast.delete.
        if (!hasSelection(session, id, type) && type == 1) {
            Podcast.delete(session, id)
        }
    }

    private fun savePodcast(session: DaoSession, selectable: BrowsableItem?) {
        // Only Podcast instances are cached, and other BrowsableItem types are ignored.
        if (selectable is Podcast) {
            Podcast.insertOrReplace(session, selectable)
        }
    }

    // -----------------------------------------------------------------------------------------
    // Public helpers
    // -----------------------------------------------------------------------------------------
    fun toggleFavorite(context: Context, session: DaoSession, selectable: BrowsableItem): Boolean {
        // Returns the new state: false after removing the favourite, true after adding it.
        return if (isFavorite(session, selectable)) {
            removeFavorite(context, session, selectable)
            false
        } else {
            addFavorite(context, session, selectable)
            true
        }
    }

    private fun getMaxFavoriteOrder(session: DaoSession): Int {
        val favorites = session.userSelectedEntityDao.queryBuilder()
            .where(Properties.Subtype.eq(toSubtypeCode(MediaType.SelectionSource.FAVORITE)))
            .orderDesc(Properties.N_ord)
            .limit(1)
            .list()

        return if (favorites.isEmpty()) {
            0
        } else {
            // The order value is kept in sleepTimer, which is where addFavorite and
            // replaceFavorites write it.
            favorites.first().sleepTimer ?: 0
        }
    }
    // -----------------------------------------------------------------------------------------
    // Last Recent (last item across specific kinds)
    // -----------------------------------------------------------------------------------------

    fun getLastRecent(session: DaoSession, mediaTypes: List<MediaType.MediaKind>): MediaType? {
        val subtypeCode = toSubtypeCode(MediaType.SelectionSource.RECENT)
        val typeCodes = mediaTypes.map { toTypeCode(it) }.toTypedArray()

        // Takes the single newest recent row across all given kinds, regardless of kind.
        val result = session.userSelectedEntityDao.queryBuilder()
            .where(Properties.Subtype.eq(subtypeCode))
            .where(Properties.Type.`in`(*typeCodes))
            .orderDesc(Properties.Timestamp)
            .limit(1)
            .unique()

        // Null when there are no recents, or when the newest row's item can no longer be loaded;
        // no older row is tried instead.
        return result?.let { it.toSelection(session, MediaType.SelectionSource.RECENT) }
    }

}
