// Stand-in for Play services' CameraSource: the camera is a device, so this one keeps its preview size
// and starts and stops nothing.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {
    private final Size previewSize;

    private CameraSource(Size previewSize) {
        this.previewSize = previewSize;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public static class Builder {
        private Size size = new Size(1024, 768);

        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            size = new Size(width, height);
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(size);
        }
    }
}
