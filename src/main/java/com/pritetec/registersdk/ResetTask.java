/*
 * Restores the idle look: clears busy and showingFace, shows the disabled button drawable and the
 * focus hint again. ShowFaceTask undoes each of these steps, and the button must exist before this
 * runs.
 */
package com.pritetec.registersdk;

import android.view.View;

/** Back to the start: no face, not busy, focus hint shown, picture button off. */
final class ResetTask implements Runnable {
    private final CamCaptureProc activity;

    ResetTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.busy = false;
        activity.showingFace = false;
        activity.pictureButton.setEnabled(false);
        activity.pictureButton.setImageResource(R.drawable.snap_dis);
        activity.textView.setText(R.string.face_focus);
        activity.textView.setVisibility(View.VISIBLE);
    }
}
