/*
 * Creates one DAO per table for a single session and registers each under an entity class. The
 * greenDAO session base then routes its generic entity methods to a DAO by the entity's class.
 * Each DAO gets its own copy of the master's config with the identity scope chosen for this
 * session. The getters expose the DAOs, as City uses getCityDao and getCountryDao.
 */
package app.dataprovider.entity;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOEventEntityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSessionRecordDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSongEventRecordDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOEpisodeRecordDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPendingTargetDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** Holds one DAO per table for the lifetime of a session. */
public class DaoSession extends AbstractDaoSession {

    /**
     * Final and set once in the constructor, so each session keeps exactly one DAO per table for
     * its whole life.
     */
    private final GDAORadioDao radioDao;
    private final GDAOStreamDao streamDao;
    private final GDAOCountryDao countryDao;
    private final GDAOSettingsDao settingsDao;
    private final GDAOUserSelectedEntityDao userSelectedEntityDao;
    private final GDAOCityDao cityDao;
    private final GDAOGenreDao genreDao;
    private final GDAOStateDao stateDao;
    private final GDAORadioGenreDao radioGenreDao;
    private final GDAORadioListDetailDao radioListDetailDao;
    private final GDAORadioCityDao radioCityDao;
    private final GDAOEventEntityDao eventEntityDao;
    private final GDAOSessionRecordDao sessionRecordDao;
    private final GDAOSongEventRecordDao songEventRecordDao;
    private final GDAOEpisodeRecordDao episodeRecordDao;
    private final GDAOPendingTargetDao pendingTargetDao;

    /**
     * type decides the identity scope of every DAO in this session; DaoMaster.newSession without
     * arguments passes Session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config comes from the entry DaoMaster registered for that DAO class; a class
        // missing there makes the lookup null and this constructor fails with a
        // NullPointerException.
        radioDao = new GDAORadioDao(config(daoConfigMap, GDAORadioDao.class, type), this);
        streamDao = new GDAOStreamDao(config(daoConfigMap, GDAOStreamDao.class, type), this);
        countryDao = new GDAOCountryDao(config(daoConfigMap, GDAOCountryDao.class, type), this);
        settingsDao = new GDAOSettingsDao(config(daoConfigMap, GDAOSettingsDao.class, type), this);
        userSelectedEntityDao = new GDAOUserSelectedEntityDao(config(daoConfigMap, GDAOUserSelectedEntityDao.class, type), this);

        // registerDao ties an entity class to a DAO. A generic call such as insert looks the DAO
        // up by the entity's class, and an unregistered class fails with a DaoException.
        registerDao(Radio.class, radioDao);
        registerDao(Stream.class, streamDao);
        registerDao(Country.class, countryDao);
        registerDao(KeyValue.class, settingsDao);
        cityDao = new GDAOCityDao(config(daoConfigMap, GDAOCityDao.class, type), this);
        genreDao = new GDAOGenreDao(config(daoConfigMap, GDAOGenreDao.class, type), this);
        stateDao = new GDAOStateDao(config(daoConfigMap, GDAOStateDao.class, type), this);
        radioGenreDao = new GDAORadioGenreDao(config(daoConfigMap, GDAORadioGenreDao.class, type), this);
        radioListDetailDao = new GDAORadioListDetailDao(config(daoConfigMap, GDAORadioListDetailDao.class, type), this);
        radioCityDao = new GDAORadioCityDao(config(daoConfigMap, GDAORadioCityDao.class, type), this);
        eventEntityDao = new GDAOEventEntityDao(config(daoConfigMap, GDAOEventEntityDao.class, type), this);
        sessionRecordDao = new GDAOSessionRecordDao(config(daoConfigMap, GDAOSessionRecordDao.class, type), this);
        songEventRecordDao = new GDAOSongEventRecordDao(config(daoConfigMap, GDAOSongEventRecordDao.class, type), this);
        episodeRecordDao = new GDAOEpisodeRecordDao(config(daoConfigMap, GDAOEpisodeRecordDao.class, type), this);
        pendingTargetDao = new GDAOPendingTargetDao(config(daoConfigMap, GDAOPendingTargetDao.class, type), this);

        // The second group follows the same rule: instances of the entity class named here are
        // routed to the DAO beside it.
        registerDao(UserPreference.class, userSelectedEntityDao);
        registerDao(City.class, cityDao);
        registerDao(Genre.class, genreDao);
        registerDao(Region2.class, stateDao);
        registerDao(RadioCityLink.class, radioGenreDao);
        registerDao(RadioGenreLink.class, radioListDetailDao);
        registerDao(RadioTag.class, radioCityDao);
        registerDao(EventEntity.class, eventEntityDao);
        registerDao(SessionRecord.class, sessionRecordDao);
        registerDao(SongEventRecord.class, songEventRecordDao);
        registerDao(EpisodeRecord.class, episodeRecordDao);
        registerDao(PendingTarget.class, pendingTargetDao);
    }

    /**
     * Clones the master's config because that map is shared by every session of the same
     * DaoMaster. Initializing the identity scope on the copy gives this session its own entity
     * cache, so two sessions never share loaded objects.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map, Class<?> daoClass, IdentityScopeType type) {
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    /**
     * Returns the same instance for the whole session; the getters below are all plain field
     * reads.
     */
    public GDAORadioDao getRadioDao() {
        return radioDao;
    }

    public GDAOStreamDao getStreamDao() {
        return streamDao;
    }

    /**
     * City.getCountry loads a city's country by key through this DAO.
     */
    public GDAOCountryDao getCountryDao() {
        return countryDao;
    }

    public GDAOSettingsDao getSettingsDao() {
        return settingsDao;
    }

    public GDAOUserSelectedEntityDao getUserSelectedEntityDao() {
        return userSelectedEntityDao;
    }

    /**
     * City.attach takes this DAO, tying an attached city to this session.
     */
    public GDAOCityDao getCityDao() {
        return cityDao;
    }

    public GDAOGenreDao getGenreDao() {
        return genreDao;
    }

    public GDAOStateDao getStateDao() {
        return stateDao;
    }

    public GDAORadioGenreDao getRadioGenreDao() {
        return radioGenreDao;
    }

    public GDAORadioListDetailDao getRadioListDetailDao() {
        return radioListDetailDao;
    }

    public GDAORadioCityDao getRadioCityDao() {
        return radioCityDao;
    }

    public GDAOEventEntityDao getEventEntityDao() {
        return eventEntityDao;
    }

    public GDAOSessionRecordDao getSessionRecordDao() {
        return sessionRecordDao;
    }

    public GDAOSongEventRecordDao getSongEventRecordDao() {
        return songEventRecordDao;
    }

    public GDAOEpisodeRecordDao getEpisodeRecordDao() {
        return episodeRecordDao;
    }

    public GDAOPendingTargetDao getPendingTargetDao() {
        return pendingTargetDao;
    }
}
