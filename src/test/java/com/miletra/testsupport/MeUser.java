/*
 * Puts the seeded user with pkid 1 into a logged-in state on both sides. A fresh token from the
 * server's store is written into that user's record. A greenDAO User with the same token and the
 * record's profile fields is built and saved through UserInfoManager. stored() drops the cached
 * user and DAO, so the next getUser reads the saved row back from the database instead of
 * returning the object held in memory.
 */
package com.miletra.testsupport;

import android.content.Context;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.stubserver.Store;
import com.miletra.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

/** The seeded user (pkid 1) logged in: a token issued on the stand-in and the user stored in greenDAO. */
public final class MeUser {
    private MeUser() {
    }

    public static User login(StubServer server) {
        JsonObject u = server.store.find("users", "pkid", "1");
        // The token comes from the store and is put into both the server record and the app user,
        // so the two sides agree.
        String token = server.store.newToken();
        u.addProperty("userToken", token);
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfoManager.getUser(ctx);
        User user = new User();
        user.setPkid("1");
        user.setUserToken(token);
        user.setUserAccount(Store.s(u, "userAccount"));
        user.setUserPhone(Store.s(u, "userPhone"));
        user.setNickName(Store.s(u, "nickName"));
        user.setUserSex(Store.s(u, "userSex"));
        user.setUserSign(Store.s(u, "userSign"));
        user.setHeadImg(Store.s(u, "headImg"));
        user.setUserPwd(Store.s(u, "userPwd"));
        user.setThirdUnionId(Store.s(u, "thirdUnionId"));
        UserInfoManager.setUser(user);
        UserInfoManager.saveDate();
        return user;
    }

    /** The user as greenDAO holds it now (read again from the database). */
    public static User stored() {
        // Without clearing both the user and the DAO, getUser could hand back the in-memory object
        // rather than the row saveDate wrote.
        UserInfoManager.setUser(null);
        UserInfoManager.userDao = null;
        return UserInfoManager.getUser(RuntimeEnvironment.getApplication());
    }
}
