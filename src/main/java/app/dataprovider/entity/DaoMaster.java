/*
 * Builds the greenDAO configuration for the bundled schema. The constructor wraps the Android
 * database and registers every DAO class, which creates one DaoConfig per table in the shared
 * daoConfigMap. newSession hands that map to a DaoSession, which constructs the DAOs themselves.
 * SCHEMA_VERSION is also the SQLite version DatabaseOpenHelper expects.
 */
package app.dataprovider.entity;

import android.database.sqlite.SQLiteDatabase;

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

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1050000): knows all DAOs of the bundled ituner.sqlite. The tables
 * come with the bundled file, so nothing is created here.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * DatabaseOpenHelper opens with this number, so a bundled file with a higher user_version
     * would fail to open under SQLiteOpenHelper's default downgrade handling.
     */
    public static final int SCHEMA_VERSION = 1050000;

    public DaoMaster(SQLiteDatabase db) {
        // Every DAO class that DaoSession constructs must be registered here, or its config lookup
        // in DaoSession finds null.
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(GDAORadioDao.class);
        registerDaoClass(GDAOStreamDao.class);
        registerDaoClass(GDAOCountryDao.class);
        registerDaoClass(GDAOSettingsDao.class);
        registerDaoClass(GDAOUserSelectedEntityDao.class);
        registerDaoClass(GDAOCityDao.class);
        registerDaoClass(GDAOGenreDao.class);
        registerDaoClass(GDAOStateDao.class);
        registerDaoClass(GDAORadioGenreDao.class);
        registerDaoClass(GDAORadioListDetailDao.class);
        registerDaoClass(GDAORadioCityDao.class);
        registerDaoClass(GDAOEventEntityDao.class);
        registerDaoClass(GDAOSessionRecordDao.class);
        registerDaoClass(GDAOSongEventRecordDao.class);
        registerDaoClass(GDAOEpisodeRecordDao.class);
        registerDaoClass(GDAOPendingTargetDao.class);
    }

    /**
     * Session scope caches loaded entities per session, so loading the same key twice in one
     * session returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * IdentityScopeType.None, for example, gives a session with no entity caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
