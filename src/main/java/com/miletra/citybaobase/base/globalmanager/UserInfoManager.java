/*
 * Keeps the logged-in User in a static cache backed by the greenDAO database named "User". getUser
 * opens the database and reads the first stored row only while either the cache or userDao is
 * empty. setUser replaces the cached object without writing it, and saveDate writes it back
 * through the DAO. logainAgain chooses a login screen from the stored click count.
 */
package com.miletra.citybaobase.base.globalmanager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.User;
import com.miletra.greendao.UserDao;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserInfoManager {

    private static User user = null;
    public static UserDao userDao = null;

    public static User getUser(Context context) {
        // Both must be set for a cache hit. After setUser(null), or when the table is empty, each
        // call opens the database and queries again.
        if (user != null && userDao != null) {
            return user;
        }
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "User", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        userDao = daoSession.getUserDao();
        QueryBuilder<User> qb = userDao.queryBuilder();
        List<User> users2 = qb.list();
        if (users2.size() == 0) {
            user = null;
        } else {
            // With several rows, only the first one listed is used; it is read again by its row
            // id.
            user = userDao.loadByRowId(users2.get(0).getId());
        }
        return user;
    }

    public static void saveDate() {
        // This does nothing until getUser has created userDao, even if setUser has already given
        // it a user.
        if (user == null || userDao == null) {
            return;
        }
        userDao.insertOrReplace(user);
    }

    public static void setUser(User muser) {

        // Only the in-memory cache changes; saveDate must be called to store the user.
        user = muser;

    }

    /**
     * 重新登录
     */
    public static void logainAgain(Context context, boolean isGoMain) {
       //默认登录5次使用验证码登录
        if(CityBaoApplication.getApplication().getSharedPreferencesUserClickCount() < 5) {
            // Example: a count of 4 opens CodeLoginActivity, and a count of 5 or more opens
            // LoginActivity.
            context.startActivity(new Intent(context, CodeLoginActivity.class));
        }
        else{
            context.startActivity(new Intent(context, LoginActivity.class));

        }
    }


}
