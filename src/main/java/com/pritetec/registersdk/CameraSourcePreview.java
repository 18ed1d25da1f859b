/*
 * Wraps a SurfaceView that fills this ViewGroup and starts a CameraSource on it. start may be
 * called before or after the surface is created. Whichever of the two comes second starts the
 * camera, and the available flag records whether the surface exists.
 */
package com.pritetec.registersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/** Camera preview: starts the camera source on its SurfaceView once the surface exists. */
public class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {
    private final SurfaceView surface;
    private CameraSource source;
    private boolean available;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        source = cameraSource;
        // Clears any face box left over from an earlier session.
        overlay.setFace(null, null);
        if (available) source.start(surface.getHolder());
    }

    public void stop() {
        if (source != null) source.stop();
    }

    public void release() {
        if (source != null) source.release();
        // Dropping the reference makes later stop calls and surface creations do nothing.
        source = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        available = true;
        try {
            if (source != null) source.start(holder);
        } catch (IOException e) {
            // A start failure here is only printed, not reported to the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        available = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The surface always takes the full size of this view, starting at its own origin.
        surface.layout(0, 0, r - l, b - t);
    }
}
