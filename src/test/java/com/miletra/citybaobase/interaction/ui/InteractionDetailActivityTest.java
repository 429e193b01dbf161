/*
 * Robolectric tests for the two post-detail screens run against ServerTest's stub server.
 * InteractionDetailActivity is opened with the extras of a feed row, and
 * InteractionDetailActivity2 with pkid only. The static helpers are shared with
 * CommentDetailActivityTest: row lays a list out so its children exist, send types into the chat
 * box and taps send, progressShown scans the shown dialogs, and emojiAtTheEnd checks the length
 * cap. Tests act through taps and sends, wait for adapter counts or texts, then check the store's
 * comments, supports and notices, the greenDAO cache and toasts. setUp logs in before each test.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.view.chatbox.KJChatKeyboard;
import com.miletra.citybaobase.citycircle.CircleTestSupport;
import com.miletra.citybaobase.commoncomponents.ProgressIndicator.BaseProgressDialog;
import com.miletra.citybaobase.interaction.adapter.ComentAdapter;
import com.miletra.citybaobase.interaction.adapter.NoScrollGridView;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.InteractDetailBean;
import com.miletra.greendao.InteractDetailBeanDao;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.stubserver.StubServer;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InteractionDetailActivityTest extends ServerTest {

    @Before
    public void setUp() {
        CircleTestSupport.resetStatics();
        CircleTestSupport.logIn(server);
    }

    /** The extras ScoopsFragment puts on a tap of the row of post 111 (薛城老王, two likes, a comment with a reply and one more). */
    static Intent feedRow() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InteractionDetailActivity.class);
        i.putExtra("mTitle", "圈子详情");
        i.putExtra("pkid", "111");
        i.putExtra("head_pic", "http://img.example/head/3.png");
        i.putExtra("levelname", "普通");
        i.putExtra("create_time", "2017-03-21");
        i.putExtra("content", "图书馆新开了自习区，环境很好");
        i.putExtra("create_real_time", "2017-03-21");
        i.putExtra("interact_location", "枣庄市市中区");
        i.putExtra("comment_num", "3");
        i.putExtra("support_num", "2");
        i.putExtra("pic_path", new String[]{"http://img.example/circle/seed111_0.png"});
        i.putExtra("createname", "薛城老王");
        i.putExtra("support_flag", "0");
        return i;
    }

    /** A row the comment list shows, laid out as its scroll view would. */
    static View row(ListView list, int index) {
        // A ListView creates children only when laid out. Measuring at an exact 1080 width with
        // unbounded height and laying out at least 20000 px tall lets every row of a short list
        // exist as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 20000));
        // Children are indexed from the first visible position, so the offset maps an adapter
        // index to its child.
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    static void send(android.app.Activity a, String text) {
        KJChatKeyboard box = (KJChatKeyboard) a.findViewById(R.id.mChatBox);
        // Text is set directly and send is clicked, so no key events or face-panel input are
        // involved.
        box.getEditTextBox().setText(text);
        box.getSendButton().performClick();
    }

    static Intent byPkid() {
        // The second screen needs only pkid; author, content and pictures come from the server.
        return new Intent(RuntimeEnvironment.getApplication(), InteractionDetailActivity2.class).putExtra("pkid", "111");
    }

    static boolean progressShown() {
        // The shown list can hold dialogs already dismissed, so isShowing keeps only open ones,
        // and only the progress dialog type counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BaseProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** 500 weighted characters, the cursor put at the start, then an emoji added at the end (as the face panel does). */
    static void emojiAtTheEnd(Activity a) {
        EditText box = ((KJChatKeyboard) a.findViewById(R.id.mChatBox)).getEditTextBox();
        // A char array starts as all '\0', and replacing it gives 500 '好', which weighs exactly
        // the 500 cap.
        String full = new String(new char[500]).replace('\0', '好');
        box.setText(full);
        box.setSelection(0);
        // This surrogate pair is a single emoji; with the box already at the cap it must be
        // dropped, so the text still equals full.
        box.append("\uD83D\uDE00");
        assertEquals(full, box.getText().toString());
    }

    private static String startedScreen(Activity a) {
        // getNextStartedActivity takes the next started Intent off the queue, so successive calls
        // return successive screens.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private int notices(String userId) {
        // Returns num from the first notice row for the user, or 0 when the user has none.
        for (JsonObject n : server.store.where("notices", "userId", userId)) {
            return n.get("num").getAsInt();
        }
        return 0;
    }

    @Test
    public void theDetailFromAFeedRowListsCommentsTakesALikeAndANewComment() {
        InteractionDetailActivity a = Robolectric.buildActivity(InteractionDetailActivity.class, feedRow()).setup().get();
        ListView list = (ListView) a.findViewById(R.id.CommentList);
        // Two top-level comments bind, while ComNums shows 3, the comment_num from the feed row.
        waitFor(() -> list.getAdapter().getCount() == 2);
        waitFor(() -> "3".equals(((TextView) a.findViewById(R.id.ComNums)).getText().toString()));
        // newest first
        assertEquals("给好心人点赞", ((TextView) row(list, 0).findViewById(R.id.coment_content)).getText().toString());

        // The like raises the count from 2 to 3 and adds a supports row for the post in the store.
        a.findViewById(R.id.mClick_Like).performClick();
        waitFor(() -> "3".equals(((TextView) a.findViewById(R.id.suportNum)).getText().toString()));
        assertEquals(3, server.store.where("supports", "interactId", "111").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLikes).getVisibility());

        send(a, "我也去过，很安静");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment lands at index 0 because the list is newest first, and it carries the
        // logged-in nick.
        assertEquals("我也去过，很安静", ((ComentAdapter) list.getAdapter()).getItem(0).getCommContent());
        assertEquals("城市居民", ((ComentAdapter) list.getAdapter()).getItem(0).getCommUserNick());
        waitFor(() -> "4".equals(((TextView) a.findViewById(R.id.ComNums)).getText().toString()));
        // The box is cleared once the comment is accepted.
        assertEquals("", ((KJChatKeyboard) a.findViewById(R.id.mChatBox)).getEditTextBox().getText().toString());
        // the author of the post gets a notice
        assertEquals(1, notices("3"));

        // a tap on the oldest comment (山亭小李) makes the next send a reply to it
        row(list, 2).performClick();
        send(a, "谢谢关注");
        // The reply is appended to comment 201's replyData, next to the seeded reply.
        waitFor(() -> server.store.find("comments", "commId", "201").getAsJsonArray("replyData").size() == 2);
        // The post's comment rows stay at 3, which shows the send went in as a reply and not as a
        // new comment.
        assertEquals(3, server.store.where("comments", "subjectId", "111").size());
        assertEquals(1, notices("2"));
        EditText box = ((KJChatKeyboard) a.findViewById(R.id.mChatBox)).getEditTextBox();
        // Once the reply is done the hint returns to the plain comment prompt, meaning the target
        // was reset.
        waitFor(() -> "写评论".equals(box.getHint().toString()));
    }

    @Test
    public void aCommentIsCutAt500WeightedCharactersAndLongerPlainTextIsRefused() {
        InteractionDetailActivity a = Robolectric.buildActivity(InteractionDetailActivity.class, feedRow()).setup().get();
        EditText box = ((KJChatKeyboard) a.findViewById(R.id.mChatBox)).getEditTextBox();
        StringBuilder cjk = new StringBuilder();
        // 600 CJK characters weigh 600, so the filter keeps only the first 500.
        for (int i = 0; i < 600; i++) {
            cjk.append('好');
        }
        box.append(cjk);
        assertEquals(500, box.getText().length());

        // 700 ASCII characters weigh 350 and stay in the box, but the send counts plain characters
        box.setText("");
        StringBuilder ascii = new StringBuilder();
        for (int i = 0; i < 700; i++) {
            ascii.append('a');
        }
        box.append(ascii);
        // 700 ASCII characters weigh 350, under the cap, so all of them stay in the box.
        assertEquals(700, box.getText().length());
        ((KJChatKeyboard) a.findViewById(R.id.mChatBox)).getSendButton().performClick();
        // The send check counts plain length, 700 over 500, refuses it with a toast, and the store
        // keeps its 2 comments.
        assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.where("comments", "subjectId", "111").size());

        // an emoji added at the end while the cursor is at the start is cut from the end
        emojiAtTheEnd(a);
        emojiAtTheEnd(Robolectric.buildActivity(InteractionDetailActivity2.class, byPkid()).setup().get());
    }

    @Test
    public void aLoggedOutUserIsSentToLogInByTheLikeAndTheSend() {
        CircleTestSupport.logOut();
        InteractionDetailActivity a = Robolectric.buildActivity(InteractionDetailActivity.class, feedRow()).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.CommentList)).getAdapter().getCount() == 2);
        a.findViewById(R.id.mClick_Like).performClick();
        assertEquals(CodeLoginActivity.class.getName(), startedScreen(a));
        send(a, "我也去过");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(progressShown());

        InteractionDetailActivity2 b = Robolectric.buildActivity(InteractionDetailActivity2.class, byPkid()).setup().get();
        waitFor(() -> "薛城老王".equals(((TextView) b.findViewById(R.id.name)).getText().toString()));
        b.findViewById(R.id.mClick_Like).performClick();
        assertEquals(CodeLoginActivity.class.getName(), startedScreen(b));
        send(b, "我也去过");
        assertEquals(CodeLoginActivity.class.getName(), startedScreen(b));
        assertEquals(2, server.store.where("supports", "interactId", "111").size());
        assertEquals(2, server.store.where("comments", "subjectId", "111").size());
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorPageUntilTryAgainLoadsTheList() throws Exception {
        // With the server down from the start, the first load fails, the error page shows, and no
        // progress dialog is left open.
        server.stop();
        InteractionDetailActivity a = Robolectric.buildActivity(InteractionDetailActivity.class, feedRow()).setup().get();
        waitFor(() -> a.findViewById(R.id.mErrorRL).getVisibility() == View.VISIBLE);
        assertFalse(progressShown());

        InteractionDetailActivity2 b = Robolectric.buildActivity(InteractionDetailActivity2.class, byPkid()).setup().get();
        waitFor(() -> b.findViewById(R.id.mErrorRL).getVisibility() == View.VISIBLE);
        // Port 0 lets the new stub take any free port; the screens' requests follow the
        // http.proxyPort property, so it is repointed before Try again.
        server = StubServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        b.findViewById(R.id.mTryAgainB).performClick();
        ListView list = (ListView) b.findViewById(R.id.CommentList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Once the list loads, the error page is hidden again.
        assertEquals(View.GONE, b.findViewById(R.id.mErrorRL).getVisibility());
    }

    @Test
    public void theDetailByPkidShowsThePostAndRepliesToACommentAndToAReply() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InteractionDetailActivity2.class);
        i.putExtra("pkid", "111");
        InteractionDetailActivity2 a = Robolectric.buildActivity(InteractionDetailActivity2.class, i).setup().get();
        ListView list = (ListView) a.findViewById(R.id.CommentList);
        waitFor(() -> "薛城老王".equals(((TextView) a.findViewById(R.id.name)).getText().toString())
                && list.getAdapter().getCount() == 2);
        assertEquals("图书馆新开了自习区，环境很好", ((TextView) a.findViewById(R.id.content)).getText().toString());
        NoScrollGridView grid = (NoScrollGridView) a.findViewById(R.id.gridView);
        // The grid's first item is the picture path from the server detail, not from intent
        // extras.
        assertEquals("http://img.example/circle/seed111_0.png", grid.getAdapter().getItem(0));
        // The detail JSON is cached in a greenDAO table keyed by SubjectId, and it must include
        // the picture path.
        List<InteractDetailBean> cached = new DaoMaster(new DaoMaster.DevOpenHelper(a, "InteractDetailBean", null)
                .getWritableDatabase()).newSession().getInteractDetailBeanDao().queryBuilder()
                .where(InteractDetailBeanDao.Properties.SubjectId.eq("111")).list();
        assertTrue(cached.get(0).getJsonString().contains("seed111_0.png"));

        // a tap on the older comment (山亭小李) makes it the reply target
        row(list, 1).performClick();
        // Tapping a comment row sets it as the target and shows its author in the hint.
        assertEquals("回复 山亭小李", ((KJChatKeyboard) a.findViewById(R.id.mChatBox)).getEditTextBox().getHint().toString());
        send(a, "谢谢关注");
        waitFor(() -> server.store.find("comments", "commId", "201").getAsJsonArray("replyData").size() == 2);
        JsonObject reply = server.store.find("comments", "commId", "201").getAsJsonArray("replyData").get(1).getAsJsonObject();
        // A reply to the comment itself goes out with pId "0" and an empty beReplyUserNick.
        assertEquals("0", reply.get("pId").getAsString());
        assertEquals("", reply.get("beReplyUserNick").getAsString());
        // The box is read through the screen's field, which must be empty once the success toast
        // shows.
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && a.mEditComment.getText().length() == 0);
        assertEquals(1, notices("2"));

        // then a tap on 薛城老王's reply under that comment: a reply to a reply
        waitFor(() -> ((ComentAdapter) list.getAdapter()).getCount() == 2
                && ((ComentAdapter) list.getAdapter()).getItem(1).getReplyData().size() == 2);
        // row() also lays out the nested reply list, so its first child is reply 301.
        ListView replies = (ListView) row(list, 1).findViewById(R.id.coment_reply_list);
        replies.performItemClick(row(replies, 0), 0, 0);
        // The reply tap stores the reply's id as the screen's pId, which the next send carries.
        assertEquals("301", a.pId);
        send(a, "一起去自习吧");
        waitFor(() -> server.store.find("comments", "commId", "201").getAsJsonArray("replyData").size() == 3);
        reply = server.store.find("comments", "commId", "201").getAsJsonArray("replyData").get(2).getAsJsonObject();
        assertEquals("301", reply.get("pId").getAsString());
        assertEquals("薛城老王", reply.get("beReplyUserNick").getAsString());
        // User 2 now has a second notice, and user 3 gets one as well.
        assertEquals(2, notices("2"));
        assertEquals(1, notices("3"));
        waitFor(() -> ((ComentAdapter) list.getAdapter()).getCount() == 2
                && ((ComentAdapter) list.getAdapter()).getItem(1).getReplyData().size() == 3);

        // after the reply the next send is a comment on the post again
        assertEquals("写评论", a.mEditComment.getHint().toString());
        // With the target reset, this send becomes a third comment on the post, and comment 201's
        // replies stay at 3.
        send(a, "周末人多吗");
        waitFor(() -> server.store.where("comments", "subjectId", "111").size() == 3);
        assertEquals(3, server.store.find("comments", "commId", "201").getAsJsonArray("replyData").size());

        // a detail answer coming after the comment page keeps the comments on screen
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The cached detail string is wrapped with code 1 under data and fed to the screen's
        // success handler; both the adapter and the ListView must still count 3 comments.
        a.success(new JSONObject().put("code", 1).put("data", cached.get(0).getJsonString()).toString(), 6);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }
}
