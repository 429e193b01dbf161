/*
 * Adds a sharing step, driven entirely by intent extras, to the shared HTML detail screen. setDate
 * shows the right-hand title button only when a title extra is present, control wires that button
 * to share, and share builds a dialog whose item clicks go either to WeChatManager or to
 * SinaShareActivity. The page address from the intent is URL-encoded into a share link that also
 * carries the city and Config.APPID.
 */
package com.miletra.citybaobase.govermentaffairs.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.sharesdk.demo.ShareDialog;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 政务新闻详情：网页 "mURL"，标题 "mTitle"。
 * When the caller names the news ("MainTitle", with "logoImage" for its picture) the share button
 * shows and shares the page to WeChat friends, Moments or Weibo, as the activity details do.
 */
public class GovAffairsDetailsActivity extends MyBaseHtmlActivity {

    /**
     * Kept as a field so the cancel and item listeners, which are created inside share, can
     * dismiss the same dialog instance.
     */
    private ShareDialog shareDialog;

    @Override
    protected void setDate() {
        super.setDate();
        // Without a title there is nothing to share, so the button keeps whatever visibility the
        // layout gives it.
        if (getIntent().getStringExtra("MainTitle") != null) {
            TextView shareTV = (TextView) findViewById(R.id.mRightTV);
            shareTV.setText(R.string.share);
            shareTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void control() {
        // The listener is set unconditionally; whether the button can be tapped depends on the
        // visibility that setDate sets.
        findViewById(R.id.mRightTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * 分享：微信好友、微信朋友圈、新浪微博
     */
    private void share() {
        final String mainTitle = getIntent().getStringExtra("MainTitle");
        final String logoImage = getIntent().getStringExtra("logoImage");
        // The page address is encoded so that its own ? and & characters stay inside the url
        // parameter instead of splitting the share link's query.
        String encodeUrl = URLEncoder.encode(getIntent().getStringExtra("mURL"));
        final String shareUrl = "http://share.example:3000/web/common/shareModule.html?url="
                + encodeUrl + "&city=zaozhuang&appId=" + Config.APPID;
        // A new dialog is built on every tap and replaces the previous field value.
        shareDialog = new ShareDialog(this);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each dialog item is a map whose "ItemText" entry holds the shown label, and the
                // branches below compare against those labels exactly.
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (map.get("ItemText").equals("微信好友") || map.get("ItemText").equals("微信朋友圈")) {
                    // When WeChat is absent the method returns before the dismiss at the end, so
                    // the dialog stays open after the toast.
                    if (!isWebchatAvaliable()) {
                        Toast.makeText(GovAffairsDetailsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 1 为好友, 2 为朋友圈 (下载图片); 无图片时 0 为好友, 1 为朋友圈
                    int friend = map.get("ItemText").equals("微信好友") ? 1 : 2;
                    WeChatManager manager = new WeChatManager(GovAffairsDetailsActivity.this);
                    // With a picture URL, downloading and sharing are handed to WeChatManager
                    // together; an empty string counts as no picture.
                    if (logoImage != null && !logoImage.isEmpty()) {
                        manager.downloadWithOKHttp(GovAffairsDetailsActivity.this, friend, logoImage, mainTitle, shareUrl);
                    } else {
                        WeChatManager.ShareContentWebpage webpage = (WeChatManager.ShareContentWebpage) manager
                                .getShareContentWebpag(mainTitle, "", shareUrl, null);
                        manager.shareByWebchat(webpage, friend - 1);
                    }
                } else if (map.get("ItemText").equals("新浪微博")) {
                    Intent intent = new Intent(GovAffairsDetailsActivity.this, SinaShareActivity.class);
                    intent.putExtra("sina_type", 1);
                    // Title and link are joined with no separator into one text, and the picture
                    // URL, which may be null, goes in its own extra.
                    intent.putExtra("content", mainTitle + shareUrl);
                    intent.putExtra("url", logoImage);
                    startActivity(intent);
                }
                // An item matching none of the three labels still closes the dialog without
                // sharing.
                shareDialog.dismiss();
            }
        });
    }

    /**
     * getPackageInfo throws when the package is not installed, and any exception here is treated
     * as the app being absent.
     */
    private boolean isWebchatAvaliable() {
        try {
            getPackageManager().getPackageInfo(WeChatManager.WECHAT_PACKAGE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
