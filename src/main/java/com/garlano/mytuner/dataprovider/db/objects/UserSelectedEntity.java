/*
 * Keeps the user's favorite and recent radios, podcasts and music as greenDAO rows of id, type,
 * subtype and timestamp, and wraps each row for callers. Creating a row also copies music and
 * podcast objects into their own base tables. Deleting removes the row first, then drops that
 * base-table copy once no row of the same id and type is left under any subtype. Each create or
 * delete that reaches the database ends by sending a USER_SELECTED_UPDATE event through
 * EventsHelper. Recents are capped by createRecent, and getAll returns rows newest first.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.google.common.collect.Collections2;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class UserSelectedEntity {
    /**
     * Type codes stored in the Type column; getObject has no case for TYPE_NONE, so it throws for
     * that value.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_RADIO = 0;
    public static final int TYPE_PODCAST = 1;
    public static final int TYPE_MUSIC = 2;

    public static final String STR_TYPE_RADIO = "radio";
    public static final String STR_TYPE_PODCAST = "podcast";
    public static final String STR_TYPE_MUSIC = "music";

    /**
     * Subtype codes stored in the Subtype column; the base-table cleanup counts rows of every
     * subtype, so a favorite row keeps the copy alive after its recent row is deleted.
     */
    public static final int SUBTYPE_FAVORITE = 0;
    public static final int SUBTYPE_RECENT = 1;
    public static final int SUBTYPE_DISABLED = 2;

    /**
     * The wrapped row; the getters and setters below read and change it in memory, and nothing in
     * this class writes those changes back.
     */
    private final GDAOUserSelectedEntity mDbUserSelectedEntity;

    private UserSelectedEntity(GDAOUserSelectedEntity dbUserSelectedEntity) {
        mDbUserSelectedEntity = dbUserSelectedEntity;
    }

    /**
     * Only Music and Podcast objects are copied; a null object and every other kind, radios
     * included, are skipped.
     */
    private static void addToBaseTable(DaoSession daoSession, UserSelectable object) {
        if (object != null) {
            if (object instanceof Music) {
                Music.insertOrReplace(daoSession, (Music) object);
            } else if (object instanceof Podcast) {
                Podcast.insertOrReplace(daoSession, (Podcast) object);
            }
        }
    }

    /**
     * A null input gives null rather than an empty list, and null elements are dropped, so the
     * result can be shorter than the input.
     */
    private static List<UserSelectedEntity> convertList(List<GDAOUserSelectedEntity> dbObj) {
        if (dbObj == null) return null;
        List<UserSelectedEntity> userSelectedEntities = new ArrayList<>();
        for (GDAOUserSelectedEntity userSelectedEntity : dbObj) {
            if (userSelectedEntity != null) {
                userSelectedEntities.add(new UserSelectedEntity(userSelectedEntity));
            }
        }
        return userSelectedEntities;
    }

    /**
     * A timestamp of 0 means now, in seconds, so 12,345 ms since the epoch is stored as 12; the
     * event is sent only after insertOrReplace returns.
     */
    public static void create(Context context, DaoSession daoSession, long objectId, int type,
                              int subtype, long timestamp) {

        GDAOUserSelectedEntity dbUserSelectedEntity = new GDAOUserSelectedEntity();
        dbUserSelectedEntity.setId(objectId);
        dbUserSelectedEntity.setType(type);
        dbUserSelectedEntity.setSubtype(subtype);
        if (timestamp == 0) timestamp = getCurrentTimeInSeconds();
        dbUserSelectedEntity.setTimestamp(timestamp);

        daoSession.insertOrReplace(dbUserSelectedEntity);
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    /**
     * A null object returns before any write or event; the user-selected row is written before the
     * base-table copy.
     */
    public static void create(Context context, DaoSession daoSession, UserSelectable object,
                              int subtype, long timestamp) {
        if (object == null) {
            return;
        }
        create(context, daoSession, object.getObjectId(), object.getSelectedEntityType(),
                subtype, timestamp);
        addToBaseTable(daoSession, object);
    }

    public static void createFavoriteAndSync(Context context, DaoSession daoSession,
                                             UserSelectable object) {
        create(context, daoSession, object, SUBTYPE_FAVORITE, getCurrentTimeInSeconds());
    }

    /**
     * getAll sorts newest first, so deleteOlder drops the oldest row of this type once there are
     * more than nine; for example, nine radio recents plus a new one makes ten, and the one with
     * the smallest timestamp is removed.
     */
    public static void createRecent(Context context, DaoSession daoSession, UserSelectable object) {
        create(context, daoSession, object, SUBTYPE_RECENT, getCurrentTimeInSeconds());
        deleteOlder(context, daoSession, object.getSelectedEntityType(), SUBTYPE_RECENT, 9);
    }

    /**
     * The delete must run before deleteFromBaseTable, because that cleanup only removes the base
     * copy when no matching row remains.
     */
    public static void delete(Context context, DaoSession daoSession, long objectId,
                              int type, int subtype) {
        GDAOUserSelectedEntityDao dao = daoSession.getGDAOUserSelectedEntityDao();
        QueryBuilder<GDAOUserSelectedEntity> queryBuilder = dao.queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Id.eq(objectId),
                        GDAOUserSelectedEntityDao.Properties.Type.eq(type),
                        GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype));
        // Runs the delete in SQL and leaves any entities already loaded in the session cache as
        // they are.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        deleteFromBaseTable(daoSession, objectId, type);
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    public static void delete(Context context, DaoSession daoSession, UserSelectable object,
                              int subtype) {
        if (object == null) {
            return;
        }
        delete(context, daoSession, object.getObjectId(), object.getSelectedEntityType(), subtype);
    }

    /**
     * The matching rows are listed before the delete, because their ids and types are needed
     * afterwards for base-table cleanup, and the same query would find nothing once the delete has
     * run.
     */
    public static void deleteAll(Context context, DaoSession daoSession, int subtype) {
        GDAOUserSelectedEntityDao dao = daoSession.getGDAOUserSelectedEntityDao();
        QueryBuilder<GDAOUserSelectedEntity> qb = dao.queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype));
        List<GDAOUserSelectedEntity> favoritesList = qb.list();
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
        for (GDAOUserSelectedEntity fav : favoritesList) {
            deleteFromBaseTable(daoSession, fav.getId(), fav.getType());
        }
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    public static void deleteAllFavorites(Context context, DaoSession daoSession) {
        deleteAll(context, daoSession, SUBTYPE_FAVORITE);
    }

    public static void deleteFavoriteAndSync(Context context, DaoSession daoSession,
                                             UserSelectable object) {
        delete(context, daoSession, object, SUBTYPE_FAVORITE);
    }

    /**
     * The remaining-row check ignores subtype, and radios have no case here, so a radio is never
     * removed from its base table by this class.
     */
    private static void deleteFromBaseTable(DaoSession daoSession, Long id, int type) {
        if (!isUserSelectedEntity(daoSession, id, type)) {
            switch (type) {
                case UserSelectedEntity.TYPE_PODCAST:
                    Podcast.delete(daoSession, id);
                    break;
                case UserSelectedEntity.TYPE_MUSIC:
                    Music.delete(daoSession, id);
                    break;
            }
        }
    }

    /**
     * Removes at most one row per call, the last and therefore oldest entry, and only when the
     * count is above max.
     */
    private static void deleteOlder(Context context, DaoSession daoSession, int type,
                                    int subtype, int max) {
        List<UserSelectedEntity> entities = getAll(daoSession, subtype, new int[]{type});
        if (entities != null && entities.size() > max) {
            UserSelectedEntity entity = entities.get(entities.size() - 1);
            delete(context, daoSession, entity.getId(), entity.getType(), subtype);
        }
    }

    /**
     * The int type codes are boxed into an Object array for the IN clause; rows are sorted by
     * timestamp ascending and then reversed, so timestamps 100, 300 and 200 come back as 300, 200,
     * 100.
     */
    public static List<UserSelectedEntity> getAll(DaoSession daoSession, int subtype,
                                                  int[] filterTypes) {
        Object[] filtersArr = new Object[filterTypes.length];
        for (int i = 0; i < filterTypes.length; i++) {
            filtersArr[i] = filterTypes[i];
        }

        GDAOUserSelectedEntityDao dao = daoSession.getGDAOUserSelectedEntityDao();
        QueryBuilder<GDAOUserSelectedEntity> queryBuilder = dao.queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype))
                .where(GDAOUserSelectedEntityDao.Properties.Type.in(filtersArr))
                .orderAsc(GDAOUserSelectedEntityDao.Properties.Timestamp);

        return Collections2.reverse(convertList(queryBuilder.list()));
    }

    private static long getCurrentTimeInSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static boolean isFavorite(DaoSession daoSession, UserSelectable object) {
        return isUserSelectedEntity(daoSession, object, SUBTYPE_FAVORITE);
    }

    public static boolean isRecent(DaoSession daoSession, UserSelectable object) {
        return isUserSelectedEntity(daoSession, object, SUBTYPE_RECENT);
    }

    public static boolean isUserSelectedEntity(DaoSession daoSession, long objectId, int type, int subtype) {
        GDAOUserSelectedEntityDao dao = daoSession.getGDAOUserSelectedEntityDao();
        QueryBuilder<GDAOUserSelectedEntity> queryBuilder = dao.queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Id.eq(objectId),
                        GDAOUserSelectedEntityDao.Properties.Type.eq(type),
                        GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype));
        return queryBuilder.count() > 0;
    }

    /**
     * Matches rows of any subtype, which is what deleteFromBaseTable needs to decide whether a
     * base copy is still referenced.
     */
    public static boolean isUserSelectedEntity(DaoSession daoSession, long objectId, int type) {
        GDAOUserSelectedEntityDao dao = daoSession.getGDAOUserSelectedEntityDao();
        QueryBuilder<GDAOUserSelectedEntity> queryBuilder = dao.queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Id.eq(objectId),
                        GDAOUserSelectedEntityDao.Properties.Type.eq(type));
        return queryBuilder.count() > 0;
    }

    /**
     * A null entity gives false without running a query.
     */
    public static boolean isUserSelectedEntity(DaoSession daoSession, UserSelectable entity,
                                               int subtype) {
        return entity != null && isUserSelectedEntity(daoSession, entity.getObjectId(),
                entity.getSelectedEntityType(), subtype);
    }

    public static void removeRecent(Context context, DaoSession daoSession, UserSelectable object) {
        delete(context, daoSession, object, SUBTYPE_RECENT);
    }

    /**
     * Returns the new state: true when the object has just become a favorite, false when its
     * favorite row was removed.
     */
    public static boolean toggleAsFavoriteAndSync(Context context, DaoSession daoSession,
                                                  UserSelectable object) {
        if (isFavorite(daoSession, object)) {
            deleteFavoriteAndSync(context, daoSession, object);
            return false;
        } else {
            createFavoriteAndSync(context, daoSession, object);
            return true;
        }
    }

    public long getId() {
        return mDbUserSelectedEntity.getId();
    }

    /**
     * Looks up the id in the table that matches the stored type; any other type code throws an
     * Error instead of returning null.
     */
    public UserSelectable getObject(DaoSession daoSession) {
        switch (getType()) {
            case TYPE_RADIO:
                return Radio.get(daoSession, getId());
            case TYPE_PODCAST:
                return Podcast.get(daoSession, getId());
            case TYPE_MUSIC:
                return Music.get(daoSession, getId());
        }
        throw new Error("Unsupported type!");
    }

    public int getSubtype() {
        return mDbUserSelectedEntity.getSubtype();
    }

    public long getTimestamp() {
        return mDbUserSelectedEntity.getTimestamp();
    }

    public int getType() {
        return mDbUserSelectedEntity.getType();
    }

    public boolean isFavorite() {
        return getSubtype() == SUBTYPE_FAVORITE;
    }

    public boolean isMusic() {
        return getType() == TYPE_MUSIC;
    }

    public boolean isPodcast() {
        return getType() == TYPE_PODCAST;
    }

    public boolean isRadio() {
        return getType() == TYPE_RADIO;
    }

    public boolean isRecent() {
        return getSubtype() == SUBTYPE_RECENT;
    }

    public void setId(long id) {
        mDbUserSelectedEntity.setId(id);
    }

    public void setType(int type) {
        mDbUserSelectedEntity.setType(type);
    }
}
