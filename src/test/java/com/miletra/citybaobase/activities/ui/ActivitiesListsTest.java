/*
 * Checks the activities screen's business and culture tabs against the stub server: the first page
 * shown and cached in the JsonStringBean table, pull-up paging to a second page, a first page
 * asked for twice, the empty state, answers that arrive after the screen is destroyed, a recycled
 * row's logo, and the details screen's share text. The fragments' mAdapter and mActivitiesList
 * fields and the screen's mCaf are read directly. The helpers at the end find the
 * PullToRefreshListView and the empty text among the SuperListViewContainer's children and play
 * finger gestures into the list. Server work runs off the main thread, so checks poll through
 * waitFor, and idle() drains tasks posted to the paused main looper.
 */
package com.miletra.citybaobase.activities.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miletra.citybaobase.activities.adapter.ActivitiesListAdapter;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.citycircle.bean.GanjiBean;
import com.miletra.citybaobase.news.ui.HomeNewsActivityTest;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.stubserver.StubServer;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesListsTest extends ServerTest {

    /**
     * The static region, app id and news region id carry over between tests in the same JVM;
     * resetting them here keeps each test in the same city.
     */
    @Before
    public void city() {
        Config.REGION_CODE = "370400";
        Config.APPID = "zz01";
        CommonConstant.NEWSTYPE.REGION_ID = "1";
    }

    @Test
    public void businessListShowsFirstPageCachesItAndLoadsSecondOnPullUp() throws Exception {
        // visible() attaches the window so the views get real sizes; pullUp centres and places its
        // touches from getWidth and getHeight, which are zero without a layout.
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible().get();
        // The "赶集" title and the business fragment in mContainerRL show that the business tab is
        // the one opened first.
        assertEquals("赶集", ((TextView) a.findViewById(R.id.mTitleTV)).getText().toString());
        BusinessActivitiesFragment f = (BusinessActivitiesFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.mContainerRL);
        // The first page holds five rows.
        waitFor(() -> f.mAdapter.getCount() == 5);

        // newest first: the last seeded business activity, its row as the adapter shows it
        View row = f.mAdapter.getView(0, null, list(f.getView()));
        assertEquals("农产品展销周", text(row, R.id.mTileTV));
        // The label each id carries is pinned exactly as the adapter fills it: the place under
        // mTimeTV, the organiser under mPlaceTV and the time under mSynopsisTV.
        assertEquals("地点：峄城区石榴园", text(row, R.id.mTimeTV));
        assertEquals("主办方：峄城区农业局", text(row, R.id.mPlaceTV));
        assertTrue(text(row, R.id.mSynopsisTV).startsWith("时间：2017-05-"));
        // Only row 0 shows top_item; row 1 keeps it INVISIBLE, so the space is still laid out.
        assertEquals(View.VISIBLE, row.findViewById(R.id.top_item).getVisibility());
        assertEquals(View.INVISIBLE, f.mAdapter.getView(1, null, list(f.getView())).findViewById(R.id.top_item).getVisibility());
        assertEquals(View.VISIBLE, ptr(f.getView()).getVisibility());
        // The cache row stored under "BusinessActivities" holds the first page as a JSON array of
        // five entries.
        assertEquals(5, new JSONArray(cached(a, "BusinessActivities").getJsonString()).length());

        // Paging adds two rows, 5 + 2 = 7, so index 6 is the last row of page 2.
        pullUp(ptr(f.getView()));
        waitFor(() -> f.mAdapter.getCount() == 7);
        assertEquals("五一家电惠民展销会", f.mActivitiesList.get(6).getActTitle());
        // the second page is not cached: the row still holds page 1
        assertEquals(5, new JSONArray(cached(a, "BusinessActivities").getJsonString()).length());
    }

    @Test
    public void cultureTabShowsFirstPageAndLoadsSecondOnPullUp() {
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible().get();
        a.findViewById(R.id.mCultureTV).performClick();
        // Running the main looper lets the tab switch's pending work finish so mCaf and its view
        // exist.
        shadowOf(a.getMainLooper()).idle();
        CultureActivitiesFragment f = a.mCaf;
        waitFor(() -> f.mAdapter.getCount() == 5);
        assertEquals("摄影作品征集展", f.mActivitiesList.get(0).getActTitle());
        // The culture tab stores its first page under the "CultureActivities" key.
        assertNotNull(cached(a, "CultureActivities"));

        pullUp(ptr(f.getView()));
        waitFor(() -> f.mAdapter.getCount() == 7);
        assertEquals("台儿庄古城民俗文化节", f.mActivitiesList.get(6).getActTitle());
    }

    @Test
    public void cultureFirstPageAskedTwiceIsListedOnce() throws Exception {
        // The returned latch is released only after the tab is left and re-entered, so the first
        // page is still pending while the culture tab is opened a second time.
        CountDownLatch go = HomeNewsActivityTest.held(server, "/ganji/getGanjiList");
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible().get();
        a.findViewById(R.id.mCultureTV).performClick();
        shadowOf(a.getMainLooper()).idle();
        // away to the business tab and back while page 1 is on its way
        a.findViewById(R.id.mBusinessTV).performClick();
        a.findViewById(R.id.mCultureTV).performClick();
        go.countDown();
        CultureActivitiesFragment f = a.mCaf;
        // At least five, not exactly five, so the wait still ends if a second copy of the page has
        // already been added.
        waitFor(() -> f.mAdapter.getCount() >= 5);
        // Fifty rounds of 20 ms give about one second for the second answer to land and its posted
        // work to run; the count must then still be five, not ten.
        for (int i = 0; i < 50; i++) { // both answers in
            Thread.sleep(20);
            shadowOf(a.getMainLooper()).idle();
        }
        assertEquals(5, f.mAdapter.getCount());
        // Paging still works after the doubled request, reaching 5 + 2 = 7 rows.
        pullUp(ptr(f.getView()));
        waitFor(() -> f.mAdapter.getCount() == 7);
    }

    @Test
    public void noActivitiesShowTheEmptyStateInBothLists() {
        // The iterator's own remove drops every stored activity of region 370400 without a
        // concurrent-modification failure, leaving other regions in place, so this city gets no
        // activities.
        for (Iterator<JsonElement> it = server.store.list("activities").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("regionCode").getAsString().equals("370400")) {
                it.remove();
            }
        }
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible().get();
        BusinessActivitiesFragment b = (BusinessActivitiesFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.mContainerRL);
        // The business list reports the missing activities with a toast, shows the empty text and
        // hides the list.
        waitFor(() -> "暂无活动列表".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, emptyText(b.getView()).getVisibility());
        assertEquals(View.GONE, ptr(b.getView()).getVisibility());

        a.findViewById(R.id.mCultureTV).performClick();
        shadowOf(a.getMainLooper()).idle();
        CultureActivitiesFragment c = a.mCaf;
        // The wait is followed by another idle() and a fresh check, so an update posted after the
        // text appeared cannot hide it unnoticed.
        waitFor(() -> emptyText(c.getView()).getVisibility() == View.VISIBLE);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(View.VISIBLE, emptyText(c.getView()).getVisibility());
        assertEquals(0, c.mAdapter.getCount());
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyState() {
        // This route answers success with an empty array, unlike the test above where no entry
        // matches the city; the empty state must show in this case too.
        server.route("/web/appactivity/getActivityList", r -> StubServer.flagOk(new JsonArray()));
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible().get();
        BusinessActivitiesFragment b = (BusinessActivitiesFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.mContainerRL);
        waitFor(() -> emptyText(b.getView()).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ptr(b.getView()).getVisibility());
    }

    @Test
    public void answersArrivingAfterTheScreenIsLeftAreDropped() throws Exception {
        // The controller is kept so the lifecycle can be driven to destroy later in the test.
        ActivityController<ActivitiesMainActivity> screen = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible();
        ActivitiesMainActivity a = screen.get();
        BusinessActivitiesFragment b = (BusinessActivitiesFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.mContainerRL);
        // The business view is kept before switching tabs so its empty text can still be checked
        // after the screen is destroyed.
        View business = b.getView();
        waitFor(() -> b.mAdapter.getCount() == 5);
        a.findViewById(R.id.mCultureTV).performClick();
        shadowOf(a.getMainLooper()).idle();
        CultureActivitiesFragment f = a.mCaf;
        waitFor(() -> f.mAdapter.getCount() == 5);
        // a failed culture pull-up and the business list's "no activities" come back once the screen is gone
        CountDownLatch left = new CountDownLatch(1);
        // Both routes block on the latch until after destroy: the culture list then fails with an
        // exception and the business list answers flag 1 with a message.
        server.route("/ganji/getGanjiList", r -> {
            left.await();
            throw new IllegalStateException("server down");
        });
        server.route("/web/appactivity/getActivityList", r -> {
            left.await();
            return "{\"flag\":1,\"msg\":\"暂无活动\"}";
        });
        // The culture pull-up and the business pull-down both send a request that stays pending;
        // the business refresh is started by calling onPullDownToRefresh on the listener that
        // pulls returns, not by a gesture.
        pullUp(ptr(f.getView()));
        a.findViewById(R.id.mBusinessTV).performClick();
        HomeNewsActivityTest.pulls(ptr(business)).onPullDownToRefresh(ptr(business));
        // The screen is paused, stopped and destroyed while both answers are held.
        screen.pause().stop().destroy();
        // Posted callbacks run on this thread, so any exception escaping them is recorded here
        // instead of ending the test thread; the old handler is put back in the finally block.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            left.countDown();
            // The wait ends when the latest dialog is no longer showing and the business empty
            // text is visible, which happens only once both late answers have been handled.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && emptyText(business).getVisibility() == View.VISIBLE);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // No exception from handling the late answers reached the handler.
        assertNull(crash[0]);
    }

    @Test
    public void aRecycledRowOfAnActivityWithoutLogoShowsTheDefaultLogo() {
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().get();
        Gson g = new Gson();
        // Gson reads these lenient literals with unquoted keys and single quotes; the second bean
        // has no actLogo.
        ActivitiesListAdapter ad = new ActivitiesListAdapter(a, Arrays.asList(
                g.fromJson("{actTitle:'有图',actLogo:'http://img.example/activity/2001.png'}", GanjiBean.class),
                g.fromJson("{actTitle:'无图'}", GanjiBean.class)));
        View row = ad.getView(0, null, null);
        ImageView logo = row.findViewById(R.id.mLogoIV);
        // Waits until the first row's logo is no longer drawn from the default resource, meaning
        // its image has arrived.
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.mipmap.news_defaultlog);
        // Handing the first row back as convertView returns that same view, so the second bean is
        // bound into a row that still shows the first bean's image.
        assertEquals(row, ad.getView(1, row, null));
        // The default logo replaces the leftover image for the bean without actLogo.
        assertEquals(R.mipmap.news_defaultlog, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowOpensDetailsWhoseShareCarriesTheActivityLink() {
        ActivitiesMainActivity a = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().visible().get();
        BusinessActivitiesFragment f = (BusinessActivitiesFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.mContainerRL);
        waitFor(() -> f.mAdapter.getCount() == 5);
        ListView lv = list(f.getView());
        // The click goes through the ListView's item click path for position 1, which the test
        // expects to be activity 2007.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);

        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitiesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://act.example:3000/web/activity/detail.html?id=2007", details.getStringExtra("mURL"));
        assertEquals("2007", details.getStringExtra("AcId"));

        // Registering a package under this name with the shadow package manager makes the details
        // screen's share target count as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(weChat);
        // The details screen is built from the very Intent the row click started, so it receives
        // the same mURL and AcId.
        ActivitiesDetailsActivity d = Robolectric.buildActivity(ActivitiesDetailsActivity.class, details).setup().get();
        assertEquals("商业活动", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.share3).performClick();
        // The share targets are the first GridView found in the dialog's window.
        GridView items = grid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(null, 0, 0); // 微信好友: the logo is fetched, then the share goes out

        // The expected link is the share page with the detail URL encoded through the one-argument
        // URLEncoder.encode, plus the city and the app id zz01 set in city().
        String link = "http://share.example:3000/web/common/shareModule.html?url="
                + URLEncoder.encode("http://act.example:3000/web/activity/detail.html?id=2007")
                + "&city=zaozhuang&appId=zz01";
        // getNextStartedActivity consumes the Intent it returns, so the lambda stores the one it
        // finds in this one-element array for the lines below.
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(d).getNextStartedActivity()) != null);
        // The started Intent wraps the ACTION_SEND Intent in EXTRA_INTENT.
        Intent share = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the activity title, a newline, then the link.
        assertEquals("农产品展销周\n" + link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- the views of a list fragment ----

    private static PullToRefreshListView ptr(View fragmentView) {
        // Returns the first direct child of the container that is a PullToRefreshListView, and
        // fails with an AssertionError when the layout holds none.
        SuperListViewContainer c = (SuperListViewContainer) fragmentView.findViewById(R.id.mActivitiesListRTRLV);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof PullToRefreshListView) {
                return (PullToRefreshListView) c.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    private static ListView list(View fragmentView) {
        return ptr(fragmentView).getRefreshableView();
    }

    /** The container's "暂无数据" text. */
    private static View emptyText(View fragmentView) {
        // Only direct children are searched and the text must match exactly, so a change to that
        // string ends in the AssertionError below.
        SuperListViewContainer c = (SuperListViewContainer) fragmentView.findViewById(R.id.mActivitiesListRTRLV);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof TextView && "暂无数据".equals(((TextView) c.getChildAt(i)).getText().toString())) {
                return c.getChildAt(i);
            }
        }
        throw new AssertionError("no empty text");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first; returns the first GridView found, or null when the tree has none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /** A finger scrolling the list to its end, then dragging it up from its bottom edge and letting go. */
    private static void pullUp(PullToRefreshListView v) {
        ListView lv = v.getRefreshableView();
        // Selects the last row before any footers: with five rows, no header and one footer,
        // getCount is 6 and the index is 6 - 1 - 1 = 4.
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        // the list is laid out again at once (no frame comes by itself under the paused looper)
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        // The touch starts 5 px above the list's bottom edge; ten moves of 60 px, 20 ms apart,
        // bring it 600 px up by t + 200, and the release at t + 240 happens at that same point.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /**
     * Opens the JsonStringBean database through greenDAO's DevOpenHelper and returns the first row
     * whose ModleName equals the key, or null when there is none.
     */
    private static JsonStringBean cached(ActivitiesMainActivity a, String key) {
        List<JsonStringBean> rows = new DaoMaster(new DaoMaster.DevOpenHelper(a, "JsonStringBean", null)
                .getWritableDatabase()).newSession().getJsonStringBeanDao().queryBuilder()
                .where(JsonStringBeanDao.Properties.ModleName.eq(key)).build().list();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
