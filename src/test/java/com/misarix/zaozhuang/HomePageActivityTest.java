/*
 * Checks what HomePageActivity does at start-up. It loads the city list, the home-page config and
 * the start advert from the server, saves the advert image under external storage, and then
 * chooses the next screen. The possible next screens are the guide on a first run, AdvertActivity
 * when an advert is stored, CodeLoginActivity or LoginActivity when there is no user, and
 * MainActivity when a user is saved. The @Before method clears the models' static singletons and
 * city list so answers from one test never satisfy another test's waits. start() waits for both
 * answers and then advances the 2-second start delay.
 */
package com.misarix.zaozhuang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.AdvertHtmlActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;
import com.miletra.standard.homepage.bean.ConfigBean;
import com.miletra.standard.homepage.model.HomePageConfigModel;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.testsupport.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: start-up asks the stand-in for cities, home-page config and the start advert, then routes. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends ServerTest {
    private Context ctx;

    @Before
    public void phone() {
        ctx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // process-wide caches of the models outlive a test
        ReflectionHelpers.setStaticField(CityDataModel.class, "cityDataModel", null);
        ReflectionHelpers.setStaticField(CityDataModel.class, "cities", new ArrayList<SelectCityBean>());
        ReflectionHelpers.setStaticField(HomePageConfigModel.class, "homePageConfigModel", null);
    }

    /** The guide has been shown before, as GuidePageActivity records it. */
    private void guided() {
        // The preference holds the string "false", not a boolean.
        ctx.getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("guide_activity", "false").commit();
    }

    /** No start advert is configured for the app. */
    private void noAdvert() {
        // Type 5 items are the advert entries, as the advert tests also treat them.
        JsonArray items = server.store.list("homeConfig");
        List<JsonElement> adverts = new ArrayList<>();
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("type").getAsInt() == 5) {
                adverts.add(e);
            }
        }
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would change the array under its own iterator.
        adverts.forEach(items::remove);
    }

    /** Starts the launcher, waits for the city list and config answers, then lets the start delay pass. */
    private Intent start() {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Both answers arrive on other threads; the start delay is only advanced once both are in.
        waitFor(() -> CityDataModel.getInstance(ctx).getCities().size() > 0 && !config().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(a).getNextStartedActivity();
    }

    /** The home-page config items the model keeps (its getters would ask again while it is empty). */
    private List<ConfigBean> config() {
        return ReflectionHelpers.getField(HomePageConfigModel.getInstance(ctx), "mData");
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void startUpLoadsCitiesConfigAndAdvertThenShowsTheStoredAdvert() {
        guided();
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        SharedPreferences advert = ctx.getSharedPreferences("advert", Context.MODE_PRIVATE);
        // the advert image is fetched and stored before the start delay runs out
        waitFor(() -> !advert.getString("advertLogo_url", "").isEmpty()
                && CityDataModel.getInstance(ctx).getCities().size() > 0 && !config().isEmpty());
        assertEquals("http://img.example/advert/start_zz.png", advert.getString("advertLogo_url", ""));
        File stored = new File(Environment.getExternalStorageDirectory(), "CityBao/" + ctx.getString(R.string.app_name) + "/AdvertLogo/start_zz.png");
        assertTrue(stored.length() > 0);
        // City id "1" is 枣庄市, and its home page is the config that was loaded.
        assertEquals("枣庄市", CityDataModel.getInstance(ctx).getCityName("1"));
        assertEquals(3, CityDataModel.getInstance(ctx).getCities().size());
        // the first city's home page: 3 banners, 4 header buttons, 8 grid items and the advert
        assertEquals(16, config().size());
        assertEquals("枣庄春季旅游节开幕", HomePageConfigModel.getInstance(ctx).getMainAdvertConfig().get(0).getAdvertTitle());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), screen(next));

        // the advert shows the stored image across the screen; a tap opens its page
        AdvertActivity ad = Robolectric.buildActivity(AdvertActivity.class, next).setup().get();
        ImageView image = (ImageView) ad.findViewById(R.id.mAdvertIV);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Matching widths show the shown bitmap was decoded from the saved file.
        assertEquals(BitmapFactory.decodeFile(stored.getPath()).getWidth(), shown.getWidth());
        // A tap opens the advert's page with its title, its url plus the current APPID, and
        // finishes the advert screen.
        image.performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(AdvertHtmlActivity.class.getName(), screen(page));
        assertEquals("城市宝新版上线", page.getStringExtra("mTitle"));
        assertEquals("http://portal.example:30283/web/views/advert/index.html?userToken=&appId=" + Config.APPID,
                page.getStringExtra("mURL"));
        assertTrue(ad.isFinishing());

        // not tapped, it goes on as the start screen would: no user, so the code login
        AdvertActivity waited = Robolectric.buildActivity(AdvertActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CodeLoginActivity.class.getName(), screen(shadowOf(waited).getNextStartedActivity()));
    }

    @Test
    public void firstRunShowsTheGuide() {
        // guided() is not called, so the guide preference is absent and the guide comes first.
        Intent next = start();
        assertEquals(GuidePageActivity.class.getName(), screen(next));
    }

    @Test
    public void withoutUserTheLoginScreenFollowsTheStartClicks() {
        guided();
        noAdvert();
        assertEquals(CodeLoginActivity.class.getName(), screen(start()));

        // The city list is emptied again so the second start() waits for a fresh answer. After
        // five recorded start clicks, the same start goes to LoginActivity instead of
        // CodeLoginActivity.
        ReflectionHelpers.setStaticField(CityDataModel.class, "cities", new ArrayList<SelectCityBean>());
        for (int i = 0; i < 5; i++) {
            CityBaoApplication.getApplication().setSharedPreferencesUserClickCount(true);
        }
        assertEquals(LoginActivity.class.getName(), screen(start()));
    }

    /** The folder the start screen keeps the advert image in. */
    private File advertDir() {
        return new File(Environment.getExternalStorageDirectory(), "CityBao/" + ctx.getString(R.string.app_name) + "/AdvertLogo");
    }

    @Test
    public void theAdvertAnswerKeepsTheImageStoredForItsLink() throws Exception {
        guided();
        noAdvert();
        // The advert answer is fed straight to success(...), with the link already stored both as
        // the preference and as a file whose content is "stored".
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        String link = "http://img.example/advert/start_zz.png";
        File stored = new File(advertDir(), "start_zz.png");
        Files.write(stored.toPath(), "stored".getBytes(StandardCharsets.UTF_8));
        ctx.getSharedPreferences("advert", Context.MODE_PRIVATE).edit().putString("advertLogo_url", link).commit();

        a.success("{\"errCode\":0,\"data\":\"" + AES.encode("{\"advertLogo\":\"" + link
                + "\",\"advertUrl\":\"http://portal.example/a\",\"advertTitle\":\"广告\"}") + "\"}", 0);
        // The file still holds "stored", so an answer whose link matches the stored one does not
        // download the image again.
        assertEquals("stored", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    /** Decodes as a phone does: a page that is no image gives no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAdvertLinkThatIsNoImageStoresNothingAndDoesNotCrash() {
        guided();
        for (JsonElement e : server.store.list("homeConfig")) {
            if (e.getAsJsonObject().get("type").getAsInt() == 5) {
                // Every advert item's image is pointed at /advert/gone, and the server answers
                // that path with an HTML page.
                e.getAsJsonObject().addProperty("imgSrc", "http://img.example/advert/gone");
            }
        }
        // One-element arrays let the lambdas record a flag and a throwable, since captured locals
        // must be effectively final.
        boolean[] asked = {false};
        server.route("/advert/gone", r -> {
            asked[0] = true;
            return "<html>页面不存在</html>";
        });
        Throwable[] crash = {null};
        // The default handler is swapped so that an exception on the download thread is recorded,
        // not lost. It is restored in finally so later tests keep the original.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            Robolectric.buildActivity(HomePageActivity.class).setup();
            // the download runs on a thread of the start screen's own
            waitFor(() -> asked[0] && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().startsWith(HomePageActivity.class.getName() + "$")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
        // No file named "gone" is written when the download yields no bitmap.
        assertFalse(new File(advertDir(), "gone").exists());
    }

    @Test
    public void withoutExternalStorageTheStartStillMovesOn() {
        guided();
        noAdvert();
        // With storage removed, the advert cannot be saved, yet the start still reaches the code
        // login.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(CodeLoginActivity.class.getName(), screen(start()));
    }

    @Test
    public void aStoredUserGoesToTheMainScreen() {
        guided();
        noAdvert();
        // Checks that the reset in ServerTest left no user behind, then saves one with token "t1".
        assertNull(UserInfoManager.getUser(ctx));
        User u = new User();
        u.setUserPhone("13800000001");
        u.setUserToken("t1");
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();

        // With a saved user, the start goes to the main screen instead of a login screen.
        assertEquals(MainActivity.class.getName(), screen(start()));
    }
}
