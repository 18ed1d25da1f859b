package com.pritetec.registersdk;

import android.view.View;

/** The face left: show the focus hint, no picture. */
final class HideFaceTask implements Runnable {
    private final CamCaptureProc a;

    HideFaceTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.showingFace = false;
        a.textView.setVisibility(View.VISIBLE);
        a.pictureButton.setEnabled(false);
        a.pictureButton.setImageResource(R.drawable.snap_dis);
    }
}
