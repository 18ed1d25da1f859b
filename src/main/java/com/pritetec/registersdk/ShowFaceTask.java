/*
 * Mirror of ResetTask: sets showingFace and hides the hint while keeping its layout space
 * (INVISIBLE, not GONE), then enables the button with its active drawable.
 */
package com.pritetec.registersdk;

import android.view.View;

/** A face is in view: hide the focus hint, the picture button on. */
final class ShowFaceTask implements Runnable {
    private final CamCaptureProc activity;

    ShowFaceTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.showingFace = true;
        activity.textView.setVisibility(View.INVISIBLE);
        activity.pictureButton.setEnabled(true);
        activity.pictureButton.setImageResource(R.drawable.snap);
    }
}
