/*
 * greenDAO session holding the single DAO for VZelf; registering it routes generic session calls
 * such as queryRaw and update on VZelf to VZelfDao.
 */
package com.rentedor.pi.greendao;

import com.rentedor.pi.model.VZelf;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vZelfDaoConfig;

    private final VZelfDao vZelfDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope of the requested type.
        vZelfDaoConfig = daoConfigMap.get(VZelfDao.class).clone();
        vZelfDaoConfig.initIdentityScope(type);

        vZelfDao = new VZelfDao(vZelfDaoConfig, this);

        registerDao(VZelf.class, vZelfDao);
    }
    
    public void clear() {
        // Empties that identity scope, so later loads read rows from the database instead of
        // returning cached entities.
        vZelfDaoConfig.clearIdentityScope();
    }

    public VZelfDao getVZelfDao() {
        return vZelfDao;
    }

}
