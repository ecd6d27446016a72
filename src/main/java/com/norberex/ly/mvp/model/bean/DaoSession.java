/*
 * Holds one greenDAO session over a database. The constructor clones the shared config for
 * BookRecordBeanDao, gives the clone an identity scope of the requested type, builds the DAO on it
 * and registers it for BookRecordBean, so entity operations through this session reach that DAO.
 */
package com.norberex.ly.mvp.model.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookRecordBeanDaoConfig;

    private final BookRecordBeanDao bookRecordBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope stays separate from the
        // config kept in the shared map.
        bookRecordBeanDaoConfig = daoConfigMap.get(BookRecordBeanDao.class).clone();
        bookRecordBeanDaoConfig.initIdentityScope(type);

        bookRecordBeanDao = new BookRecordBeanDao(bookRecordBeanDaoConfig, this);

        registerDao(BookRecordBean.class, bookRecordBeanDao);
    }
    
    /**
     * Empties only the cached entity identities; the rows in the database stay.
     */
    public void clear() {
        bookRecordBeanDaoConfig.clearIdentityScope();
    }

    public BookRecordBeanDao getBookRecordBeanDao() {
        return bookRecordBeanDao;
    }

}
