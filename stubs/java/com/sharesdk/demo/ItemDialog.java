// Part of the stand-ins for the share-demo dialogs com.sharesdk.demo.ShareDialog and
// RecommendDialog, which are not served: the dialog they both are, built in code. A title, a grid
// of items (each a HashMap whose "ItemText" is its label) and a cancel button, at the bottom of
// the screen; it shows itself when made.
package com.sharesdk.demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

abstract class ItemDialog extends Dialog {

    private final GridView mGrid;
    private final Button mCancel;

    /**
     * Unlike an Android Dialog, which appears only on show(), this one is already on screen when
     * its constructor returns, so a subclass constructor's own code runs after it is showing.
     */
    ItemDialog(Context context, String title, String[] items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        for (String item : items) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemText", item);
            data.add(map);
        }

        int pad = dp(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        titleView.setPadding(0, 0, 0, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mGrid = new GridView(context);
        mGrid.setNumColumns(Math.min(items.length, 3));
        mGrid.setVerticalSpacing(pad);
        mGrid.setAdapter(new SimpleAdapter(context, data, android.R.layout.simple_list_item_1,
                new String[]{"ItemText"}, new int[]{android.R.id.text1}));
        root.addView(mGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mCancel = new Button(context);
        mCancel.setText("取消");
        root.addView(mCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // 调用方从不调用 show()
        show();
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGrid.setOnItemClickListener(listener);
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
