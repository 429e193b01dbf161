/*
 * Gives one unit of work access to six DAOs, each with its own identity scope of the requested
 * type. The constructor copies each shared DaoConfig from the master's map and sets up the copy's
 * identity scope. It then builds the DAO on that copy and registers it under its entity class, so
 * generic session calls on an entity reach the right DAO. Because the copies belong to this
 * session, two sessions keep separate caches of loaded objects. clear empties this session's
 * caches without touching the database.
 */
package com.miletra.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.miletra.greendao.User;
import com.miletra.greendao.NewsListBean;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.CommentJsonStringBean;
import com.miletra.greendao.CommentJsonStringBean2;
import com.miletra.greendao.InteractDetailBean;

import com.miletra.greendao.UserDao;
import com.miletra.greendao.NewsListBeanDao;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.greendao.CommentJsonStringBeanDao;
import com.miletra.greendao.CommentJsonStringBean2Dao;
import com.miletra.greendao.InteractDetailBeanDao;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig newsListBeanDaoConfig;
    private final DaoConfig jsonStringBeanDaoConfig;
    private final DaoConfig commentJsonStringBeanDaoConfig;
    private final DaoConfig commentJsonStringBean2DaoConfig;
    private final DaoConfig interactDetailBeanDaoConfig;

    private final UserDao userDao;
    private final NewsListBeanDao newsListBeanDao;
    private final JsonStringBeanDao jsonStringBeanDao;
    private final CommentJsonStringBeanDao commentJsonStringBeanDao;
    private final CommentJsonStringBean2Dao commentJsonStringBean2Dao;
    private final InteractDetailBeanDao interactDetailBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the master's shared entry, which other
        // sessions clone too; if the master never registered UserDao, get returns null and clone
        // throws.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // Must come before the DAO below is constructed, since the DAO is built from this config.
        userDaoConfig.initIdentityScope(type);

        newsListBeanDaoConfig = daoConfigMap.get(NewsListBeanDao.class).clone();
        newsListBeanDaoConfig.initIdentityScope(type);

        jsonStringBeanDaoConfig = daoConfigMap.get(JsonStringBeanDao.class).clone();
        jsonStringBeanDaoConfig.initIdentityScope(type);

        commentJsonStringBeanDaoConfig = daoConfigMap.get(CommentJsonStringBeanDao.class).clone();
        commentJsonStringBeanDaoConfig.initIdentityScope(type);

        commentJsonStringBean2DaoConfig = daoConfigMap.get(CommentJsonStringBean2Dao.class).clone();
        commentJsonStringBean2DaoConfig.initIdentityScope(type);

        interactDetailBeanDaoConfig = daoConfigMap.get(InteractDetailBeanDao.class).clone();
        interactDetailBeanDaoConfig.initIdentityScope(type);

        // Passing this lets the DAO reach its session.
        userDao = new UserDao(userDaoConfig, this);
        newsListBeanDao = new NewsListBeanDao(newsListBeanDaoConfig, this);
        jsonStringBeanDao = new JsonStringBeanDao(jsonStringBeanDaoConfig, this);
        commentJsonStringBeanDao = new CommentJsonStringBeanDao(commentJsonStringBeanDaoConfig, this);
        commentJsonStringBean2Dao = new CommentJsonStringBean2Dao(commentJsonStringBean2DaoConfig, this);
        interactDetailBeanDao = new InteractDetailBeanDao(interactDetailBeanDaoConfig, this);

        // Maps the entity class to its DAO for the session's methods that take only an entity.
        registerDao(User.class, userDao);
        registerDao(NewsListBean.class, newsListBeanDao);
        registerDao(JsonStringBean.class, jsonStringBeanDao);
        registerDao(CommentJsonStringBean.class, commentJsonStringBeanDao);
        registerDao(CommentJsonStringBean2.class, commentJsonStringBean2Dao);
        registerDao(InteractDetailBean.class, interactDetailBeanDao);
    }
    
    /**
     * Drops the cached objects of all six DAOs, so later loads build fresh instances from the
     * rows; the rows themselves are unchanged.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        newsListBeanDaoConfig.getIdentityScope().clear();
        jsonStringBeanDaoConfig.getIdentityScope().clear();
        commentJsonStringBeanDaoConfig.getIdentityScope().clear();
        commentJsonStringBean2DaoConfig.getIdentityScope().clear();
        interactDetailBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the one DAO built for this session; repeated calls give the same
     * instance.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public NewsListBeanDao getNewsListBeanDao() {
        return newsListBeanDao;
    }

    public JsonStringBeanDao getJsonStringBeanDao() {
        return jsonStringBeanDao;
    }

    public CommentJsonStringBeanDao getCommentJsonStringBeanDao() {
        return commentJsonStringBeanDao;
    }

    public CommentJsonStringBean2Dao getCommentJsonStringBean2Dao() {
        return commentJsonStringBean2Dao;
    }

    public InteractDetailBeanDao getInteractDetailBeanDao() {
        return interactDetailBeanDao;
    }
}
