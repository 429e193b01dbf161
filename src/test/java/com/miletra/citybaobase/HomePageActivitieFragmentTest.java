/*
 * Runs the older home page fragment inside a bare FragmentActivity against the stub server from
 * ServerTest, with the region and app id set before each test. Each test hosts the fragment, waits
 * until the resume-time answers show (a temperature, two news titles and a banner pager with an
 * adapter), then taps rows, banners, grid cells or header buttons and reads the Intent the
 * activity started through its Robolectric shadow. Rows exist as children only after measure and
 * layout, so the helpers force a tall layout before collecting views by id with a depth-first
 * walk. Answers come back off the main thread, so checks on them poll through waitFor.
 */
package com.miletra.citybaobase;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.BaseActivity.IntoDaliHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.beautydali.bean.HomeBean;
import com.miletra.citybaobase.beautydali.ui.BeautyDaliActivity;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.citybaobase.news.ui.NewsDetailsActivity;
import com.miletra.citybaobase.services.IllegaActicity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.User;
import com.miletra.standard.login.LoginActivity;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older (大理) home page: no screen hosts it, so a plain FragmentActivity does here. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivitieFragmentTest extends ServerTest {

    /**
     * Config.REGION_CODE and Config.APPID are static, so these values stay in place for every
     * later test in the same JVM until another setup overwrites them.
     */
    @Before
    public void dali() {
        Config.REGION_CODE = "532901";
        Config.APPID = "dl01";
    }

    /**
     * setup() creates, starts and resumes the activity, and commitNow adds the fragment at once
     * rather than on a later looper pass, so its view and its resume-time requests exist when this
     * returns. The intent is the only way a test hands extras to the fragment, as the
     * government-news test does.
     */
    private static FragmentActivity host(Intent intent) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePageActivitieFragment()).commitNow();
        return a;
    }

    /**
     * An exact 1080 by 5000 measure and layout gives the list enough height to bind all of its
     * rows at once, so counts such as two tvTitle views come from real laid-out children and not
     * just those on one screen.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 5000);
    }

    /** Waits for the answers the page asks for on resume: the weather, the news and the adverts. */
    private static void pageLoaded(FragmentActivity a) {
        // The views are looked up once; the condition below lays the list out again on each poll,
        // because rows added by a late answer become children only after a fresh layout.
        TextView temperature = a.findViewById(R.id.ic_wendu);
        View list = a.findViewById(R.id.recyclerview);
        waitFor(() -> {
            layOut(list);
            // The banner check takes the first child of the first banner view as its ViewPager; a
            // non-null adapter means the adverts have been set on it.
            return "21℃".equals(temperature.getText().toString()) && all(list, R.id.tvTitle).size() == 2
                    && ((ViewPager) ((ViewGroup) all(list, R.id.banner).get(0)).getChildAt(0)).getAdapter() != null;
        });
    }

    /**
     * Pre-order and depth-first: a parent is added before its children and a matching ViewGroup is
     * still descended into, so the result follows layout order, which is what the ordered title
     * assertion relies on.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    @Test
    public void newsWeatherAndAdvertsOfTheCityAndANewsOpens() {
        // The app id is set to dl01 on the logged-in user because the advert link checked at the
        // end of this test must carry appId=dl01.
        User user = MeUser.login(server);
        user.setAppId("dl01");
        FragmentActivity a = host(new Intent());
        pageLoaded(a);
        View list = a.findViewById(R.id.recyclerview);
        // Only one fragment was added, so index 0 is the home page fragment.
        Object fragment = a.getSupportFragmentManager().getFragments().get(0);
        // Polls the fragment's private hasPastElects flag through reflection until it reads true,
        // then lays the list out again so the titles are read from the final set of rows.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(fragment, "hasPastElects"));
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (View t : all(list, R.id.tvTitle)) {
            titles.add(((TextView) t).getText().toString());
        }
        assertEquals(Arrays.asList("大理洱海保护治理取得成效", "大理三月街民族节开幕"), titles);
        // the news are kept for the next start
        assertEquals(2, new DaoMaster(new DaoMaster.DevOpenHelper(a, "NewsListBean", null).getWritableDatabase())
                .newSession().getNewsListBeanDao().loadAll().size());

        // getNextStartedActivity pops the most recent start, so each check consumes the Intent it
        // reads.
        all(list, R.id.news_list_rl).get(0).performClick();
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://news.example:8062/web/news/detail.html?id=20", news.getStringExtra("mURL"));
        assertEquals("20", news.getStringExtra("newsId"));
        // The stored record is the server's own JsonObject, so polling it sees the view count the
        // click reported to the server.
        JsonObject stored = server.store.find("news", "pkid", "20");
        waitFor(() -> stored.get("viewNum").getAsInt() == 89);

        // the first banner of the city opens its page with the user's token
        ViewPager pager = (ViewPager) ((ViewGroup) all(list, R.id.banner).get(0)).getChildAt(0);
        // The pager must be laid out before its page views exist as children that can be clicked.
        layOut(pager);
        pager.getChildAt(0).performClick();
        Intent advert = shadowOf(a).getNextStartedActivity();
        assertEquals(MyBaseHtmlActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("苍山洱海骑行季", advert.getStringExtra("mTitle"));
        assertEquals("http://portal.example:30283/web/views/activity/index.html?id=11?userToken=" + user.getUserToken() + "&appId=dl01",
                advert.getStringExtra("mURL"));
    }

    @Test
    public void violationsBeautyElectionsAndIntoDaliOpenTheirScreens() {
        String token = MeUser.login(server).getUserToken();
        FragmentActivity a = host(new Intent());
        pageLoaded(a);
        View list = a.findViewById(R.id.recyclerview);
        GridView grid = (GridView) all(list, R.id.grid_view).get(0);

        // the user has a car: its violations
        grid.performItemClick(null, 2, 2);
        // The car check needs a server answer before anything starts, so peek waits without
        // consuming, and the next line takes the Intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cars = shadowOf(a).getNextStartedActivity();
        assertEquals(IllegaActicity.class.getName(), cars.getComponent().getClassName());
        assertEquals("http://api.servicehub.example:8062/web/csb/weizhang/list.html?userToken=" + token, cars.getStringExtra("mURL"));
        // no car: the page to add one
        server.store.list("cars").remove(0);
        // The same grid cell, now with the first stored car gone: the answer leads to the index
        // page instead of the list.
        grid.performItemClick(null, 2, 2);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("http://api.servicehub.example:8062/web/csb/weizhang/index.html?userToken=" + token,
                shadowOf(a).getNextStartedActivity().getStringExtra("mURL"));

        Object fragment = a.getSupportFragmentManager().getFragments().get(0);
        // The election screen's extra is built from the past elections, so the test waits for the
        // flag before tapping; the HomeBean carries the current election and both past ones.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(fragment, "hasPastElects"));
        a.findViewById(R.id.beautydali).performClick();
        Intent elect = shadowOf(a).getNextStartedActivity();
        assertEquals(BeautyDaliActivity.class.getName(), elect.getComponent().getClassName());
        HomeBean bean = (HomeBean) elect.getSerializableExtra("homebean");
        assertEquals("2017最美大理人", bean.getCurElect().getTitle());
        assertEquals(2, bean.getPastElects().size());

        a.findViewById(R.id.zoujindali).performClick();
        Intent into = shadowOf(a).getNextStartedActivity();
        assertEquals(IntoDaliHtmlActivity.class.getName(), into.getComponent().getClassName());
        assertEquals("http://www.servicehub.example:3000/web/dali/intodali/index.html?userToken=" + token, into.getStringExtra("mURL"));
    }

    @Test
    public void aGovernmentNewsLinkOpensAndALoggedOutUserIsSentToLogin() throws Exception {
        Intent link = new Intent();
        link.putExtra("moduleId", "535C195606F8FAE94EB0BA23C1AC6309");
        // The url extra is URL-encoded here, while the GovAffairsDetailsActivity Intent below must
        // hold it decoded. No user logs in during this test, which leads to the LoginActivity
        // start.
        link.putExtra("url", URLEncoder.encode("http://news.example:8062/web/news/detail.html?id=22", "UTF-8"));
        FragmentActivity a = host(link);

        // the newest start first: login (onResume), then the linked government news (onCreateView)
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Intent affairs = shadowOf(a).getNextStartedActivity();
        assertEquals(GovAffairsDetailsActivity.class.getName(), affairs.getComponent().getClassName());
        assertEquals("http://news.example:8062/web/news/detail.html?id=22", affairs.getStringExtra("mURL"));
        assertEquals("政务新闻", affairs.getStringExtra("mTitle"));
        // The page still loads its weather, news and adverts after both starts.
        pageLoaded(a);
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    private static void pullDown(View list) {
        // Events go straight to onTouchEvent, which skips dispatch and interception; the 400-pixel
        // drag from y 100 to y 500 is what carries the list past its header.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void aPullToRefreshEndsWithoutNewsAndWithoutTheServer() {
        MeUser.login(server);
        FragmentActivity a = host(new Intent());
        pageLoaded(a);
        View list = a.findViewById(R.id.recyclerview);
        // The header text view is private to the list, so it is read through reflection.
        TextView header = ReflectionHelpers.getField(list, "mHeaderTV");

        // Every stored news item is removed, so the refresh gets back an empty list.
        while (server.store.list("news").size() > 0) {
            server.store.list("news").remove(0);
        }
        pullDown(list);
        // The header shows "正在刷新..." right after release, and must return to "下拉刷新" once the empty
        // answer is handled.
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> "下拉刷新".equals(header.getText().toString()));

        // With the server stopped the refresh request fails; the header must still return to its
        // resting text.
        server.stop();
        pullDown(list);
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> "下拉刷新".equals(header.getText().toString()));
    }
}
