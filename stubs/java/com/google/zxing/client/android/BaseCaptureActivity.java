// Stand-in for the capture activity base of the zxing capture library
// (com.google.zxing.client.android.BaseCaptureActivity), which is not served. The camera is a
// device this machine lacks: on resume (and on reScan) the "camera" takes one frame, the image
// file named by the system property stub.scan.image, decodes it with the served zxing core
// (MultiFormatReader over an RGBLuminanceSource of its pixels) and hands the Result to dealDecode,
// posted on the main looper. No property, an unreadable file or no code in it: nothing is found
// and the screen keeps waiting, as with a camera that sees no code.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面基类：subclasses give the preview surface and handle the decoded result.
 */
public abstract class BaseCaptureActivity extends Activity {

    private static final String TAG = "BaseCaptureActivity";
    private static final long VIBRATE_DURATION = 200L;

    protected CameraManager cameraManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Runnable mDecode = new Runnable() {
        @Override
        public void run() {
            if (cameraManager == null) {
                return;
            }
            Bitmap frame = cameraManager.takeFrame();
            if (frame == null) {
                return;
            }
            Result result = decode(frame);
            if (result != null) {
                dealDecode(result, frame, 1.0f);
            }
        }
    };

    public abstract SurfaceView getSurfaceView();

    /**
     * 解码成功。barcode is the frame the code was found in, scaleFactor its scale to the preview.
     */
    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        cameraManager.open(getSurfaceView());
        mMainHandler.post(mDecode);
    }

    @Override
    protected void onPause() {
        mMainHandler.removeCallbacks(mDecode);
        if (cameraManager != null) {
            cameraManager.close();
        }
        super.onPause();
    }

    /**
     * 重新扫描：one more frame.
     */
    public void reScan() {
        mMainHandler.removeCallbacks(mDecode);
        mMainHandler.post(mDecode);
    }

    /**
     * 扫码成功的提示音和震动。
     */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            try {
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                Log.w(TAG, "no beep: " + e);
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATE_DURATION);
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no vibrate permission");
            }
        }
    }

    private static Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            Log.i(TAG, "no code in the frame");
            return null;
        } finally {
            reader.reset();
        }
    }
}
