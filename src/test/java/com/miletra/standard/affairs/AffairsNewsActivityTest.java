package com.miletra.standard.affairs;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.standard.HomeFixture;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
}
