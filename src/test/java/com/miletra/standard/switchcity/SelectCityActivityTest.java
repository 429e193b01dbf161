/*
 * Checks the city choice that follows login for a user whose server record has an empty regionId.
 * In the first test, login leads to SelectCityActivity, and tapping a row stores that city's pkid
 * in four places: the server record, the "useraccount" preferences,
 * CommonConstant.NEWSTYPE.REGION_ID and CommonConstant.URL.CITY_NAME. In the second test, a city
 * is put into CityDataModel's list before login. Login then goes straight to MainActivity with
 * that city's id set.
 */
package com.miletra.standard.switchcity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login.LoginActivityTest;
import com.miletra.standard.login.LoginScreenTest;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest extends LoginScreenTest {
    private static final String PHONE = "13800000001";

    /**
     * Blanking regionId before each test is what makes login send the user on to choose a city.
     */
    @Before
    public void userHasNoCity() {
        server.store.find("users", "userPhone", PHONE).addProperty("regionId", "");
    }

    /**
     * The phone goes in both as the intent extra and in the typed login, with password "123456".
     * The activity is returned so next(...) can read the screen it starts.
     */
    private LoginActivity logIn() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        i.putExtra("Phone", PHONE);
        LoginActivity a = start(LoginActivity.class, i);
        LoginActivityTest.logIn(a, PHONE, "123456");
        return a;
    }

    @Test
    public void cityChosenAfterLoginIsStoredOnBothSides() {
        Intent toSelect = next(logIn());
        assertEquals(SelectCityActivity.class.getName(), toSelect.getComponent().getClassName());
        SelectCityActivity s = start(SelectCityActivity.class, toSelect);
        assertEquals("选择城市", ((TextView) s.findViewById(R.id.title)).getText().toString());
        RecyclerView list = s.findViewById(R.id.select_city_list);
        // The list fills from a server answer on another thread, so the test polls until all three
        // rows are there.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        tapRow(list, "大理市");
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
        // 大理市 has pkid "2"; the same id must reach the server record and the app's local copies.
        assertEquals("2", server.store.find("users", "userPhone", PHONE).get("regionId").getAsString());
        assertEquals("2", s.getSharedPreferences("useraccount", Context.MODE_PRIVATE).getString("regionId", null));
        assertEquals("2", CommonConstant.NEWSTYPE.REGION_ID);
        assertEquals("大理市", CommonConstant.URL.CITY_NAME);
    }

    @Test
    public void theOnlyCityIsChosenWithoutAsking() {
        // The city is added to the model's cached list before login, so login finds it there.
        CityDataModel.getInstance(RuntimeEnvironment.getApplication()).getCities()
                .add(new Gson().fromJson("{\"pkid\":\"3\",\"regionName\":\"济南市\"}", SelectCityBean.class));
        LoginActivity a = logIn();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("3", CommonConstant.NEWSTYPE.REGION_ID);
        // REGION_ID is already set when MainActivity starts, but the server update arrives later,
        // so only that check polls.
        waitFor(() -> "3".equals(server.store.find("users", "userPhone", PHONE).get("regionId").getAsString()));
    }
}
