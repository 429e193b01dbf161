package com.miletra.citybaobase.citycircle;

import android.content.Context;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.User;
import com.miletra.stubserver.StubServer;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the city-circle tests: the seeded city, and the seeded user 1 (城市居民, the author of
 * posts 103, 106, 109 and 112) logged in with a token the stand-in knows.
 */
public final class CircleTestSupport {
    public static final String TOKEN = "tok-circle-1";

    private CircleTestSupport() {
    }

    public static void resetStatics() {
        Config.LOGIN_URL = "http://api.citybao.example:8080/";
        Config.PKID = "1";
        Config.APPID = "zz01";
        CommonConstant.NEWSTYPE.REGION_ID = "1";
    }

    public static void logIn(StubServer server) {
        JsonObject u = server.store.find("users", "pkid", "1");
        u.addProperty("userToken", TOKEN);
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfoManager.getUser(ctx);
        User user = new User();
        user.setPkid("1");
        user.setUserToken(TOKEN);
        user.setNickName("城市居民");
        user.setUserPhone("13800000001");
        UserInfoManager.setUser(user);
        UserInfoManager.saveDate();
    }

    /** Nobody logged in: the cached user and the stored row go. */
    public static void logOut() {
        UserInfoManager.setUser(null);
        new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "User", null)
                .getWritableDatabase()).newSession().getUserDao().deleteAll();
    }
}
