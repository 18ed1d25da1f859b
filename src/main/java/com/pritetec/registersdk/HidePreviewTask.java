package com.pritetec.registersdk;

import android.view.View;

/** Hide the camera preview. */
final class HidePreviewTask implements Runnable {
    private final CamCaptureProc a;

    HidePreviewTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.preview.setVisibility(View.INVISIBLE);
    }
}
