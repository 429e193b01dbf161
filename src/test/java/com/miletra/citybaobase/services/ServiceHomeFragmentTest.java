/*
 * Checks that ServiceHomeFragment renders its expandable list as four titled groups holding
 * sixteen service items in total. It also checks that tapping one item starts
 * GovernmentInquiryHtmlActivity with that item's title and URL. collect walks the view tree
 * depth-first and gathers every view with a given id. texts maps those views to strings in the
 * same order, so an index found in texts also indexes the list that collect fills.
 */
package com.miletra.citybaobase.services;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.miletra.citybaobase.base.BaseActivity.GovernmentInquiryHtmlActivity;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceHomeFragmentTest {

    /**
     * This is a pre-order recursion: a view is checked before its children, so results follow tree
     * order. A matching id on a view that is not a TextView would throw ClassCastException.
     */
    private static void collect(View v, int id, List<TextView> out) {
        if (v.getId() == id) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static List<String> texts(View root, int id) {
        List<TextView> views = new ArrayList<>();
        collect(root, id, views);
        List<String> out = new ArrayList<>();
        for (TextView t : views) {
            out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void fourGroupsOfServicesAndATapOpensTheService() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceHomeFragment()).commitNow();
        View root = host.findViewById(R.id.expandableList);
        // Measuring and laying out in a fixed 1080x4000 frame is what makes the list create its
        // child rows. Without it the group and item views would not exist for collect to find.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);

        assertEquals(Arrays.asList("政务服务", "便民查询", "民生服务", "生活缴费"), texts(root, R.id.service_group_title));
        assertEquals(16, texts(root, R.id.service_item_title).size());

        List<TextView> items = new ArrayList<>();
        collect(root, R.id.service_item_title, items);
        // The item title's parent is the grid cell, and the cell's parent is the GridView.
        // getPositionForView turns the cell back into the adapter position that performItemClick
        // needs.
        View guide = (View) items.get(texts(root, R.id.service_item_title).indexOf("办事指南")).getParent();
        GridView grid = (GridView) guide.getParent();
        grid.performItemClick(guide, grid.getPositionForView(guide), 0);

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GovernmentInquiryHtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("办事指南", next.getStringExtra("mTitle"));
        // The URL extra carries the regionCode query exactly as the fragment builds it for this
        // item.
        assertEquals("http://portal.example:30283/web/views/guide/index.html?regionCode=370400", next.getStringExtra("mURL"));
    }
}
