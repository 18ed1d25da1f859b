package com.pritetec.registersdk;

import android.view.View;

/** The face left: show the focus hint, no picture. */
final class HideFaceTask implements Runnable {
    private final CamCaptureProc activity;

    HideFaceTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.showingFace = false;
        activity.textView.setVisibility(View.VISIBLE);
        activity.pictureButton.setEnabled(false);
        activity.pictureButton.setImageResource(R.drawable.snap_dis);
    }
}
