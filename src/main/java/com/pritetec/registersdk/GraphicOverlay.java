package com.pritetec.registersdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.common.images.Size;

/** Draws the face's box, given in frame coordinates, scaled to this view. */
public class GraphicOverlay extends View {
    private final Paint paint = new Paint();
    private Rect face;
    private Size frame;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    /** Any thread; a null face clears the box. */
    void setFace(Rect face, Size frame) {
        this.face = face;
        this.frame = frame;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (face == null || frame == null) return;
        float sx = getWidth() / (float) frame.getWidth(), sy = getHeight() / (float) frame.getHeight();
        canvas.drawRect(face.left * sx, face.top * sy, face.right * sx, face.bottom * sy, paint);
    }
}
