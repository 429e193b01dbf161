// Stand-in for the scanner overlay of the zxing capture library
// (com.google.zxing.client.android.AutoScannerView), which is not served. Draws the dimmed mask
// with a clear square scan frame and its corner marks over the preview.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框。
 */
public class AutoScannerView extends View {

    private final Paint mMaskPaint = new Paint();
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private CameraManager mCameraManager;

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x60000000);
        mCornerPaint.setColor(0xFF1FB3E2);
        mCornerPaint.setStyle(Paint.Style.FILL);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mFrame.set(left, top, left + side, top + side);
        // 框外半透明遮罩
        canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
        // 四角, only while a camera is attached and open
        if (mCameraManager == null || !mCameraManager.isOpen()) {
            return;
        }
        int len = side / 8;
        int w = Math.max(4, side / 60);
        canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + len, mFrame.top + w, mCornerPaint);
        canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + w, mFrame.top + len, mCornerPaint);
        canvas.drawRect(mFrame.right - len, mFrame.top, mFrame.right, mFrame.top + w, mCornerPaint);
        canvas.drawRect(mFrame.right - w, mFrame.top, mFrame.right, mFrame.top + len, mCornerPaint);
        canvas.drawRect(mFrame.left, mFrame.bottom - w, mFrame.left + len, mFrame.bottom, mCornerPaint);
        canvas.drawRect(mFrame.left, mFrame.bottom - len, mFrame.left + w, mFrame.bottom, mCornerPaint);
        canvas.drawRect(mFrame.right - len, mFrame.bottom - w, mFrame.right, mFrame.bottom, mCornerPaint);
        canvas.drawRect(mFrame.right - w, mFrame.bottom - len, mFrame.right, mFrame.bottom, mCornerPaint);
    }
}
