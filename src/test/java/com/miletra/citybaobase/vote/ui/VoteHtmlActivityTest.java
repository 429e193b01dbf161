/*
 * Covers the vote page flow. A deep link into MainActivity with a moduleId and an encoded URL
 * starts VoteHtmlActivity. Its WebView loads the page with the stored token appended, and when the
 * page finishes it passes the token to fillContent through a javascript: URL. Other tests cover
 * the CityBao bridge changing the title and opening sharing, a retry building a new WebView with
 * the bridge, the right title button leading to MyVoteActivity, the login prompt with no user, and
 * a token the server does not match. storeUser runs before an activity is built.
 */
package com.miletra.citybaobase.vote.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoteHtmlActivityTest extends ServerTest {
    /**
     * The query already has one parameter, so the token is appended as &userToken=.
     */
    private static final String VOTE_PAGE = "http://vote.example:8556/web/csb/vote/index.html?id=3002";

    /**
     * The static config read by the activities and by the share link is reset before each test.
     */
    @Before
    public void app() {
        com.misarix.zaozhuang.Config.APPID = "zz01";
        com.misarix.zaozhuang.Config.PKID = "1";
        CommonConstant.NEWSTYPE.REGION_ID = "1";
    }

    /** WebView's shadow that also keeps every URL each web view was given, the page before its script. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The map is keyed by WebView instance, so a retry's new WebView gets a list of its own.
         * The map is static, so every shadow instance writes to the same map.
         */
        static final Map<WebView, List<String>> loaded = new HashMap<>();
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded before delegating, so the list order matches the call order.
            loaded.computeIfAbsent(real, k -> new ArrayList<>()).add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void deepLinkOpensTheVotePageWithTheTokenFilledAndItsBridgeShares() throws InterruptedException {
        // The token is set on the server's user record and in the locally stored user alike.
        storeUser(RuntimeEnvironment.getApplication(), "tok-vote");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("moduleId", "1A630A66986B90646F0BC0104A89FBF7")
                .putExtra("url", URLEncoder.encode(VOTE_PAGE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent open = next(main, VoteHtmlActivity.class);
        // The handed-on URL ends with an empty userToken=; the activity fills the token in when it
        // loads, as the next checks show.
        assertEquals(VOTE_PAGE + "&userToken=", open.getStringExtra("mURL"));

        VoteHtmlActivity a = Robolectric.buildActivity(VoteHtmlActivity.class, open).setup().get();
        assertEquals("投票", ((TextView) a.findViewById(R.id.mTitleTV)).getText().toString());
        WebView web = (WebView) ((RelativeLayout) a.findViewById(R.id.mContainerRL)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertSame(web, a.cacheWebView); // resuming made no other one
        // There has been exactly one load so far: the page with the token, and no script call
        // before the page finished.
        assertEquals(Arrays.asList(VOTE_PAGE + "&userToken=tok-vote"), RecordingWebView.loaded.get(web));
        // the token goes to the page's script once the page has loaded
        shadow.getWebViewClient().onPageFinished(web, VOTE_PAGE + "&userToken=tok-vote");
        assertEquals(Arrays.asList(VOTE_PAGE + "&userToken=tok-vote", "javascript:fillContent('tok-vote')"),
                RecordingWebView.loaded.get(web));

        // the page calls the bridge (on a thread of its own): the title turns to the results, the
        // share carries the vote's link
        VoteHtmlActivity.JSkit bridge = (VoteHtmlActivity.JSkit) shadow.getJavascriptInterface("CityBao");
        // The bridge methods run off the main thread here, as calls from page script would. Their
        // effects reach the UI through the main looper, so join and then idle complete them before
        // the checks.
        Thread page = new Thread(() -> {
            bridge.setUserTittle("");
            bridge.setShareQuestionnaire("");
        });
        page.start();
        page.join();
        shadowOf(a.getMainLooper()).idle();
        assertEquals("投票结果", ((TextView) a.findViewById(R.id.mTitleTV)).getText().toString());
        Dialog share = ShadowDialog.getLatestDialog();
        grid(share.getWindow().getDecorView()).performItemClick(null, 2, 2); // 新浪微博
        Intent weibo = next(a, SinaShareActivity.class);
        // The shared content is the title followed by the share page URL. That URL carries the
        // encoded vote_share address with the same id, then the city and Config.APPID.
        assertEquals("投票http://share.example:3000/web/common/shareModule.html?url="
                        + URLEncoder.encode("http://vote.example:8556/web/csb/vote/vote_share.html?id=3002")
                        + "&city=zaozhuang&appId=zz01&moduleId=YOUR_MODULE_ID",
                weibo.getStringExtra("content"));
    }

    @Test
    public void tryAgainGivesTheNewPageItsBridgeAndTheToken() {
        storeUser(RuntimeEnvironment.getApplication(), "tok-vote");
        VoteHtmlActivity a = Robolectric.buildActivity(VoteHtmlActivity.class, new Intent()
                .putExtra("mURL", VOTE_PAGE + "&userToken=").putExtra("mTitle", "投票")).setup().get();
        WebView web = a.cacheWebView;
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Reporting it makes the activity show its error
        // view with the try-again button inside the container.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", VOTE_PAGE);
        RelativeLayout container = (RelativeLayout) a.findViewById(R.id.mContainerRL);
        container.findViewById(R.id.mTryAgainB).performClick();
        // The retry puts a new WebView first in the container. It must get the CityBao bridge
        // again and pass the token when its page finishes.
        WebView again = (WebView) container.getChildAt(0);
        assertTrue(again != web);
        assertTrue(shadowOf(again).getJavascriptInterface("CityBao") instanceof VoteHtmlActivity.JSkit);
        shadowOf(again).getWebViewClient().onPageFinished(again, VOTE_PAGE + "&userToken=tok-vote");
        assertEquals("javascript:fillContent('tok-vote')", shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void theRightButtonListsMyVotesFromTheStandIn() {
        storeUser(RuntimeEnvironment.getApplication(), "tok-vote");
        VoteHtmlActivity a = Robolectric.buildActivity(VoteHtmlActivity.class, new Intent()
                .putExtra("mURL", VOTE_PAGE + "&userToken=").putExtra("mTitle", "投票")
                .putExtra("myjoin", "我的参与")).setup().get();
        TextView right = (TextView) a.findViewById(R.id.mRightTV);
        assertEquals("我的参与", right.getText().toString());
        right.performClick();
        // next skips ahead to the MyVoteActivity intent, and that intent is used to build the list
        // screen.
        MyVoteActivity mine = Robolectric.buildActivity(MyVoteActivity.class, next(a, MyVoteActivity.class)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.my_vote_list);
        // The server returns two votes for this token. Row 1 is checked for its title, view count
        // and participant count.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("最美枣庄人评选", ((TextView) row.findViewById(R.id.mTitleTV)).getText().toString());
        assertEquals("1260", ((TextView) row.findViewById(R.id.mWatchedTV)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.mInvolvedTV)).getText().toString());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogIn() {
        VoteHtmlActivity a = Robolectric.buildActivity(VoteHtmlActivity.class, new Intent()
                .putExtra("mURL", VOTE_PAGE + "&userToken=").putExtra("mTitle", "投票")).setup().get();
        // With no stored user, the activity shows a login dialog at once. Its login button starts
        // CodeLoginActivity and finishes the vote screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.mLogB).performClick();
        next(a, CodeLoginActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void myVotesOfAnUnknownTokenAreNotListed() {
        storeUser(RuntimeEnvironment.getApplication(), "tok-vote");
        // The server's token is changed after the local user is stored, so the list request
        // carries a token the server no longer matches.
        server.store.find("users", "pkid", "1").addProperty("userToken", "tok-other-device");
        MyVoteActivity mine = Robolectric.buildActivity(MyVoteActivity.class).setup().get();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_vote_empty).getVisibility());
    }

    private void storeUser(Context ctx, String token) {
        server.store.find("users", "pkid", "1").addProperty("userToken", token);
        // The locally stored user is replaced with one carrying pkid 1 and this token, then saved.
        // Activities built afterwards read the token from it.
        UserInfoManager.getUser(ctx);
        User u = new User();
        u.setPkid("1");
        u.setUserAccount("13800000001");
        u.setUserToken(token);
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();
    }

    /** The next screen the activity started, which must be the given one. */
    private static Intent next(android.app.Activity a, Class<?> screen) {
        // Intents for other screens, including ones with no component, are consumed and skipped
        // until the wanted class turns up. If the queue runs out, the check fails and names the
        // screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && !screen.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
            i = shadowOf(a).getNextStartedActivity();
        }
        assertTrue("started " + screen.getSimpleName(), i != null);
        return i;
    }

    /**
     * The search is depth-first and returns the first GridView found, or null; here it finds the
     * share dialog's grid.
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
}
