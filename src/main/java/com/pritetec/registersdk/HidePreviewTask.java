package com.pritetec.registersdk;

import android.view.View;

/** Hide the camera preview. */
final class HidePreviewTask implements Runnable {
    private final CamCaptureProc activity;

    HidePreviewTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.preview.setVisibility(View.INVISIBLE);
    }
}
