/*
 * Tests the news detail screen against the stub server, using the extras that newsOne builds for
 * news 1. The comment flow runs from the chat box's send button to the server's comments list and
 * back into the comment ListView. Its first page is also written to a local greenDAO table and
 * shown again when the server is down. Other tests find the WebView in the container to call its
 * JavaScript bridge and WebViewClient callbacks directly, and open the screen from a link without
 * a news id.
 */
package com.miletra.citybaobase.news.ui;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.view.chatbox.KJChatKeyboard;
import com.miletra.citybaobase.interaction.ui.ImagePagerActivity;
import com.miletra.greendao.CommentJsonStringBean;
import com.miletra.greendao.DaoMaster;
import com.miletra.standard.HomeFixture;
import com.miletra.standard.login_new.CodeLoginActivity;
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

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest extends ServerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HomeFixture.resetStatics();
    }

    /** The extras HomePagePresenter.onNewsItemClickListener sets for the seeded news 1. */
    private static Intent newsOne() {
        return new Intent()
                .putExtra("mURL", "http://news.example:8062/web/news/detail.html?id=1?isapp=1")
                .putExtra("MainTitle", "枣庄地铁一号线开工")
                .putExtra("newsText", "全长二十六公里，设站十八座")
                .putExtra("logoImage", "http://img.example/news/1.png")
                .putExtra("newsId", "1")
                .putExtra("mTitle", "本地新闻");
    }

    private static int rows(NewsDetailsActivity a) {
        // Uses the raw adapter count with no header or footer offset; news 1 starts with two
        // seeded comments.
        return ((ListView) a.findViewById(R.id.CommentReplyLV)).getAdapter().getCount();
    }

    @Test
    public void aCommentIsPostedListedAndCachedForTheNextVisit() {
        // A stored user with a token lets the post go through, and the stored comment is later
        // expected under user id 1.
        HomeFixture.storeUser(app, server, "tok-news");
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, newsOne()).setup().get();
        // The seeded comments load asynchronously after setup.
        waitFor(() -> rows(a) == 2);
        assertEquals("本地新闻", ((TextView) a.findViewById(R.id.title)).getText().toString());

        KJChatKeyboard box = a.findViewById(R.id.mChatBox);
        box.getEditTextBox().setText("开工仪式很隆重");
        box.getSendButton().performClick();
        // The new comment raises the count to three and appears at position 0, above the seeded
        // ones.
        waitFor(() -> rows(a) == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", box.getEditTextBox().getText().toString());
        ListView list = a.findViewById(R.id.CommentReplyLV);
        assertEquals("开工仪式很隆重", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_comment_content)).getText().toString());
        JsonObject stored = server.store.find("comments", "commContent", "开工仪式很隆重");
        // subjectType and subjectId of 1 tie the stored comment to news 1, the newsId extra.
        assertEquals("1", stored.get("subjectType").getAsString());
        assertEquals("1", stored.get("subjectId").getAsString());
        assertEquals("1", stored.get("commUserId").getAsString());

        // the first page was cached: the next visit shows it before the stand-in answers
        List<CommentJsonStringBean> cached = new DaoMaster(new DaoMaster.DevOpenHelper(app, "CommentJsonStringBean", null)
                .getWritableDatabase()).newSession().getCommentJsonStringBeanDao().loadAll();
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).getJsonString().contains("开工仪式很隆重"));
        // With the server stopped, the count of three on the new screen, read without waiting, can
        // only come from that cached row during setup.
        server.stop();
        NewsDetailsActivity again = Robolectric.buildActivity(NewsDetailsActivity.class, newsOne()).setup().get();
        assertEquals(3, rows(again));
    }

    @Test
    public void anEmptyCommentIsRefusedAndALoggedOutUserIsAskedToLogIn() {
        HomeFixture.storeUser(app, server, "tok-news");
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, newsOne()).setup().get();
        waitFor(() -> rows(a) == 2);
        int comments = server.store.list("comments").size();
        KJChatKeyboard box = a.findViewById(R.id.mChatBox);
        // Whitespace alone is refused with a toast, and the server's comment count stays the same.
        box.getEditTextBox().setText("   ");
        box.getSendButton().performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, server.store.list("comments").size());

        // logged out (as after the relogin dialog)
        UserInfoManager.setUser(null);
        new DaoMaster(new DaoMaster.DevOpenHelper(app, "User", null).getWritableDatabase()).newSession().getUserDao().deleteAll();
        box.getEditTextBox().setText("说两句");
        box.getSendButton().performClick();
        // The login prompt is a dialog; its login button opens the code login screen, and no
        // comment reaches the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.mLogB).performClick();
        assertEquals(CodeLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(comments, server.store.list("comments").size());
    }

    @Test
    public void aTappedPictureOfThePageOpensTheImagePager() throws Exception {
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, newsOne()).setup().get();
        // The page's JavaScript reaches the app through the interface registered as CityBao;
        // invoking it by reflection plays a tap on a picture.
        Object bridge = shadowOf(findWebView(a)).getJavascriptInterface("CityBao");
        Method show = bridge.getClass().getMethod("toShowAndLoadImages", String[].class, String.class);
        // The index arrives as the string "1" and is passed on as int 1, and each URL loses
        // everything from its question mark on.
        show.invoke(bridge, new String[]{"http://img.example/news/1.png?w=640", "http://img.example/news/2.png?w=640"}, "1");
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertArrayEquals(new String[]{"http://img.example/news/1.png", "http://img.example/news/2.png"},
                pager.getStringArrayExtra("image_urls"));
        // a picture named without a query string is passed on as it is
        show.invoke(bridge, new String[]{"http://img.example/news/3.png", "http://img.example/news/4.png?w=640"}, "0");
        assertArrayEquals(new String[]{"http://img.example/news/3.png", "http://img.example/news/4.png"},
                shadowOf(a).getNextStartedActivity().getStringArrayExtra("image_urls"));
    }

    @Test
    public void aPageThatFailsToLoadHidesTheProgressAndShowsTryAgain() {
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, newsOne()).setup().get();
        WebView w = findWebView(a);
        WebViewClient client = shadowOf(w).getWebViewClient();
        String url = newsOne().getStringExtra("mURL");
        // Calls the client in page order: starting shows the progress dialog, then an error and a
        // finish hide it and show try-again.
        client.onPageStarted(w, url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(w, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.mTryAgainB).isShown());
    }

    @Test
    public void aDeepLinkWithoutANewsIdOpensThePage() {
        // HomePagePresenter.htmlOpenApp sends only the page and the title
        Intent link = new Intent().putExtra("mURL", "http://news.example:8062/web/news/detail.html?id=3")
                .putExtra("mTitle", "本地新闻");
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, link).setup().get();
        // Without a newsId the screen still opens and takes its heading from mTitle.
        assertEquals("本地新闻", ((TextView) a.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Returns the container's first WebView child, or null when it has none.
     */
    private static WebView findWebView(NewsDetailsActivity a) {
        ViewGroup box = a.findViewById(R.id.show_containerRL);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof WebView) {
                return (WebView) box.getChildAt(i);
            }
        }
        return null;
    }
}
