/*
 * Robolectric tests drive the two comment-detail screens against the stub server that ServerTest
 * provides. Each test opens a screen with the Intent from comment() and waits for the reply list's
 * adapter to reach an expected count. It then acts through the chat box, the right title or a
 * pull-up, and checks the server store, the greenDAO cache, toasts and dialogs. The row, send,
 * progressShown and emojiAtTheEnd helpers are shared from InteractionDetailActivityTest.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.miletra.citybaobase.citycircle.CircleTestSupport;
import com.miletra.greendao.CommentJsonStringBean2;
import com.miletra.greendao.CommentJsonStringBean2Dao;
import com.miletra.greendao.DaoMaster;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.emojiAtTheEnd;
import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.progressShown;
import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.row;
import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest extends ServerTest {

    @Before
    public void setUp() {
        CircleTestSupport.resetStatics();
        // Every test starts logged in, so a logged-out case has to call logOut itself after this.
        CircleTestSupport.logIn(server);
    }

    /** Comment 201 of post 111 (山亭小李's, with 薛城老王's reply 301), with its titles. */
    private static Intent comment(Class<?> screen) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("mTitle", "评论详情");
        i.putExtra("mRightTitle", "查看原文");
        // commId picks the store row that replies() reads, and pkid is the post the right-title
        // button opens.
        i.putExtra("commId", "201");
        i.putExtra("pkid", "111");
        return i;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.CommentList);
    }

    /** The pull from the bottom of the page ends in the scroll view's OnRefreshListener. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a) throws Exception {
        // The listener field is not public, so reflection reads it and calls onRefresh directly
        // instead of simulating a drag on the scroll view.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        PullToRefreshBase<?> sv = (PullToRefreshBase<?>) a.findViewById(R.id.sv);
        ((PullToRefreshBase.OnRefreshListener) f.get(sv)).onRefresh(sv);
    }

    private JsonArray replies() {
        // Reads the live replyData array in the stub store, so asserts see what the screen posted;
        // the seeded reply 301 is at index 0 and new replies are appended after it.
        return server.store.find("comments", "commId", "201").getAsJsonArray("replyData");
    }

    @Test
    public void theCommentShowsItsRepliesTakesAReplyToAReplyAndLinksToThePost() {
        Intent i = comment(CommentDetailActivity.class);
        i.putExtra("commContent", "猫咪好可爱");
        i.putExtra("commUserNick", "山亭小李");
        i.putExtra("commTime", "2017-03-21 10:00:00");
        i.putExtra("commUserHeadPic", "http://img.example/head/2.png");
        CommentDetailActivity a = Robolectric.buildActivity(CommentDetailActivity.class, i).setup().get();
        ListView list = (ListView) a.findViewById(R.id.CommentList);
        // One row means the seeded reply from the server page has been bound.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("猫咪好可爱", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        // The screen stores the comment page as JSON in a greenDAO table keyed by commId; a second
        // helper on that database reads it back, and it must hold the seeded reply's text.
        List<CommentJsonStringBean2> cached = new DaoMaster(new DaoMaster.DevOpenHelper(a, "CommentJsonStringBean2", null)
                .getWritableDatabase()).newSession().getCommentJsonStringBean2Dao().queryBuilder()
                .where(CommentJsonStringBean2Dao.Properties.CommId.eq("201")).list();
        assertTrue(cached.get(0).getJsonString().contains("是啊，太好了"));

        // Tapping reply 301 makes it the target, so the send carries pId 301 with that reply's
        // author as beReplyUserNick and the logged-in nick as replyUserNick.
        list.performItemClick(row(list, 0), 0, 0);
        send(a, "周末一起去看看");
        waitFor(() -> list.getAdapter().getCount() == 2);
        JsonObject reply = replies().get(1).getAsJsonObject();
        assertEquals("301", reply.get("pId").getAsString());
        assertEquals("薛城老王", reply.get("beReplyUserNick").getAsString());
        assertEquals("城市居民", reply.get("replyUserNick").getAsString());

        // The right title opens the post detail and passes the comment's pkid.
        a.findViewById(R.id.mRightTV).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(InteractionDetailActivity2.class.getName(), post.getComponent().getClassName());
        assertEquals("111", post.getStringExtra("pkid"));
    }

    @Test
    public void afterAReplyToAReplyTheNextReplyGoesToTheCommentItself() {
        // Only the base extras are given here, so the content and nick checked below must come
        // from the server page.
        CommentDetailActivity2 a = Robolectric.buildActivity(CommentDetailActivity2.class, comment(CommentDetailActivity2.class))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.CommentList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("猫咪好可爱", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        assertEquals("山亭小李", ((TextView) a.findViewById(R.id.textView1)).getText().toString());

        list.performItemClick(row(list, 0), 0, 0);
        send(a, "说得对");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("301", replies().get(1).getAsJsonObject().get("pId").getAsString());

        // After a reply to a reply the target resets: pId "0" and an empty beReplyUserNick mark a
        // reply to the comment itself.
        send(a, "大家都来看看");
        waitFor(() -> list.getAdapter().getCount() == 3);
        JsonObject reply = replies().get(2).getAsJsonObject();
        assertEquals("0", reply.get("pId").getAsString());
        assertEquals("", reply.get("beReplyUserNick").getAsString());
    }

    @Test
    public void aFailedPullUpKeepsTheRepliesLoadedOnScreen() throws Exception {
        // both screens opened without a cached copy
        Activity v1 = Robolectric.buildActivity(CommentDetailActivity.class, comment(CommentDetailActivity.class)).setup().get();
        waitFor(() -> list(v1).getAdapter().getCount() == 1);
        // v1's load wrote the cache; clearing it before v2 opens means v2 also loads without a
        // cached copy.
        new DaoMaster(new DaoMaster.DevOpenHelper(v1, "CommentJsonStringBean2", null).getWritableDatabase())
                .newSession().getCommentJsonStringBean2Dao().deleteAll();
        Activity v2 = Robolectric.buildActivity(CommentDetailActivity2.class, comment(CommentDetailActivity2.class)).setup().get();
        waitFor(() -> list(v2).getAdapter().getCount() == 1);

        // The server stops only after both screens have loaded, so only the pull-up request fails.
        server.stop();
        for (Activity a : new Activity[]{v1, v2}) {
            // The toast count is cumulative across the loop, so each screen waits for one more
            // toast than it started with.
            int toasts = ShadowToast.shownToastCount();
            pullUp(a);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
            // A failed pull-up must not switch to the error page; the loaded replies stay visible.
            assertEquals(View.GONE, a.findViewById(R.id.mErrorRL).getVisibility());
            assertEquals(View.VISIBLE, list(a).getVisibility());
        }
    }

    @Test
    public void aRefusedFirstPageKeepsTheCachedReplies() {
        Activity first = Robolectric.buildActivity(CommentDetailActivity.class, comment(CommentDetailActivity.class)).setup().get();
        waitFor(() -> list(first).getAdapter().getCount() == 1);
        // the comment is gone from the server: its page is refused
        server.store.list("comments").remove(server.store.find("comments", "commId", "201"));

        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(CommentDetailActivity.class,
                CommentDetailActivity2.class)) {
            int toasts = ShadowToast.shownToastCount();
            // Each screen is opened fresh, so it reads the cached replies and then gets the
            // refusal as a toast.
            Activity a = Robolectric.buildActivity(screen, comment(screen)).setup().get();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(1, list(a).getAdapter().getCount());
            // Checking both counts shows the ListView itself has taken the adapter's single row,
            // not only the adapter.
            assertEquals(1, list(a).getCount());
        }
    }

    @Test
    public void aLoggedOutReplyAsksToLogInWithoutAProgressDialogAndAnEmojiAtTheEndIsCut() {
        // Undoes the login that setUp performed.
        CircleTestSupport.logOut();
        CommentDetailActivity2 a = Robolectric.buildActivity(CommentDetailActivity2.class, comment(CommentDetailActivity2.class))
                .setup().get();
        waitFor(() -> list(a).getAdapter().getCount() == 1);
        send(a, "说得对");
        // The send opens a login prompt instead of posting, and no progress dialog appears before
        // or after that prompt is cancelled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(progressShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.mCanleB).performClick();
        assertFalse(progressShown());
        // Only the seeded reply is in the store, so nothing was posted.
        assertEquals(1, replies().size());

        // The length cap is checked on both screens, the second one opened here with the same
        // comment.
        emojiAtTheEnd(a);
        emojiAtTheEnd(Robolectric.buildActivity(CommentDetailActivity.class, comment(CommentDetailActivity.class)).setup().get());
    }
}
