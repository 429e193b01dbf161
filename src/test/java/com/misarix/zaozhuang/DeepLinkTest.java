package com.misarix.zaozhuang;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.citybaobase.news.ui.NewsDetailsActivity;
import com.miletra.citybaobase.vote.ui.VoteHtmlActivity;
import com.miletra.standard.HomeFixture;
import com.miletra.standard.MainActivity;
import com.miletra.testsupport.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ServerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HomeFixture.resetStatics();
        HomeFixture.storeUser(app, server, "tok-link");
        // Robolectric then reports these permissions as granted to any check made on the start
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the guide was seen and the version checked lately
        app.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        // The time is stored in seconds (milliseconds / 1000), which is the unit this preference
        // is written in here.
        app.getSharedPreferences("NowTime", 0).edit().putLong("NOWTIME", System.currentTimeMillis() / 1000).commit();
    }

    /** The link a shared page opens, as HomePageActivity's intent carries it. */
    private Intent link(String moduleId, String url) throws Exception {
        // The url is encoded twice; for example "=" becomes %3D and then %253D. That is one layer
        // more than the once-encoded "url" extra that pageOpenedBy gives MainActivity directly.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("citybao://open?moduleId=" + moduleId
                + "&url=" + URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8")));
    }

    @Test
    public void aVoteLinkOpensTheVotePageThroughTheAdvert() throws Exception {
        String vote = "http://portal.example:30283/web/views/vote/index.html?voteId=7";
        HomePageActivity start = Robolectric.buildActivity(HomePageActivity.class,
                link("1A630A66986B90646F0BC0104A89FBF7", vote)).setup().get();
        // the start advert is fetched and stored first
        File logo = new File(Environment.getExternalStorageDirectory(), "CityBao/" + start.getString(R.string.app_name)
                + "/AdvertLogo/start_zz.png");
        // The advert image is downloaded on another thread, so the test waits for the file before
        // letting the 2-second start delay pass.
        waitFor(logo::exists);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent advert = shadowOf(start).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());

        // the advert, not tapped, goes on to the main screen with the link
        AdvertActivity ad = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
        // Three seconds with no tap lets the advert move on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity opens the linked page during its own setup, so the page's intent is already
        // queued.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(VoteHtmlActivity.class.getName(), page.getComponent().getClassName());
        // The vote url comes back with "&userToken=" appended, empty here.
        assertEquals(vote + "&userToken=", page.getStringExtra("mURL"));
        assertEquals("我的参与", page.getStringExtra("myjoin"));
    }

    @Test
    public void aNewsOrGovernmentNewsLinkOpensItsPage() throws Exception {
        String news = "http://news.example:8062/web/news/detail.html?id=3";
        // Each moduleId selects a different detail screen. For the same kind of news url, only the
        // government one also carries the "政务新闻" title.
        Intent page = pageOpenedBy("412074EA9CEFA5CB198C9EE0FBB65F64", news);
        assertEquals(NewsDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(news, page.getStringExtra("mURL"));

        String affairs = "http://news.example:8062/web/news/detail.html?id=8";
        page = pageOpenedBy("535C195606F8FAE94EB0BA23C1AC6309", affairs);
        assertEquals(GovAffairsDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(affairs, page.getStringExtra("mURL"));
        assertEquals("政务新闻", page.getStringExtra("mTitle"));
    }

    /** What the home tab opens for a link that HomePageActivity hands to the main screen. */
    private Intent pageOpenedBy(String moduleId, String url) throws Exception {
        // The url extra is encoded only once here, matching what the main screen receives from a
        // link.
        Intent main = new Intent(app, MainActivity.class)
                .putExtra("moduleId", moduleId)
                .putExtra("url", URLEncoder.encode(url, "UTF-8"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        return shadowOf(a).getNextStartedActivity();
    }
}
