/*
 * Loads the stored ad image by the file name at the end of the saved URL, then schedules one
 * delayed hand-off to the next screen. A tap cancels that hand-off and opens the ad page with the
 * forwarded extras. onDestroy also cancels it, so it cannot fire after the screen is gone.
 */
package com.misarix.zaozhuang;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.miletra.citybaobase.base.BaseActivity.AdvertHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;

/**
 * 启动广告：全屏显示 HomePageActivity 存下的广告图（"advert" 配置里的 advertLogo_url，
 * 图片在 CityBao/应用名/AdvertLogo/ 下）。点击打开广告页 AdvertHtmlActivity（logourl、advertTittle），
 * 不点击几秒后和广告页返回时一样进入登录页或主界面，深链接的 "url" 和 "moduleId" 一路带上。
 */
public class AdvertActivity extends BaseActivity {
    /**
     * Milliseconds the ad stays on screen before the automatic hand-off.
     */
    private static final int SHOW_TIME = 3000;

    private ImageView mAdvertIV;
    private Handler mHandler = new Handler();
    private Runnable mGoNext = new Runnable() {
        @Override
        public void run() {
            AdvertHtmlActivity.goNext(AdvertActivity.this);
        }
    };

    @Override
    protected void findView() {
        setContentView(R.layout.advert_layout);
        mAdvertIV = (ImageView) findViewById(R.id.mAdvertIV);
    }

    @Override
    protected void setDate() {
        String url = getSharedPreferences("advert", MODE_PRIVATE).getString("advertLogo_url", "");
        // Only the part after the last slash is kept: a saved URL ending in ad/a.png gives the
        // file a.png in that folder.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CityBao/" + getResources().getString(R.string.app_name)
                + "/AdvertLogo/" + url.substring(url.lastIndexOf("/") + 1);
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // blank instead of failing.
        mAdvertIV.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    protected void control() {
        mAdvertIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so it cannot navigate as well.
                mHandler.removeCallbacks(mGoNext);
                Intent intent = new Intent(AdvertActivity.this, AdvertHtmlActivity.class);
                intent.putExtra("mURL", getIntent().getStringExtra("logourl"));
                intent.putExtra("mTitle", getIntent().getStringExtra("advertTittle"));
                intent.putExtra("url", getIntent().getStringExtra("url"));
                intent.putExtra("moduleId", getIntent().getStringExtra("moduleId"));
                startActivity(intent);
                // Finishing removes the ad from the back stack.
                finish();
            }
        });
        mHandler.postDelayed(mGoNext, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mGoNext);
        super.onDestroy();
    }
}
