// Stand-in for the share-demo dialog com.sharesdk.demo.RecommendDialog, which is not served: a
// plain dialog, shown when made, with the recommend targets SettingActivity tests for ("ItemText").
package com.sharesdk.demo;

import android.content.Context;

/**
 * 推荐给好友对话框：微信好友、微信朋友圈、新浪微博、二维码、复制。
 */
public class RecommendDialog extends ItemDialog {

    public RecommendDialog(Context context) {
        super(context, "推荐给好友", new String[]{"微信好友", "微信朋友圈", "新浪微博", "二维码", "复制"});
    }
}
