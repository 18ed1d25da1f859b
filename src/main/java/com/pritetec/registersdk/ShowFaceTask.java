package com.pritetec.registersdk;

import android.view.View;

/** A face is in view: hide the focus hint, the picture button on. */
final class ShowFaceTask implements Runnable {
    private final CamCaptureProc a;

    ShowFaceTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.showingFace = true;
        a.textView.setVisibility(View.INVISIBLE);
        a.pictureButton.setEnabled(true);
        a.pictureButton.setImageResource(R.drawable.snap);
    }
}
