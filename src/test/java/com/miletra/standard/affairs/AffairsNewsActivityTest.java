package com.miletra.standard.affairs;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.standard.HomeFixture;
import com.miletra.stubserver.StubServer;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AffairsNewsActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        HomeFixture.resetStatics();
    }

    @Test
    public void theFirstPageOfGovernmentNewsOpensADetail() {
        // as the home grid's 政务要闻 starts it
        Intent start = new Intent().putExtra("flag", 0);
        AffairsNewsActivity a = Robolectric.buildActivity(AffairsNewsActivity.class, start).setup().get();
        IRecyclerView list = a.findViewById(R.id.irecyclerview);
        // 12 government news of the city, 10 a page: the first page, newest first
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 10 + 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("市政府召开常务会议", ((TextView) row.itemView.findViewById(R.id.mTileTV)).getText().toString());

        row.itemView.findViewById(R.id.affairs_ll).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GovAffairsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("市政府召开常务会议", next.getStringExtra("MainTitle"));
        assertEquals("政务要闻", next.getStringExtra("mTitle"));
        assertEquals("http://news.example:8062/web/news/detail.html?id=8", next.getStringExtra("mURL"));
    }

    /** Leaves the screen and comes back, which loads page 1 again, and waits for the answer. */
    private static void leaveAndReturn(ActivityController<AffairsNewsActivity> c) {
        c.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEmptyAndErrorViewsShowOnceOnEachReturnAndGoWhenNewsArrive() {
        // what would end the app on a phone
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            emptyErrorAndNewsAgain();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    private void emptyErrorAndNewsAgain() {
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
        StubServer.Handler news = routes.get("/news/manage/list");
        // a news type without any news: the empty view, also after coming back
        CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE = "99";
        ActivityController<AffairsNewsActivity> c = Robolectric.buildActivity(AffairsNewsActivity.class,
                new Intent().putExtra("flag", 0)).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RelativeLayout box = c.get().findViewById(R.id.mContainerRL);
        View empty = ReflectionHelpers.getField(c.get(), "mEmpty");
        View error = ReflectionHelpers.getField(c.get(), "mErrorRL");
        leaveAndReturn(c);
        assertEquals(box, empty.getParent());
        assertNull(error.getParent());

        // the server fails twice, then answers a failure code: the error view, no crash
        server.route("/news/manage/list", r -> {
            throw new IllegalStateException("down");
        });
        leaveAndReturn(c);
        leaveAndReturn(c);
        server.route("/news/manage/list", r -> StubServer.fail(500, "系统繁忙"));
        leaveAndReturn(c);
        assertEquals(box, error.getParent());

        // news again: the list, with neither view over it
        server.route("/news/manage/list", news);
        CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE = "2";
        leaveAndReturn(c);
        IRecyclerView list = c.get().findViewById(R.id.irecyclerview);
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        assertNull(empty.getParent());
        assertNull(error.getParent());
    }
}
