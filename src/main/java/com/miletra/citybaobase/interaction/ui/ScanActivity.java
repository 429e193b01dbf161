/*
 * Pages through image paths received in the "image" extra, starting at "putPosition", with a
 * counter title such as "3/5". The delete button removes the current path from al and its page
 * from views, two lists kept parallel by index. When no images remain, or when back is called, the
 * remaining paths are returned as "select_result" with RESULT_OK and the activity finishes.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.utils.LocalImageLoader;

import java.util.ArrayList;

public class ScanActivity extends Activity{
    private TextView title;
     private ImageButton mDelectB;
    ArrayList<String> al;
    /**
     * Index of the page on screen; onPageSelected updates it and the delete button uses it.
     */
    int mCurrent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interaction_scand);
        mCurrent=getIntent().getIntExtra("putPosition",0);
        title= (TextView) findViewById(com.yongchun.library.R.id.title);
        mDelectB= (ImageButton) findViewById(R.id.search_btn);
        mDelectB.setVisibility(View.VISIBLE);
        mDelectB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lists drop the same index, so page i still shows path i.
                al.remove(mCurrent);
                views.remove(mCurrent);
                // Deleting the last image ends the screen at once and returns an empty list.
                if(al.size()==0){
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_result", al);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    // The adapter's override resets the title from the pager's current item after
                    // the pages rebuild.
                    mPagerAdapter.notifyDataSetChanged();


                }


            }
        });

        pager = (ViewPager) findViewById(R.id.vp);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title is 1-based: position 2 of 5 shows "3/5".
                title.setText((position+1)+"/"+al.size());
                mCurrent=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One page view is inflated below for each path in this extra.
        al = getIntent().getStringArrayListExtra("image");
        title.setText((getIntent().getIntExtra("putPosition",0)+1)+"/"+al.size());
        
        for(String s:al){

            View imageV = View.inflate(this, R.layout.interaction_scanitem, null);
           ImageView imageView = (ImageView) imageV.findViewById(R.id.imag);

            // Each image is loaded once here; the adapter later reuses these stored views.
            LocalImageLoader.getInstance().loadImage(s,imageView);
            views.add(imageV);
        }

        mPagerAdapter = new PagerAdapter() {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                title.setText((pager.getCurrentItem()+1)+"/"+al.size());
            }

            @Override
            public int getCount() {

                return views.size();

            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View)object;
                container.removeView(view);
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built ahead of time, so this only attaches the stored view and returns
                // it as its own key, which isViewFromObject compares by identity.
                container.addView(views.get(position), 0);
                return views.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object object) {
                return arg0==object;
            }

            // 删除图片后强制重建所有页面
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        pager.setAdapter(mPagerAdapter);
        // Opens on the page the caller chose; the title was already set from the same extra.
        pager.setCurrentItem(getIntent().getIntExtra("putPosition",0));

    }
    PagerAdapter mPagerAdapter;
    ArrayList<View> views=new ArrayList<>();
    private ViewPager pager;


    /**
     * Returns the paths left after any deletions, then plays a slide animation.
     */
    public void back(View view){
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result", al);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }



   ImageView imageView;
}
