/*
 * Drives MyInteractionActivity under Robolectric against the test server that ServerTest supplies.
 * It checks the list of the user's own posts, the detail intent a row click builds, deletion by
 * long press, and the no-data text shown for an empty cached list. setUp clears shared static
 * state and logs in before each test, so neither test depends on the other's session. The helpers
 * pull and adapter walk through the SuperListViewContainer, its first child and the header wrapper
 * to reach the MyListAdapter whose items the assertions read.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.citycircle.CircleTestSupport;
import com.miletra.citybaobase.interaction.adapter.MyListAdapter;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.JsonStringBean;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInteractionActivityTest extends ServerTest {

    @Before
    public void setUp() {
        // Statics are cleared before logging in, so each test starts from the same state whatever
        // order the tests run in.
        CircleTestSupport.resetStatics();
        CircleTestSupport.logIn(server);
    }

    /** Opened as the me tab and the notices open it. */
    private static Intent intent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyInteractionActivity.class);
        i.putExtra("Selected", 1);
        return i;
    }

    private MyInteractionActivity open() {
        return Robolectric.buildActivity(MyInteractionActivity.class, intent()).setup().get();
    }

    private static PullToRefreshListView pull(MyInteractionActivity a) {
        // The pull-to-refresh list is taken as child 0 of the container; the empty-cache test
        // scans the other children for the visible no-data TextView.
        return (PullToRefreshListView) ((SuperListViewContainer) a.findViewById(R.id.mActivitiesListRTRLV)).getChildAt(0);
    }

    private static MyListAdapter adapter(MyInteractionActivity a) {
        // Headers make the ListView wrap its adapter in a HeaderViewListAdapter, so
        // getWrappedAdapter is needed to reach MyListAdapter; casting getAdapter() directly would
        // throw ClassCastException.
        return (MyListAdapter) ((HeaderViewListAdapter) pull(a).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void myPostsAreListedAndALongPressDeletesOneOnBothSides() {
        // one of my posts carries a like of mine and one of 山亭小李
        for (String userId : new String[]{"1", "2"}) {
            // Two support rows for post 109 give the support_num of "2" asserted below, and the
            // row from user "1" is what sets its support_flag to "1".
            JsonObject like = new JsonObject();
            like.addProperty("interactId", "109");
            like.addProperty("userId", userId);
            server.store.list("supports").add(like);
        }

        MyInteractionActivity a = open();
        // The list loads asynchronously, so the test polls until all four posts the store holds
        // are shown, with 112 in the first place.
        waitFor(() -> adapter(a).getCount() == 4);
        assertEquals("112", adapter(a).getItem(0).getPkid());

        // a row opens the detail with the post's own like flag
        ListView list = pull(a).getRefreshableView();
        // Click positions count header rows while adapter indexes do not: with one header, adapter
        // item 1 (post 109) is clicked at position 2.
        int header = list.getHeaderViewsCount();
        list.performItemClick(row(list, 1 + header), 1 + header, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("109", detail.getStringExtra("pkid"));
        assertEquals("1", detail.getStringExtra("support_flag"));
        assertEquals("2", detail.getStringExtra("support_num"));

        // The long-press listener is called directly; position header is adapter item 0, post 112,
        // which the confirm button then deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, header), header, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The delete must reach both sides: the list drops to 3 items, the store no longer finds
        // pkid 112, and 109 moves up to the first place.
        waitFor(() -> adapter(a).getCount() == 3);
        assertNull(server.store.find("posts", "pkid", "112"));
        assertEquals("109", adapter(a).getItem(0).getPkid());
    }

    @Test
    public void anEmptyCachedListShowsTheNoDataText() {
        // A cached row under the model name "MySponsored" holding an empty JSON array is what the
        // screen reads before any network answer.
        JsonStringBean bean = new JsonStringBean();
        bean.setModleName("MySponsored");
        bean.setJsonString("[]");
        // The row is written through its own DaoMaster on the "JsonStringBean" database, the one
        // the activity reads its cache from.
        new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "JsonStringBean", null)
                .getWritableDatabase()).newSession().getJsonStringBeanDao().insert(bean);
        // started but not yet resumed: only the cache is shown, the request goes out on resume
        MyInteractionActivity a = Robolectric.buildActivity(MyInteractionActivity.class, intent()).create().start().get();
        SuperListViewContainer c = (SuperListViewContainer) a.findViewById(R.id.mActivitiesListRTRLV);
        // With no rows, the list itself is hidden and the no-data text takes its place.
        assertEquals(View.GONE, pull(a).getVisibility());
        TextView noData = null;
        // The loop keeps the last visible TextView child; if none is visible, noData stays null
        // and the assertion below fails with a NullPointerException.
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof TextView && c.getChildAt(i).getVisibility() == View.VISIBLE) {
                noData = (TextView) c.getChildAt(i);
            }
        }
        assertTrue(noData.getText().toString().contains("您还未发布过相关内容"));
    }
}
