// Stand-in for Play services' detected Face: its position (top left) and size in the frame.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    private PointF position = new PointF();
    private float width;
    private float height;

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
