// Stand-in for the Alibaba Cloud push SDK's CPushMessage
// (com.alibaba.sdk.android.push.notification), which is not served. MessageReceiver builds it
// from a received broadcast.
package com.alibaba.sdk.android.push.notification;

/**
 * 一条透传消息。
 */
public class CPushMessage {

    private final String mMessageId;
    private final String mTitle;
    private final String mContent;

    public CPushMessage(String messageId, String title, String content) {
        mMessageId = messageId;
        mTitle = title;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "CPushMessage{messageId=" + mMessageId + ", title=" + mTitle + ", content=" + mContent + "}";
    }
}
