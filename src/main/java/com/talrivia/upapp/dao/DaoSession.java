/*
 * Holds one TagDao and one CollegeDao for a single database session. Each is built from its own
 * copy of the shared config, so each session keeps a separate identity cache; clear empties both
 * caches.
 */
package com.talrivia.upapp.dao;

import android.database.sqlite.SQLiteDatabase;

import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Tag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tagDaoConfig;
    private final TagDao tagDao;

    private final DaoConfig collegeDaoConfig;
    private final CollegeDao collegeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned because initIdentityScope changes the config, and the map is shared by every
        // session made from the same DaoMaster.
        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        collegeDaoConfig = daoConfigMap.get(CollegeDao.class).clone();
        collegeDaoConfig.initIdentityScope(type);

        tagDao = new TagDao(tagDaoConfig, this);
        collegeDao = new CollegeDao(collegeDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic methods can
        // find it.
        registerDao(Tag.class, tagDao);
        registerDao(College.class, collegeDao);
    }
    
    public void clear() {
        tagDaoConfig.getIdentityScope().clear();
        collegeDaoConfig.getIdentityScope().clear();
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public CollegeDao getCollegeDao() {
        return collegeDao;
    }

}
