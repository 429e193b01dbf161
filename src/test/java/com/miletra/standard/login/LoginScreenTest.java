package com.miletra.standard.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.testsupport.ServerTest;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens' tests: screens started here are closed after the test (they subscribe to
 * EventBus, which outlives it), the city model starts empty with this test's context, and the
 * global city settings (Config, CommonConstant) are put back afterwards.
 */
public abstract class LoginScreenTest extends ServerTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The global city settings a login or a city choice rewrites, put back after the test. */
    private final Map<Field, Object> globals = new HashMap<>();

    @Before
    public void resetCities() throws Exception {
        for (Class<?> c : new Class<?>[]{Config.class, CommonConstant.NEWSTYPE.class, CommonConstant.URL.class}) {
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    globals.put(f, f.get(null));
                }
            }
        }
        resetSingleton(CityDataModel.class, "cityDataModel");
        CityDataModel.getInstance(RuntimeEnvironment.getApplication()).getCities().clear();
        CommonConstant.NEWSTYPE.REGION_ID = "";
    }

    @After
    public void closeScreens() throws Exception {
        System.clearProperty("stub.qq.openid");
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        for (Map.Entry<Field, Object> e : globals.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    /** A model singleton keeps the first context it is given; the next use makes it anew. */
    protected static void resetSingleton(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        opened.add(c);
        return c.get();
    }

    /** QQ is installed and signed out; its sign-in answers with this openid (the stand-in's setting). */
    protected static void qqAnswers(String openid) {
        System.setProperty("stub.qq.openid", openid);
        Context ctx = RuntimeEnvironment.getApplication();
        Tencent.createInstance(QQShareActivity.QQ_APP_ID, ctx).logout(ctx);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(ctx.getPackageManager()).installPackage(qq);
    }

    /** Lays the list out and taps the row that shows the text. */
    public static void tapRow(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.switch_city_name);
            if (name != null && text.contentEquals(name.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits for the screen to start another one and answers its intent. */
    public static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }
}
