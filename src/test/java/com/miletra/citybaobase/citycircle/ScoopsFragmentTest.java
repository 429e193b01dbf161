/*
 * Exercises the city-circle tab hosted in a bare FragmentActivity: CityCircleMainFragment with its
 * feed (ScoopsFragment) and activities (CultureActivitiesFragment) tabs. Helpers take the
 * PullToRefreshListView out of the feed's container and unwrap its header adapter to reach the
 * MyListAdapter. They also force a layout so row views exist, and trigger paging through the
 * pull-to-refresh listener. Tests read the server's store to confirm likes and new posts, and log
 * in through CircleTestSupport when they need a user. Static configuration is reset before every
 * test.
 */
package com.miletra.citybaobase.citycircle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miletra.citybaobase.activities.ui.CultureActivitiesFragment;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.interaction.adapter.MyListAdapter;
import com.miletra.citybaobase.interaction.adapter.NoScrollGridView;
import com.miletra.citybaobase.interaction.bean.InteractionBean;
import com.miletra.citybaobase.interaction.ui.AddInteractionActivity;
import com.miletra.citybaobase.interaction.ui.ImagePagerActivity;
import com.miletra.citybaobase.interaction.ui.InteractionDetailActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoopsFragmentTest extends ServerTest {
    /**
     * Kept so a test can pause and resume the host, which makes the feed reload.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The server URL, IDs and region are set before every test so that values changed by one
        // test do not carry over to the next.
        CircleTestSupport.resetStatics();
    }

    /**
     * The city-circle tab in a plain host, as MainActivity adds it to its frame (MainActivity itself
     * needs a logged-in user to start).
     */
    private void openCircleTab() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CityCircleMainFragment(), "cityCircleMainFragment").commit();
        // Only the circle fragment is added here, so the test waits until it has created the feed
        // fragment and that fragment has a view.
        waitFor(() -> scoops() != null && scoops().getView() != null);
    }

    private ScoopsFragment scoops() {
        // Returns the first ScoopsFragment among the activity's fragments, or null before the
        // circle fragment has added it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScoopsFragment) {
                return (ScoopsFragment) f;
            }
        }
        return null;
    }

    private PullToRefreshListView pull() {
        SuperListViewContainer c = (SuperListViewContainer) scoops().getView().findViewById(R.id.mContainerSLVC);
        // The container's first child is taken to be the pull-to-refresh list; the cast fails if
        // it is anything else.
        return (PullToRefreshListView) c.getChildAt(0);
    }

    private MyListAdapter adapter() {
        // The list has header views, so ListView wraps the adapter in a HeaderViewListAdapter, and
        // the MyListAdapter is unwrapped from it.
        return (MyListAdapter) ((HeaderViewListAdapter) pull().getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** The row view the list shows for an item of the adapter. */
    private View row(int index) {
        ListView list = pull().getRefreshableView();
        // An exact 1080 by 20000 pixel measure and layout make the ListView create child views for
        // its rows, which a test would not have without a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Children are indexed by on-screen position, so the adapter index is shifted by the
        // header rows and the first visible position: with one header and first visible 0, item 1
        // is child 2.
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @SuppressWarnings("unchecked")
    private void pullUp() throws Exception {
        // The refresh listener is private in PullToRefreshBase, so it is read by reflection and
        // its pull-up callback is called directly, as a drag to the bottom would.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(pull())).onPullUpToRefresh(pull());
    }

    @Test
    public void theTwoTabsSwitchBetweenTheFeedAndTheActivities() {
        openCircleTab();
        // Clicking the activities tab shows the culture fragment, hides the feed and selects the
        // tab label; idling lets the fragment transaction finish.
        activity.findViewById(R.id.market_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CultureActivitiesFragment culture = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CultureActivitiesFragment) {
                culture = (CultureActivitiesFragment) f;
            }
        }
        assertNotNull(culture);
        assertFalse(culture.isHidden());
        assertTrue(scoops().isHidden());
        assertTrue(activity.findViewById(R.id.market_tv).isSelected());

        activity.findViewById(R.id.scoops_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(scoops().isHidden());
        assertTrue(culture.isHidden());
    }

    @Test
    public void theFeedListsTheCityPostsPageByPageAndCachesTheFirstPage() throws Exception {
        openCircleTab();
        waitFor(() -> adapter().getCount() == 10);
        // pinned first, then newest
        assertEquals("104", adapter().getItem(0).getPkid());
        assertEquals("112", adapter().getItem(1).getPkid());
        pullUp();
        // Pulling up loads the next page, which adds the remaining two posts for twelve in all,
        // with the oldest, 101, last.
        waitFor(() -> adapter().getCount() == 12);
        assertEquals("101", adapter().getItem(11).getPkid());

        // Only the first page's JSON is cached under the InteractionMain module, as a single row
        // that includes pinned post 104.
        List<JsonStringBean> cached = new DaoMaster(new DaoMaster.DevOpenHelper(activity, "JsonStringBean", null)
                .getWritableDatabase()).newSession().getJsonStringBeanDao().queryBuilder()
                .where(JsonStringBeanDao.Properties.ModleName.eq("InteractionMain")).list();
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).getJsonString().contains("\"pkid\":\"104\""));
    }

    @Test
    public void theCachedFeedIsShownFirstAndStaysWhenTheNetworkFails() {
        Application app = RuntimeEnvironment.getApplication();
        JsonStringBean bean = new JsonStringBean();
        bean.setModleName("InteractionMain");
        // A single cached post with no pictures whose text differs from the server's posts, so the
        // row text proves the cache was shown.
        bean.setJsonString("[{\"pkid\":\"9\",\"content\":\"缓存里的圈子\",\"createname\":\"老用户\",\"levelname\":\"普通\","
                + "\"support_flag\":\"0\",\"support_num\":\"2\",\"comment_num\":\"0\",\"create_time\":0,\"pic_path\":[]}]");
        new DaoMaster(new DaoMaster.DevOpenHelper(app, "JsonStringBean", null).getWritableDatabase())
                .newSession().getJsonStringBeanDao().insert(bean);
        // Changing the HTTP proxy port makes the feed's request fail, so the list can only be
        // filled from the cache.
        System.setProperty("http.proxyPort", "1");
        openCircleTab();
        waitFor(() -> adapter().getCount() == 1);
        assertEquals("缓存里的圈子", ((TextView) row(0).findViewById(R.id.content)).getText().toString());
        // The list stays visible after the failed request rather than being replaced.
        assertEquals(View.VISIBLE, pull().getVisibility());
    }

    @Test
    public void aLikeFromTheListTogglesOnBothSides() {
        CircleTestSupport.logIn(server);
        openCircleTab();
        waitFor(() -> adapter().getCount() == 10);
        // row 1 is post 112, without likes
        View row = row(1);
        TextView count = (TextView) row.findViewById(R.id.mSupportNumTV);
        assertEquals("0", count.getText().toString());

        // The like count changes in the row at once, before the server call; the store is then
        // polled for the matching support record.
        row.findViewById(R.id.mClick_Like).performClick();
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mLikes).getVisibility());
        waitFor(() -> server.store.where("supports", "interactId", "112").size() == 1);

        // the second tap takes the like back
        row.findViewById(R.id.mClick_Like).performClick();
        assertEquals("0", count.getText().toString());
        // Unliking shows the uLikes icon in place of mLikes.
        assertEquals(View.VISIBLE, row.findViewById(R.id.uLikes).getVisibility());
        waitFor(() -> server.store.where("supports", "interactId", "112").isEmpty());
    }

    @Test
    public void aPictureOpensTheViewerAndARowOpensTheDetail() {
        openCircleTab();
        waitFor(() -> adapter().getCount() == 10);
        // row 2 is post 111 with one picture
        InteractionBean post = adapter().getItem(2);
        assertEquals("111", post.getPkid());
        NoScrollGridView grid = (NoScrollGridView) row(2).findViewById(R.id.gridView);
        // Tapping the first picture cell opens the image viewer with the post's picture URLs and
        // the source marked "OSS".
        grid.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(post.getPic_path().get(0), viewer.getStringArrayExtra("image_urls")[0]);
        assertEquals("OSS", viewer.getStringExtra("from"));

        ListView list = pull().getRefreshableView();
        // ListView positions include header rows, so adapter index 2 is offset by the header
        // count; the detail screen receives the post's ID, like count and like flag.
        list.performItemClick(row(2), 2 + list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InteractionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("pkid"));
        assertEquals("2", detail.getStringExtra("support_num"));
        assertEquals("0", detail.getStringExtra("support_flag"));
    }

    @Test
    public void plusAndALikeAskALoggedOutUserToLogIn() {
        openCircleTab();
        // With no logged-in user, the plus button shows a login prompt whose button opens the code
        // login screen.
        scoops().getView().findViewById(R.id.tobuild).performClick();
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.mLogB).performClick();
        assertEquals(CodeLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        waitFor(() -> adapter().getCount() == 10);
        View row = row(1);
        // A like tap from a logged-out user goes straight to login and leaves the count at zero.
        row.findViewById(R.id.mClick_Like).performClick();
        assertEquals(CodeLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", ((TextView) row.findViewById(R.id.mSupportNumTV)).getText().toString());
    }

    @Test
    public void aNewPostWithAPictureShowsInTheFeed() throws Exception {
        CircleTestSupport.logIn(server);
        // Reading the picked image file needs READ_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openCircleTab();
        waitFor(() -> adapter().getCount() == 10);
        scoops().getView().findViewById(R.id.tobuild).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddInteractionActivity.class.getName(), add.getComponent().getClassName());

        AddInteractionActivity post = Robolectric.buildActivity(AddInteractionActivity.class, add).setup().get();
        post.findViewById(R.id.add_interaction_add_pic).performClick();
        // The picker request is answered with RESULT_OK and a file URI pointing to a small PNG
        // written to the cache directory.
        Intent pick = shadowOf(post).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) post.findViewById(R.id.add_interaction_content)).setText("台儿庄的晚霞");
        post.findViewById(R.id.add_interaction_send).performClick();
        // Sending the post runs asynchronously, and the screen finishing marks that it is done.
        waitFor(post::isFinishing);

        JsonObject stored = server.store.find("posts", "content", "台儿庄的晚霞");
        // The post is stored under the logged-in user 1.
        assertEquals("1", stored.get("createId").getAsString());
        String url = stored.getAsJsonArray("pic_path").get(0).getAsString();
        // The picture URL is fetched with the server's port as the HTTP proxy, and it must be
        // served as a JPEG with a non-empty body.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
        assertEquals("image/jpeg", served.getContentType());
        assertTrue(served.getInputStream().read() >= 0);

        // back on the feed, which reloads on resume: the new post follows the pinned one
        controller.pause().resume();
        waitFor(() -> adapter().getCount() == 10 && adapter().getItem(1).getContent().equals("台儿庄的晚霞"));
        assertEquals(url, adapter().getItem(1).getPic_path().get(0));
        // The new row shows the author's nickname that logIn stored.
        assertEquals("城市居民", ((TextView) row(1).findViewById(R.id.name)).getText().toString());
    }

    /** A 2×2 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";
}
