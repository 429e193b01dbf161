/*
 * Turns share content into text for WeChat friends or moments and passes it to an Android
 * ACTION_SEND chooser. It also starts the WeChat package for sign-in. Every startActivity and
 * toast goes through the Context held here. downloadWithOKHttp fetches a thumbnail on a worker
 * thread, then posts back to the main thread, where it builds a ShareContentWebpage and calls
 * shareByWebchat. Callers that already have their content can call shareByWebchat directly.
 */
package com.miletra.citybaobase.beautydali.thirdshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信分享和微信登录。
 * The share content (title, text, url, thumbnail) is
 * built here and handed on through an Android ACTION_SEND chooser, and the sign-in request is
 * handed to the WeChat package by an Intent.
 */
public class WeChatManager {

    private static final String TAG = "WeChatManager";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    //微信缩略图边长
    private static final int THUMB_SIZE = 150;

    /**
     * Used for every startActivity, toast and package lookup. It may be an Application context,
     * because the intents then get FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    public WeChatManager(Context context) {
        mContext = context;
    }

    /**
     * 分享内容
     */
    public abstract static class ShareContent {
        public abstract String getTitle();

        public abstract String getContent();

        public abstract String getURL();
    }

    /**
     * 网页分享内容：标题、描述、链接和缩略图
     */
    public static class ShareContentWebpage extends ShareContent {
        private String title;
        private String content;
        private String url;
        private Bitmap thumb;

        public ShareContentWebpage(String title, String content, String url, Bitmap thumb) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumb = thumb;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getURL() {
            return url;
        }

        public Bitmap getThumb() {
            return thumb;
        }
    }

    /**
     * Returns the base type, so a caller that needs the thumbnail casts the result back to
     * ShareContentWebpage, as downloadWithOKHttp does.
     */
    public ShareContent getShareContentWebpag(String title, String content, String url, Bitmap thumb) {
        return new ShareContentWebpage(title, content, url, thumb);
    }

    /**
     * 分享网页, scene 0 为好友, 1 为朋友圈。
     * The text is the title, the description when there is one, and the url, each on its own line.
     */
    public void shareByWebchat(ShareContentWebpage page, int scene) {
        // A null or empty title or description is skipped, so no blank lines appear. For example,
        // title "A", content "" and url "u" give "A\nu". A null url adds nothing, so the text can
        // then end in a newline.
        StringBuilder text = new StringBuilder();
        if (page.getTitle() != null && !page.getTitle().isEmpty()) {
            text.append(page.getTitle()).append("\n");
        }
        if (page.getContent() != null && !page.getContent().isEmpty()) {
            text.append(page.getContent()).append("\n");
        }
        if (page.getURL() != null) {
            text.append(page.getURL());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The subject is the raw title, which may be null or empty.
        send.putExtra(Intent.EXTRA_SUBJECT, page.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Only scene 1 picks the moments caption; 0 and every other value get the friends caption.
        // The scene changes only the chooser title, not the shared intent.
        Intent chooser = Intent.createChooser(send, scene == 1 ? "分享到微信朋友圈" : "分享给微信好友");
        // A context that is not an Activity has no task of its own to start the chooser in, so the
        // chooser needs the new-task flag.
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If starting the chooser throws ActivityNotFoundException, a toast is shown instead and
        // the share is dropped.
        try {
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 先下载图片再分享, type 1 为好友, 2 为朋友圈。
     * The logo is fetched with OkHttp off the main thread and shrunk to the thumbnail; the share
     * then goes on from the main thread, without a thumbnail when the download fails.
     */
    public void downloadWithOKHttp(final Context context, final int type, final String logo, final String title, final String url) {
        // Bound to the main looper, so the share, which starts an activity and may show a toast,
        // runs on the UI thread once the worker is done.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bitmap thumb = null;
                try {
                    // A new client is made for each call. execute() blocks this worker thread
                    // until the response arrives.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(logo).build();
                    Response response = client.newCall(request).execute();
                    // A failed status or a missing body leaves thumb null instead of throwing.
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream is = response.body().byteStream();
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        is.close();
                        if (bm != null) {
                            // decodeStream returns null for data it cannot decode. Otherwise the
                            // image is resized to exactly 150x150 whatever its aspect ratio, with
                            // filtering on.
                            thumb = Bitmap.createScaledBitmap(bm, THUMB_SIZE, THUMB_SIZE, true);
                        }
                    }
                    response.close();
                } catch (Exception e) {
                    Log.v(TAG, "logo download failed: " + e);
                }
                final Bitmap finalThumb = thumb;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The description is empty, so the shared text is just the title line
                        // followed by the url.
                        ShareContentWebpage page = (ShareContentWebpage) getShareContentWebpag(title, "", url, finalThumb);
                        // Type 2 maps to scene 1 (moments); type 1 and any other value map to
                        // scene 0 (friends).
                        shareByWebchat(page, type == 2 ? 1 : 0);
                    }
                });
            }
        }.start();
    }

    /**
     * 微信登录: the sign-in request goes to the WeChat package; without it a toast says so.
     */
    public void loginWX() {
        // The sign-in request is an ACTION_MAIN intent limited to the WeChat package. Its extras
        // are the scope, a fresh random UUID as state for each call, and this app's package name.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra("scope", "snsapi_userinfo");
        intent.putExtra("state", UUID.randomUUID().toString());
        intent.putExtra("package", mContext.getPackageName());
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // resolveActivity returns null when nothing in that package answers the intent, for
            // example when WeChat is not installed. Throwing here sends that case to the same
            // toast as a failed startActivity.
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                throw new ActivityNotFoundException(WECHAT_PACKAGE);
            }
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
