package com.miletra.citybaobase.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 带文件缓存的 WebView. Sub-resources fetched with GET (scripts, styles, images; with setAll(true)
 * every sub-resource) are kept as files in the given cache directory and served from there the
 * next time. The page itself is always loaded from the network, so a failure still reaches the
 * listener. The URL given to the constructor is loaded at once.
 */
public class CacheWebView extends MyCacheWebView {
    private static final String TAG = "CacheWebView";
    private static final String[] STATIC_TYPES = {".js", ".css", ".png", ".jpg", ".jpeg", ".gif",
            ".webp", ".ico", ".svg", ".woff", ".ttf"};

    private File mCacheDir;
    private boolean mCacheEnabled;
    private boolean mCacheAll;

    /**
     * @param cacheDir 缓存目录
     * @param cacheEnabled false 时不读写缓存文件，WebView 自己也不用缓存
     * @param url      要加载的页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    public CacheWebView(Context context, String cacheDir, boolean cacheEnabled, String url) {
        super(context, null);
        mCacheDir = new File(cacheDir);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        mCacheEnabled = cacheEnabled;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        setWebViewClient(new CacheWebViewClient());
        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * true: 所有文件都缓存; false: 只缓存静态文件（js、css、图片、字体）
     */
    public void setAll(boolean all) {
        mCacheAll = all;
    }

    /**
     * 清除缓存目录里的文件和 WebView 自己的缓存
     */
    public void clearWebViewCache() {
        clearCache(true);
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** The listener calls of MyCacheWebView, with the cache in front of sub-resources. */
    private class CacheWebViewClient extends LoadWebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (!mCacheEnabled || request.isForMainFrame() || !"GET".equalsIgnoreCase(request.getMethod())) {
                return null;
            }
            String url = request.getUrl().toString();
            if (!url.startsWith("http") || (!mCacheAll && !isStaticFile(url))) {
                return null;
            }
            try {
                return loadFromCache(url);
            } catch (IOException e) {
                // 缓存失败就交给 WebView 自己去加载
                Log.v(TAG, "cache miss " + url + ": " + e.getMessage());
                return null;
            }
        }
    }

    private static boolean isStaticFile(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q != -1) {
            path = path.substring(0, q);
        }
        path = path.toLowerCase();
        for (String type : STATIC_TYPES) {
            if (path.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 缓存里有就直接用，没有就下载到缓存目录（文件名是 url 的 md5，类型另存一个 .mime 文件）
     */
    private WebResourceResponse loadFromCache(String url) throws IOException {
        String name = md5(url);
        File body = new File(mCacheDir, name);
        File mime = new File(mCacheDir, name + ".mime");
        if (!body.exists() || !mime.exists()) {
            download(url, body, mime);
        }
        BufferedReader reader = new BufferedReader(new FileReader(mime));
        String contentType;
        try {
            contentType = reader.readLine();
        } finally {
            reader.close();
        }
        String mimeType = contentType == null ? "application/octet-stream" : contentType;
        String encoding = null;
        int semi = mimeType.indexOf(';');
        if (semi != -1) {
            String params = mimeType.substring(semi + 1).trim();
            mimeType = mimeType.substring(0, semi).trim();
            if (params.toLowerCase().startsWith("charset=")) {
                encoding = params.substring("charset=".length());
            }
        }
        return new WebResourceResponse(mimeType, encoding, new FileInputStream(body));
    }

    private static void download(String url, File body, File mime) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            File tmp = new File(body.getPath() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            String type = conn.getContentType();
            FileWriter w = new FileWriter(mime);
            try {
                w.write(type == null ? "application/octet-stream" : type);
            } finally {
                w.close();
            }
            if (!tmp.renameTo(body)) {
                tmp.delete();
                mime.delete();
                throw new IOException("rename failed");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
