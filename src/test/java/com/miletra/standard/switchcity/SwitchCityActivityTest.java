/*
 * Drives the older city-switch flow for a user already logged in with token "tok-switch". Start-up
 * of HomePageActivity fills SwitchCityModel's list, and getInPreference then starts
 * SwitchCityActivity with type 1. Tapping the 大理城市宝 row must open MainActivity and finish the
 * switch screen. It must also set the city's app id, region code and entry id in Config and
 * CommonConstant, save the app id in the city preferences and move the server's regionId to "2".
 */
package com.miletra.standard.switchcity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.HomePageActivity;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.LoginScreenTest;
import com.miletra.standard.login.model.SwitchCityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchCityActivityTest extends LoginScreenTest {
    private static final String PHONE = "13800000001";

    @Test
    public void olderCityScreenSwitchesTheCityOfTheLoggedInUser() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The server record carries the same token the app is given below, so requests made with
        // it match this user.
        server.store.find("users", "userPhone", PHONE).addProperty("userToken", "tok-switch");
        // getUser(ctx) is called before setUser and saveDate, the same order MeUser.login uses.
        UserInfoManager.getUser(ctx);
        User u = new User();
        u.setUserPhone(PHONE);
        u.setUserToken("tok-switch");
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();
        // The model is a process-wide singleton. Resetting it and clearing its list makes the size
        // check below count only what this start-up loads.
        resetSingleton(SwitchCityModel.class, "switchCityModel");
        SwitchCityModel model = SwitchCityModel.getInstance(ctx);
        model.queryCityData().clear();

        // start-up loads the list, then the model's own start of the screen for a login (type 1)
        Robolectric.buildActivity(HomePageActivity.class).setup();
        waitFor(() -> model.queryCityData().size() == 3);
        model.getInPreference(PHONE);
        Intent toSwitch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SwitchCityActivity.class.getName(), toSwitch.getComponent().getClassName());
        assertEquals(1, toSwitch.getIntExtra("type", 0));

        SwitchCityActivity s = start(SwitchCityActivity.class, toSwitch);
        tapRow((RecyclerView) s.findViewById(R.id.irecyclerview), "大理城市宝");
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        // "dl01", "532901" and "21" are the app id, region code and entry id the chosen city
        // brings with it.
        assertEquals("dl01", Config.APPID);
        assertEquals("532901", Config.REGION_CODE);
        assertEquals("21", CommonConstant.URL.URL_GO_INTO);
        assertEquals("dl01", ctx.getSharedPreferences(CommonConstant.SHAREDPREFERENCES.CITY_FILE_NAME, Context.MODE_PRIVATE)
                .getString(CommonConstant.SHAREDPREFERENCES.CITY_APP_ID, null));
        // The regionId change reaches the server asynchronously, so this check polls rather than
        // asserting at once.
        waitFor(() -> "2".equals(server.store.find("users", "userPhone", PHONE).get("regionId").getAsString()));
    }
}
