package com.pritetec.registersdk;

import android.view.View;

/** Back to the start: no face, not busy, focus hint shown, picture button off. */
final class ResetTask implements Runnable {
    private final CamCaptureProc a;

    ResetTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.busy = false;
        a.showingFace = false;
        a.pictureButton.setEnabled(false);
        a.pictureButton.setImageResource(R.drawable.snap_dis);
        a.textView.setText(R.string.face_focus);
        a.textView.setVisibility(View.VISIBLE);
    }
}
