package com.miletra.standard;

import android.content.Context;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.standard.homepage.model.HomePageConfigModel;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.stubserver.StubServer;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the home screens' tests share: the city and app statics as start-up leaves them, fresh
 * singletons for the new application, and a stored user whose token the stand-in knows.
 */
public final class HomeFixture {

    private HomeFixture() {
    }

    public static void resetStatics() throws Exception {
        Config.PKID = "1";
        Config.APPID = "zz01";
        CommonConstant.NEWSTYPE.REGION_ID = "1";
        CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE = "1";
        CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE = "2";
        CommonConstant.URL.CITY_NAME = "枣庄市";
        for (Class<?> c : new Class<?>[]{HomePageConfigModel.class, CityDataModel.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field cities = CityDataModel.class.getDeclaredField("cities");
        cities.setAccessible(true);
        ((List<?>) cities.get(null)).clear();
    }

    /** Seeded user 1 logged in with the given token, on both sides. */
    public static User storeUser(Context ctx, StubServer server, String token) {
        JsonObject u = server.store.find("users", "pkid", "1");
        u.addProperty("userToken", token);
        UserInfoManager.getUser(ctx);
        User user = new User();
        user.setPkid("1");
        user.setUserAccount("13800000001");
        user.setUserPhone("13800000001");
        user.setNickName("城市居民");
        user.setUserToken(token);
        UserInfoManager.setUser(user);
        UserInfoManager.saveDate();
        return user;
    }
}
