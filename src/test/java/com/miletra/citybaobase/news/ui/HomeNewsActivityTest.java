/*
 * Exercises the home news list against the stub server. setUp resets statics and adds eight news
 * to the city's seeded seven, so page one holds ten and page two five. Tests call the
 * pull-to-refresh library's listener through reflection instead of dragging. They count data rows
 * in the wrapped adapter and find the try-again and no-data views by walking the container's
 * children. Other cases stop the server to reach the cached page, hold a request open so two
 * page-one loads overlap, and recycle adapter rows with and without a logo.
 */
package com.miletra.citybaobase.news.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miletra.citybaobase.news.adapter.NewsListAdapter;
import com.miletra.standard.HomeFixture;
import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.stubserver.StubServer;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeNewsActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Static state is reset before seeding because tests here change statics such as the
        // region id.
        HomeFixture.resetStatics();
        // 15 home news in the city: the 7 seeded and 8 more, so two pages of 10
        for (int i = 1; i <= 8; i++) {
            JsonObject n = new JsonObject();
            // Ids "91" to "98" come from concatenating the loop index, keeping them apart from the
            // seeded news.
            n.addProperty("pkid", "9" + i);
            n.addProperty("typeId", "1");
            n.addProperty("regionId", "1");
            n.addProperty("newsTitle", "往期新闻" + i);
            n.addProperty("subTitle", "");
            n.addProperty("newsLogo", "http://img.example/news/1.png");
            n.addProperty("newsUrl", "http://news.example:8062/web/news/detail.html?id=9" + i);
            n.addProperty("newsLevelId", "2");
            n.addProperty("viewNum", 10);
            n.addProperty("createTime", "2017-02-0" + i + " 09:00:00");
            server.store.list("news").add(n);
        }
    }

    /** The list the screen puts into its container. */
    private static PullToRefreshListView list(HomeNewsActivity a) {
        ViewGroup box = a.findViewById(R.id.mContainerSLVC);
        // The list is the container's first child; the same container also holds the try-again and
        // no-data views searched for below.
        return (PullToRefreshListView) box.getChildAt(0);
    }

    /** The pull gestures end in the list's OnRefreshListener2. */
    @SuppressWarnings("unchecked")
    public static PullToRefreshBase.OnRefreshListener2<ListView> pulls(PullToRefreshListView v) throws Exception {
        // Reads the library's private listener field so tests can call onPullUpToRefresh and
        // onPullDownToRefresh directly; a renamed field makes this throw NoSuchFieldException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
    }

    private static int rows(PullToRefreshListView v) {
        // The refreshable view's adapter reports two positions beyond the data rows: ten news give
        // a count of 12, so rows returns 10.
        return v.getRefreshableView().getAdapter().getCount() - 2;
    }

    @Test
    public void theListPagesRefreshesAndARowCountsItsViewAndOpensTheNews() throws Exception {
        HomeNewsActivity a = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        PullToRefreshListView v = list(a);
        // Page one loads on its own after setup; waiting on the count avoids racing the async
        // answer.
        waitFor(() -> rows(v) == 10);
        pulls(v).onPullUpToRefresh(v);
        // Pulling up appends page two's five news to the ten shown, giving 15.
        waitFor(() -> rows(v) == 15);
        // past the last page nothing is added
        pulls(v).onPullUpToRefresh(v);
        // A third pull asks for a page beyond the last; waiting until the progress dialog closes
        // ensures that answer was handled before the count is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(15, rows(v));
        // pulling down starts again at page 1
        pulls(v).onPullDownToRefresh(v);
        // Pulling down replaces the fifteen rows with a fresh page one instead of adding to them.
        waitFor(() -> rows(v) == 10);

        ListView lv = v.getRefreshableView();
        // Position 1 is the first news row, since position 0 of the wrapped adapter is not a data
        // row.
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("枣庄地铁一号线开工", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        lv.performItemClick(first, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("newsId"));
        assertEquals("枣庄地铁一号线开工", next.getStringExtra("MainTitle"));
        // The tap also reports a view, so the stored viewNum of news 1 is expected to rise from
        // 100 to 101.
        waitFor(() -> server.store.find("news", "pkid", "1").get("viewNum").getAsInt() == 101);
    }

    @Test
    public void offlineTheCachedFirstPageShows() throws Exception {
        HomeNewsActivity online = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        waitFor(() -> rows(list(online)) == 10);

        // With the server stopped and no active network, the second screen can only show the ten
        // rows cached by the first.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeNewsActivity offline = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        waitFor(() -> rows(list(offline)) == 10);
    }

    @Test
    public void aCityWithoutNewsSaysSo() throws Exception {
        // Region 3 has no news in the store, so the empty answer hides the list and shows the
        // no-data text.
        CommonConstant.NEWSTYPE.REGION_ID = "3";
        HomeNewsActivity a = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, list(a).getVisibility());
        assertEquals(View.VISIBLE, noData(a).getVisibility());
    }

    /** Holds the stand-in's answers on the path until the returned latch is counted down. */
    @SuppressWarnings("unchecked")
    public static CountDownLatch held(StubServer server, String path) throws Exception {
        // Keeps the current handler from the private routes map, then replaces the route with one
        // that blocks on the latch before delegating to it.
        Field routes = StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        StubServer.Handler h = ((Map<String, StubServer.Handler>) routes.get(server)).get(path);
        CountDownLatch go = new CountDownLatch(1);
        server.route(path, r -> {
            // The await blocks the thread serving the request, not the test thread, so the test
            // can trigger more loads meanwhile.
            go.await();
            return h.handle(r);
        });
        return go;
    }

    @Test
    public void pageOneAskedTwiceIsListedOnceAndPagingGoesOn() throws Exception {
        CountDownLatch go = held(server, "/news/manage/list");
        HomeNewsActivity a = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        PullToRefreshListView v = list(a);
        // a pull-down while the resume's page 1 is still on its way
        pulls(v).onPullDownToRefresh(v);
        go.countDown();
        waitFor(() -> rows(v) >= 10);
        // About a second of sleeps and idles lets the second answer land; the count must then
        // still be 10, not 20.
        for (int i = 0; i < 50; i++) { // both answers in
            Thread.sleep(20);
            shadowOf(a.getMainLooper()).idle();
        }
        assertEquals(10, rows(v));
        // Paging still works after the duplicate answer, with page two added once.
        pulls(v).onPullUpToRefresh(v);
        waitFor(() -> rows(v) == 15);
    }

    @Test
    public void aFailedLoadEndsThePullAndWithNothingListedOffersTryAgain() throws Exception {
        HomeNewsActivity a = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        PullToRefreshListView v = list(a);
        waitFor(() -> rows(v) == 10);
        server.stop();
        // setRefreshing puts the view into the refreshing state, as a released pull would, and the
        // failed load must end it.
        v.setRefreshing(false); // a pull-down let go
        pulls(v).onPullDownToRefresh(v);
        waitFor(() -> !v.isRefreshing());
        // The failed reload keeps the rows already shown.
        assertEquals(10, rows(v));

        // A new screen built while the server is down has nothing listed, so the try-again button
        // appears.
        HomeNewsActivity empty = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        waitFor(() -> tryAgain(empty).isShown());
    }

    @Test
    public void aRecycledRowOfANewsWithoutLogoShowsTheDefaultLogo() {
        HomeNewsActivity a = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        Gson g = new Gson();
        NewsListAdapter ad = new NewsListAdapter(a, Arrays.asList(
                g.fromJson("{newsTitle:'有图',newsLogo:'http://img.example/news/1.png',newsLevelId:'2'}", AffairsNewsBean.RowsBean.class),
                g.fromJson("{newsTitle:'无图',newsLevelId:'2'}", AffairsNewsBean.RowsBean.class)));
        // Row 0 has a logo, so its image is loaded from the URL and the drawable stops being the
        // default.
        View row = ad.getView(0, null, list(a));
        ImageView logo = row.findViewById(R.id.ivNewsImg);
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.mipmap.news_defaultlog);
        // Passing row back as convertView recycles it; the same view comes back, and the logo must
        // return to the default for the row without one.
        assertEquals(row, ad.getView(1, row, list(a)));
        assertEquals(R.mipmap.news_defaultlog, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    /** The container's "再试一次" button. */
    private static View tryAgain(HomeNewsActivity a) {
        ViewGroup box = a.findViewById(R.id.mContainerSLVC);
        for (int i = 0; i < box.getChildCount(); i++) {
            View c = box.getChildAt(i);
            // Returns the second child of the first child group whose second child is a Button, or
            // null when there is none.
            if (c instanceof ViewGroup && ((ViewGroup) c).getChildCount() > 1 && ((ViewGroup) c).getChildAt(1) instanceof Button) {
                return ((ViewGroup) c).getChildAt(1);
            }
        }
        return null;
    }

    private static View noData(HomeNewsActivity a) {
        ViewGroup box = a.findViewById(R.id.mContainerSLVC);
        for (int i = 0; i < box.getChildCount(); i++) {
            View c = box.getChildAt(i);
            // The text must match exactly, so a changed empty-state text makes this return null.
            if (c instanceof TextView && "暂无数据".equals(((TextView) c).getText().toString())) {
                return c;
            }
        }
        return null;
    }
}
