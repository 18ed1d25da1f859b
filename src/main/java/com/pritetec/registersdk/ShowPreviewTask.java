/*
 * Reads preview without a null check, so the preview has to exist before this task runs.
 */
package com.pritetec.registersdk;

import android.view.View;

/** Show the camera preview. */
final class ShowPreviewTask implements Runnable {
    private final CamCaptureProc activity;

    ShowPreviewTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.preview.setVisibility(View.VISIBLE);
    }
}
