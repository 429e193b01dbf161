// Stand-in for the share-demo dialog com.sharesdk.demo.ShareDialog, which is not served: a plain
// dialog, shown when made, with the share targets the callers test for ("ItemText").
package com.sharesdk.demo;

import android.content.Context;

/**
 * 分享对话框：微信好友、微信朋友圈、新浪微博。
 */
public class ShareDialog extends ItemDialog {

    public ShareDialog(Context context) {
        super(context, "分享到", new String[]{"微信好友", "微信朋友圈", "新浪微博"});
    }
}
