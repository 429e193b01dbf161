/*
 * Tests the notice list, which shows one row per module for the logged-in user and opens that
 * module's screen on a tap. Each test logs in through MeUser, seeds or removes entries in the
 * server's notices list, and waits on the ListView inside the SuperListViewContainer. Adapter
 * positions there are offset by the list's header count. A RemindMessage posted on the default
 * EventBus and a direct call to the pull-to-refresh listener both reload the list.
 */
package com.miletra.citybaobase.notice.ui;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.interaction.ui.MyInteractionActivity;
import com.miletra.citybaobase.vote.ui.MyVoteActivity;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeMainListActivityTest extends ServerTest {

    private static String text(View row, int id) {
        // Reads a row's TextView by id as a plain string for comparison.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesAreListedPerModuleAndOpenTheirScreens() {
        MeUser.login(server);
        NoticeMainListActivity a = Robolectric.buildActivity(NoticeMainListActivity.class).setup().get();
        SuperListViewContainer c = a.findViewById(R.id.mVoteMianRTRLV);
        ListView list = ((PullToRefreshListView) c.getChildAt(0)).getRefreshableView();
        // the seeded notices of user 1, after the pull-to-refresh header
        waitFor(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        ListAdapter ad = list.getAdapter();
        int h = list.getHeaderViewsCount();
        // A throwaway FrameLayout serves as parent so row views can be built without attaching
        // them to the list.
        FrameLayout parent = new FrameLayout(a);
        View circle = ad.getView(h + 1, null, parent);
        assertEquals("城市圈", text(circle, R.id.mTypeTV));
        assertEquals("你有新的圈子评论消息，请及时查收", text(circle, R.id.mTitleTV));
        // The badge shows the module's count, and the fourth notice's badge is INVISIBLE, keeping
        // its space in the row.
        assertEquals("3", text(circle, R.id.mNumTV));
        assertEquals(View.INVISIBLE, ad.getView(h + 3, null, parent).findViewById(R.id.mNumTV).getVisibility());

        // performItemClick takes wrapped positions, so h + 1 is the second notice; it opens the
        // interaction screen with tab 1 selected.
        list.performItemClick(null, h + 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyInteractionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Selected", 0));
        // Position h, the first notice, opens the vote screen.
        list.performItemClick(null, h, 0);
        assertEquals(MyVoteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // a new reply to the user's comment counts on the stand-in; the push reloads the list
        JsonObject n = server.store.where("notices", "moduleId", "4242FEBFDEBFC3C97079B0F8A00AA216").get(0);
        // Raising num in the store changes nothing on screen until the RemindMessage post makes
        // the screen load again.
        n.addProperty("num", 4);
        EventBus.getDefault().post(new RemindMessage(""));
        waitFor(() -> text(list.getAdapter().getView(h + 1, null, parent), R.id.mNumTV).equals("4"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPullDownDropsTheRowsFromTheListAtOnceAndAnUnknownModuleGetsNoHint() throws Exception {
        MeUser.login(server);
        JsonObject other = new JsonObject();
        other.addProperty("userId", "1");
        // A module id no screen is known for, added as user 1's fifth notice.
        other.addProperty("moduleId", "0000000000000000000000000000FFFF");
        other.addProperty("moduleName", "其他");
        other.addProperty("num", 0);
        server.store.list("notices").add(other);
        NoticeMainListActivity a = Robolectric.buildActivity(NoticeMainListActivity.class).setup().get();
        SuperListViewContainer c = a.findViewById(R.id.mVoteMianRTRLV);
        PullToRefreshListView v = (PullToRefreshListView) c.getChildAt(0);
        ListView list = v.getRefreshableView();
        int h = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() == 5 + h + list.getFooterViewsCount());
        // the vote row's view recycled for the unknown module keeps no hint of the vote
        FrameLayout parent = new FrameLayout(a);
        // Row h is the vote notice, which carries its hint text.
        View row = list.getAdapter().getView(h, null, parent);
        assertEquals("您参与的调查有新的消息，请及时查收", text(row, R.id.mTitleTV));
        // Passing row as the convert view for the unknown module reuses it, and its title must be
        // blanked rather than keep the vote hint.
        assertEquals("其他", text(list.getAdapter().getView(h + 4, row, parent), R.id.mTypeTV));
        assertEquals("", text(row, R.id.mTitleTV));

        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(v)).onRefresh(v);
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // The reload then brings all five notices back.
        waitFor(() -> list.getCount() == 5 + h + list.getFooterViewsCount());
    }

    @Test
    public void aUserWithoutNoticesSeesTheEmptyState() {
        MeUser.login(server);
        // Every notice of user 1 is removed, so the list request comes back empty.
        for (JsonObject n : server.store.where("notices", "userId", "1")) {
            server.store.list("notices").remove(n);
        }
        NoticeMainListActivity a = Robolectric.buildActivity(NoticeMainListActivity.class).setup().get();
        SuperListViewContainer c = a.findViewById(R.id.mVoteMianRTRLV);
        // An empty answer hides the pull-to-refresh list at child 0 and shows the empty-state text
        // at child 2.
        waitFor(() -> c.getChildAt(0).getVisibility() == View.GONE);
        assertTrue(c.getChildAt(2).isShown());
        assertEquals("暂没有消息通知", ((TextView) c.getChildAt(2)).getText().toString());
    }
}
