/*
 * Clips a view's drawing to a rounded rectangle: drawRounded paints a white rounded mask in one
 * offscreen layer, then opens a second layer blended with SRC_IN, so content drawn afterwards
 * survives only where the mask lies.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public final class RoundCornerDrawer {

    // setup by constructor
    private View view;
    private Context context;
    // config variables
    float radius = 10.0f;


    /**
     * Bounds of both layers and the mask; empty until setSize is called.
     */
    final RectF rect = new RectF();
    final Paint xferPaint = new Paint();
    final Paint fillPaint = new Paint();


    public RoundCornerDrawer(View view, Context context) {
        this.view = view;
        this.context = context;
        initPaints();
    }


    private void initPaints() {
        xferPaint.setAntiAlias(true);
        // SRC_IN keeps this layer's pixels only where the layer below already has mask pixels.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
    }

    public void setRadius(final float radius) {
        this.radius = radius;
        if (view != null) view.invalidate();
    }

    public void setSize(final int width, final int height) {
        rect.set(0, 0, width, height);
    }

    public void drawRounded(Canvas canvas) {
        // Both saved layers stay open on return, so the caller's drawing goes into the masked
        // layer.
        canvas.saveLayer(rect, fillPaint, Canvas.ALL_SAVE_FLAG);
        // Draw background to be masked
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // Layer for the view content, blended with the mask
        canvas.saveLayer(rect, xferPaint, Canvas.ALL_SAVE_FLAG);
    }
}
