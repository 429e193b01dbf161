/*
 * Clips the ImageView's normal drawing to the largest circle centred in the view, rebuilding one
 * reused Path on each draw.
 */
package com.miletra.citybaobase.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its image clipped to the largest circle that fits the view.
 */
public class RoundImageView extends ImageView {
    private final Path mClipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no size yet there is no circle to clip to, so nothing is drawn.
        if (w == 0 || h == 0) {
            return;
        }
        mClipPath.reset();
        // E.g. 200 by 100 gives centre (100, 50) and radius 50.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
