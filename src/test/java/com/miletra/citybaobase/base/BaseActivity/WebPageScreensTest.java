/*
 * Opens each web-page screen with an Intent carrying mURL and mTitle and checks, through
 * Robolectric's WebView shadow, the URL it loaded, its title, how the back key walks the page
 * history before finishing, the error view and its retry, key forwarding, tel links, the
 * JavaScript bridge, share text, token-bearing URLs and where the advert screen leads. The table
 * from screens() drives the loops in the first two tests, one row per screen. Some tests save a
 * user through UserInfoManager before opening a screen, and screens built later read that user's
 * token. Because a retry can replace the web view, the tests look it up again through web() after
 * each retry.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.ui.BeautyDaliJoinMyProductActivity;
import com.miletra.citybaobase.beautydali.ui.DetailHtmlActivity;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.citybaobase.services.IdentificationCardActivity;
import com.miletra.citybaobase.services.IllegaActicity;
import com.miletra.citybaobase.smartcardpass.ui.SmartCardPassActivity;
import com.miletra.citybaobase.weather.WeatherHtmlActivity;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-page screens, each opened with the mURL and mTitle its caller passes. No page is served:
 * a page load, a followed link and a failure are what the web view reports to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageScreensTest extends ServerTest {

    /** A screen, the extras its caller passes, and whether it shows mTitle as its title. */
    private static Object[][] screens() {
        // Nine rows: the title check is skipped only for GovernmentInquiryHtmlActivity and
        // IllegaActicity, whose fourth value is false, and runs for the other seven.
        return new Object[][]{
                {BaseHtmlActivity.class, "http://zwfw.sd.gov.cn/sdzw/wechat/search/letter/query_list.do", "办事跟踪", true},
                {BaseHtmlActivity2.class, "http://www.tourguide.example/", "旅游", true},
                {MyBaseHtmlActivity.class, "http://www.ilvdo.com/newmob/login?usertoken=&type=csb", "问律师", true},
                {GovernmentInquiryHtmlActivity.class, "http://portal.example:30283/web/views/guide/index.html?regionCode=370400", "办事指南", false},
                {IllegaActicity.class, "http://portal.example:30283/web/views/weizhang/entrance.html?userToken=&appId=zz01", "违章查询", false},
                {WeatherHtmlActivity.class, "http://portal.example:30283/web/views/weather/index.html?cityName=枣庄市&appId=1", "天气", true},
                {IdentificationCardActivity.class, "http://portal.example:30283/web/views/idcard/index.html", "身份证查询", true},
                {SameNameSerachActivity.class, "http://api.servicehub.example:8062/web/citybao/dali/name/index.html", "重名查询", true},
                {IntoDaliHtmlActivity.class, "http://www.servicehub.example:3000/web/dali/intodali/index.html?userToken=", "走进大理", true},
        };
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Class<T> screen, String url, String title) {
        // The Intent names its component explicitly, and setup() runs create, start and resume
        // before the screen is returned.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("mURL", url);
        i.putExtra("mTitle", title);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * Depth-first; returns the first view of the given type, or null when the tree holds none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static WebView web(Activity a) {
        // Always searched again from mContainerRL, so after a retry it returns whatever web view
        // the container holds at that moment.
        return find(a.findViewById(R.id.mContainerRL), WebView.class);
    }

    /** The web view loads the page, reports it loaded and keeps it in its history (a followed link). */
    private static void follow(WebView web, String url) {
        // The shadow is told to run the client's page callbacks on the next load before loadUrl is
        // called; idle() then runs those callbacks, and the history entry makes canGoBack true.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).pushEntryToHistory(url);
    }

    private static void pressBack(Activity a) {
        // Both the down and the up event are sent, so the press is handled whichever of the two a
        // screen acts on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A minimal request, enough for the clients' onReceivedError to tell a page failure from a
     * failure of one of its parts.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A main-frame request stands for the page itself failing.
     */
    private static final WebResourceRequest MAIN_FRAME = request("http://portal.example/", true);
    /** An image of the page. */
    private static final WebResourceRequest IMAGE = request("http://portal.example/logo.png", false);

    /**
     * An error reporting a failed host lookup.
     */
    private static final WebResourceError NOT_RESOLVED = new WebResourceError() {
        public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void eachScreenLoadsItsUrlUnderItsTitleAndBackWalksThePagesFirst() {
        for (Object[] s : screens()) {
            // The simple class name is passed as the message of each assertion, so a failure names
            // the screen it came from.
            Activity a = open((Class<Activity>) s[0], (String) s[1], (String) s[2]);
            String name = ((Class<?>) s[0]).getSimpleName();
            WebView web = web(a);
            assertEquals(name, s[1], shadowOf(web).getLastLoadedUrl());
            if ((Boolean) s[3]) {
                // Screens use either mTitleTV or title for their title view.
                View title = a.findViewById(R.id.mTitleTV) != null ? a.findViewById(R.id.mTitleTV) : a.findViewById(R.id.title);
                assertEquals(name, s[2], ((TextView) title).getText().toString());
            }
            // the page loaded, a link on it followed, then back: the first page again, the screen stays
            shadowOf(web).pushEntryToHistory((String) s[1]);
            follow(web, "http://portal.example:30283/web/views/next.html");
            pressBack(a);
            assertFalse(name, a.isFinishing());
            assertFalse(name, web.canGoBack());
            pressBack(a);
            assertTrue(name, a.isFinishing());
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndTryAgainLoadsThePageAgain() {
        for (Object[] s : screens()) {
            Activity a = open((Class<Activity>) s[0], (String) s[1], (String) s[2]);
            String name = ((Class<?>) s[0]).getSimpleName();
            WebView web = web(a);
            // The client's onReceivedError is called directly with a main-frame request, standing
            // in for the page failing to load.
            shadowOf(web).getWebViewClient().onReceivedError(web, MAIN_FRAME, NOT_RESOLVED);

            ViewGroup container = a.findViewById(R.id.mContainerRL);
            View error = container.findViewById(R.id.mErrorRL);
            assertNotNull(name, error);
            assertEquals(name, View.VISIBLE, error.getVisibility());
            error.findViewById(R.id.mTryAgainB).performClick();
            // The retry loads the screen's own mURL again and removes the error view from the
            // container.
            assertEquals(name, s[1], shadowOf(web(a)).getLastLoadedUrl());
            assertEquals(name, null, container.findViewById(R.id.mErrorRL));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aKeyOtherThanBackGoesOnToTheDefaultHandling() {
        Class<?>[] screens = {BaseHtmlActivity.class, BaseHtmlActivity2.class, MyBaseHtmlActivity.class,
                GovernmentInquiryHtmlActivity.class, SameNameSerachActivity.class, IntoDaliHtmlActivity.class,
                IllegaActicity.class, WeatherHtmlActivity.class};
        for (Class<?> screen : screens) {
            Activity a = open((Class<Activity>) screen, "http://portal.example:30283/web/views/next.html", "页面");
            KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
            // onKeyDown returning false means the volume key was not consumed, and the screen
            // stays open.
            assertFalse(screen.getSimpleName(), a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
            assertFalse(screen.getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void governmentInquiryKeepsItsPageWhenAnImageFailsAndRetriesWithItsOwnClient() {
        GovernmentInquiryHtmlActivity a = open(GovernmentInquiryHtmlActivity.class,
                "http://portal.example:30283/web/views/bestone/index.html?userToken=&regionId=1", "号码百事通");
        WebView web = web(a);
        // An image failure leaves the same web view in place and shows no error view.
        shadowOf(web).getWebViewClient().onReceivedError(web, IMAGE, NOT_RESOLVED);
        assertSame(web, web(a));
        assertNull(a.findViewById(R.id.mErrorRL));

        // the page fails, try again: the new web view asks before a tel link as the first did
        shadowOf(web).getWebViewClient().onReceivedError(web, MAIN_FRAME, NOT_RESOLVED);
        // After the retry the new web view still lets JavaScript open windows, and callFromPage
        // shows that its client still asks before calling.
        a.findViewById(R.id.mTryAgainB).performClick();
        assertTrue(web(a).getSettings().getJavaScriptCanOpenWindowsAutomatically());
        callFromPage(a);
    }

    @Test
    public void myBaseHtmlOfType1ClosesOnBackAndItsCloseButtonClosesAnyPage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyBaseHtmlActivity.class);
        i.putExtra("mURL", "http://portal.example:30283/web/views/goto/index.html?typeId=&regionId=1");
        i.putExtra("mTitle", "枣庄市");
        i.putExtra("type", 1);
        // With type 1, back finishes the screen even though the history holds a page to go back
        // to.
        MyBaseHtmlActivity goInto = Robolectric.buildActivity(MyBaseHtmlActivity.class, i).setup().get();
        shadowOf(web(goInto)).pushEntryToHistory("http://portal.example:30283/web/views/goto/index.html?typeId=&regionId=1");
        follow(web(goInto), "http://portal.example:30283/web/views/goto/list.html");
        pressBack(goInto);
        assertTrue(goInto.isFinishing());

        MyBaseHtmlActivity page = open(MyBaseHtmlActivity.class, "http://www.ilvdo.com/newmob/login?usertoken=&type=csb", "问律师");
        shadowOf(web(page)).pushEntryToHistory("http://www.ilvdo.com/newmob/login?usertoken=&type=csb");
        follow(web(page), "http://www.ilvdo.com/newmob/ask");
        // After a link is followed the close button shows, and it finishes the screen from any
        // page.
        View close = page.findViewById(R.id.html_shut_down);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(page.isFinishing());

        // back tapped twice, then the back key, before the page is gone
        MyBaseHtmlActivity once = open(MyBaseHtmlActivity.class, "http://www.ilvdo.com/newmob/login?usertoken=&type=csb", "问律师");
        // The back button is the first ImageButton in the window; two taps followed by the back
        // key must still leave the screen finishing.
        View back = find(once.getWindow().getDecorView(), ImageButton.class);
        back.performClick();
        back.performClick();
        pressBack(once);
        assertTrue(once.isFinishing());
    }

    /** Taps a tada:tel link on the page and OK in the dialog it asks. */
    private static void callFromPage(GovernmentInquiryHtmlActivity a) {
        WebView web = web(a);
        // Returning true means the client took over the link; the number after the tel marker is
        // shown in the dialog it opens.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://portal.example:30283/web/views/bestone/tada:tel/0632-3311234"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("0632-3311234", ((TextView) ask.findViewById(R.id.phone_text)).getText().toString());
        ask.findViewById(R.id.dialog_ok).performClick();
    }

    @Test
    public void aTelLinkAsksAndCallsTheNumber() {
        // With CALL_PHONE granted, OK in the dialog starts the call right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        GovernmentInquiryHtmlActivity a = open(GovernmentInquiryHtmlActivity.class,
                "http://portal.example:30283/web/views/bestone/index.html?userToken=&regionId=1", "号码百事通");
        callFromPage(a);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0632-3311234", call.getDataString());

        // below Android M the permission comes with the install and is not asked for
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // SDK_INT is set to 22 only while the screen is created and is restored in the finally
        // block; the tap below runs with the real value, so only the work done during creation
        // sees the older version.
        int sdk = Build.VERSION.SDK_INT;
        GovernmentInquiryHtmlActivity old;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            old = open(GovernmentInquiryHtmlActivity.class,
                    "http://portal.example:30283/web/views/bestone/index.html?userToken=&regionId=1", "号码百事通");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        callFromPage(old);
        call = shadowOf(old).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0632-3311234", call.getDataString());
    }

    @Test
    public void sameNameSearchGivesThePageItsCsbBridge() throws Exception {
        SameNameSerachActivity a = open(SameNameSerachActivity.class,
                "http://api.servicehub.example:8062/web/citybao/dali/name/index.html", "重名查询");
        // The bridge is registered under the name "csb" with JavaScript enabled, and getHtmlData
        // carries @JavascriptInterface, without which a page could not call it on API 17 and
        // above.
        Object csb = shadowOf(web(a)).getJavascriptInterface("csb");
        assertNotNull(csb);
        assertTrue(web(a).getSettings().getJavaScriptEnabled());
        assertNotNull(csb.getClass().getMethod("getHtmlData").getAnnotation(JavascriptInterface.class));

        shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), MAIN_FRAME, NOT_RESOLVED);
        a.findViewById(R.id.mTryAgainB).performClick();
        // The bridge is registered again on the web view that the retry leaves in place.
        assertNotNull(shadowOf(web(a)).getJavascriptInterface("csb"));
    }

    @Test
    public void intoDaliSharesAContentPageUnderTheTitleTheServerGives() {
        // The stored user 1 and the local user get the same token before the screen is opened.
        server.store.find("users", "pkid", "1").addProperty("userToken", "tok-intodali");
        User u = new User();
        u.setUserToken("tok-intodali");
        UserInfoManager.getUser(RuntimeEnvironment.getApplication());
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();

        IntoDaliHtmlActivity a = open(IntoDaliHtmlActivity.class,
                "http://www.servicehub.example:3000/web/dali/intodali/index.html?userToken=tok-intodali", "走进大理");
        WebView web = web(a);
        View share = a.findViewById(R.id.share3);
        // On the screen's own index page the share button stays hidden; it shows only after a
        // content page is followed.
        follow(web, "http://www.servicehub.example:3000/web/dali/intodali/index.html?userToken=tok-intodali");
        assertEquals(View.GONE, share.getVisibility());

        follow(web, "http://content.example/intodali/article/2.html");
        assertEquals(View.VISIBLE, share.getVisibility());
        // Waits until the private mainTitle field is set, as the shared text starts with that
        // title.
        waitFor(() -> ReflectionHelpers.getField(a, "mainTitle") != null);

        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView targets = find(dialog.getWindow().getDecorView(), GridView.class);
        // The third target (position 2) is tapped through the adapter's own view; it starts
        // SinaShareActivity with the title followed by the encoded share link in "content", and
        // the dialog closes.
        targets.performItemClick(targets.getAdapter().getView(2, null, targets), 2, 2);
        Intent weibo = shadowOf(a).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertTrue(weibo.getStringExtra("content").startsWith("大理古城的千年时光http://www.portal.example:3000/web/common/shareModule.html?url="
                + Uri.encode("http://content.example/intodali/article/2.html")));
        assertFalse(dialog.isShowing());

        // after a failed load and a retry a content page gets its title too
        IntoDaliHtmlActivity again = open(IntoDaliHtmlActivity.class,
                "http://www.servicehub.example:3000/web/dali/intodali/index.html?userToken=tok-intodali", "走进大理");
        shadowOf(web(again)).getWebViewClient().onReceivedError(web(again), MAIN_FRAME, NOT_RESOLVED);
        again.findViewById(R.id.mTryAgainB).performClick();
        follow(web(again), "http://content.example/intodali/article/2.html");
        // After a failed load and a retry, following a content page still fills mainTitle.
        waitFor(() -> ReflectionHelpers.getField(again, "mainTitle") != null);
    }

    @Test
    public void thePagesThatNameTheirOwnUrlLoadItWithTheUsersToken() {
        User u = new User();
        u.setUserToken("tok-web");
        UserInfoManager.getUser(RuntimeEnvironment.getApplication());
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();
        String host = "http://www.servicehub.example:3000/web/dali/";
        // These screens take no mURL: each builds its URL from the host path, the saved token and
        // Config.APPID, and shows its own title. The Selected and type extras go with the screens
        // that read them.
        Object[][] pages = {
                {SmartCardPassActivity.class, new Intent(), host + "citizencard/index.html", "市民卡"},
                {BeautyDaliJoinMyProductActivity.class, new Intent().putExtra("Selected", 1), host + "elect/myProduct.html", "我的作品"},
                {DetailHtmlActivity.class, new Intent().putExtra("type", 3), host + "elect/index.html", "最美大理"},
        };
        for (Object[] p : pages) {
            // setClass keeps the extras already on the Intent and only adds the component.
            Intent i = ((Intent) p[1]).setClass(RuntimeEnvironment.getApplication(), (Class<?>) p[0]);
            Activity a = Robolectric.buildActivity((Class<Activity>) p[0], i).setup().get();
            assertEquals(p[2] + "?userToken=tok-web&appId=" + Config.APPID, shadowOf(web(a)).getLastLoadedUrl());
            assertEquals(p[3], ((TextView) a.findViewById(R.id.mTitleTV)).getText().toString());
        }
    }

    @Test
    public void governmentNewsNamedByItsCallerSharesThePage() {
        String url = "http://news.example:8062/web/news/detail.html?id=8";
        GovAffairsDetailsActivity unnamed = open(GovAffairsDetailsActivity.class, url, "政务新闻");
        // Without a MainTitle extra the share view stays hidden.
        assertEquals(View.GONE, unnamed.findViewById(R.id.mRightTV).getVisibility());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), GovAffairsDetailsActivity.class)
                .putExtra("mURL", url).putExtra("mTitle", "政务要闻").putExtra("MainTitle", "市政府召开常务会议");
        GovAffairsDetailsActivity a = Robolectric.buildActivity(GovAffairsDetailsActivity.class, i).setup().get();
        TextView share = a.findViewById(R.id.mRightTV);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView targets = find(dialog.getWindow().getDecorView(), GridView.class);
        targets.performItemClick(targets.getAdapter().getView(2, null, targets), 2, 2);
        Intent weibo = shadowOf(a).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
        // The shared text is the MainTitle extra followed by the share page with the news URL
        // encoded, the city and Config.APPID.
        assertEquals("市政府召开常务会议http://share.example:3000/web/common/shareModule.html?url="
                + Uri.encode(url) + "&city=zaozhuang&appId=" + Config.APPID, weibo.getStringExtra("content"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingTheAdvertGoesToLoginOrToTheMainScreen() {
        AdvertHtmlActivity advert = open(AdvertHtmlActivity.class,
                "http://img.example/advert/start_zz.png?userToken=&appId=zz01", "城市宝新版上线");
        // The advert URL carries no token; back returns to the start page first, then finishes the
        // screen and starts CodeLoginActivity.
        shadowOf(web(advert)).pushEntryToHistory("http://img.example/advert/start_zz.png?userToken=&appId=zz01");
        follow(web(advert), "http://portal.example:30283/web/views/advert/index.html");
        pressBack(advert);
        assertFalse(advert.isFinishing());
        pressBack(advert);
        assertTrue(advert.isFinishing());
        assertEquals(CodeLoginActivity.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
        // pressed again before the screen is gone: nothing more
        pressBack(advert);
        find(advert.getWindow().getDecorView(), ImageButton.class).performClick();
        assertNull(shadowOf(advert).getNextStartedActivity());

        User u = new User();
        u.setUserToken("tok-advert");
        UserInfoManager.getUser(RuntimeEnvironment.getApplication());
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();
        // With a local user that has a token, a single back, with no history to walk, leads to
        // MainActivity instead.
        AdvertHtmlActivity again = open(AdvertHtmlActivity.class,
                "http://img.example/advert/start_zz.png?userToken=tok-advert&appId=zz01", "城市宝新版上线");
        pressBack(again);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
