package com.pritetec.registersdk;

import android.view.View;

/** Show the camera preview. */
final class ShowPreviewTask implements Runnable {
    private final CamCaptureProc a;

    ShowPreviewTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.preview.setVisibility(View.VISIBLE);
    }
}
