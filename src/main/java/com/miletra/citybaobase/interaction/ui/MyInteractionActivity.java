/*
 * Shows the user's own circles by hosting one MySponsoredFragment in a container, with a back
 * control that closes the screen. control uses the view that findView looks up, so findView must
 * run first.
 */
package com.miletra.citybaobase.interaction.ui;

import android.view.View;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;

/**
 * 我的圈子：承载 MySponsoredFragment（我发起的圈子，长按删除）。
 */
public class MyInteractionActivity extends BaseActivity {

    private TextView mBackTV;

    @Override
    protected void findView() {
        setContentView(R.layout.my_interaction_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
    }

    @Override
    protected void setDate() {
        // The null check keeps a fragment that the fragment manager restored after recreation from
        // getting a second new fragment added on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.my_interaction_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_interaction_container, new MySponsoredFragment())
                    .commit();
        }
    }

    @Override
    protected void control() {
        mBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
