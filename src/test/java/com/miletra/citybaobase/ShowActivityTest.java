package com.miletra.citybaobase;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

    @Test
    public void theNearbyPageOfTheRegionOpensUnderItsHeader() {
        CommonConstant.NEWSTYPE.REGION_ID = "1";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class);
        i.putExtra("title", "周边");
        ShowActivity a = Robolectric.buildActivity(ShowActivity.class, i).setup().get();

        assertEquals("周边", ((TextView) a.findViewById(R.id.mTitleTV)).getText().toString());
        WebView web = (WebView) ((android.view.ViewGroup) a.findViewById(R.id.mContainerRL)).getChildAt(0);
        assertEquals("http://portal.example:30283/web/views/around/index.html?regionId=1", shadowOf(web).getLastLoadedUrl());
        ((android.view.ViewGroup) a.findViewById(R.id.common_head)).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }
}
