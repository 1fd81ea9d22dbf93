package app.dataprovider.entity;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** Holds one DAO per table for the lifetime of a session. */
public class DaoSession extends AbstractDaoSession {

    private final GDAORadioDao radioDao;
    private final GDAOStreamDao streamDao;
    private final GDAOCountryDao countryDao;
    private final GDAOSettingsDao settingsDao;
    private final GDAOUserSelectedEntityDao userSelectedEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        radioDao = new GDAORadioDao(config(daoConfigMap, GDAORadioDao.class, type), this);
        streamDao = new GDAOStreamDao(config(daoConfigMap, GDAOStreamDao.class, type), this);
        countryDao = new GDAOCountryDao(config(daoConfigMap, GDAOCountryDao.class, type), this);
        settingsDao = new GDAOSettingsDao(config(daoConfigMap, GDAOSettingsDao.class, type), this);
        userSelectedEntityDao = new GDAOUserSelectedEntityDao(config(daoConfigMap, GDAOUserSelectedEntityDao.class, type), this);

        registerDao(Radio.class, radioDao);
        registerDao(Stream.class, streamDao);
        registerDao(Country.class, countryDao);
        registerDao(KeyValue.class, settingsDao);
        registerDao(UserPreference.class, userSelectedEntityDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map, Class<?> daoClass, IdentityScopeType type) {
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public GDAORadioDao getRadioDao() {
        return radioDao;
    }

    public GDAOStreamDao getStreamDao() {
        return streamDao;
    }

    public GDAOCountryDao getCountryDao() {
        return countryDao;
    }

    public GDAOSettingsDao getSettingsDao() {
        return settingsDao;
    }

    public GDAOUserSelectedEntityDao getUserSelectedEntityDao() {
        return userSelectedEntityDao;
    }
}
