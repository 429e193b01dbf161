// Stand-in for the camera manager of the zxing capture library (com.google.zxing.client.android),
// which is not served. The camera is a device this machine lacks: a "frame" is the image file
// named by the system property stub.scan.image, read with BitmapFactory.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

/**
 * 相机：BaseCaptureActivity opens it on resume and closes it on pause.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";
    private SurfaceView mPreview;
    private boolean mOpen;

    public CameraManager(Context context) {
    }

    void open(SurfaceView preview) {
        mPreview = preview;
        mOpen = true;
    }

    void close() {
        mOpen = false;
        mPreview = null;
    }

    boolean isOpen() {
        return mOpen;
    }

    /**
     * 取一帧：the image named by stub.scan.image, or null (nothing in front of the camera).
     */
    Bitmap takeFrame() {
        if (!mOpen) {
            return null;
        }
        String path = System.getProperty("stub.scan.image");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            Log.w(TAG, "cannot read image " + path);
        }
        return frame;
    }
}
