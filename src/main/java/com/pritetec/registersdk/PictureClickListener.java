/*
 * Ignores clicks while busy or once the camera source is gone; otherwise it sets busy and disables
 * the button before the beep and capture, and PhotoCapturedTask or ResetTask clear busy.
 */
package com.pritetec.registersdk;

import android.view.View;

/** Picture button: take the photo once (shutter beep, button off). */
final class PictureClickListener implements View.OnClickListener {
    private final CamCaptureProc activity;

    PictureClickListener(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        if (activity.busy || activity.cameraSource == null) return;
        activity.busy = true;
        v.setEnabled(false);
        activity.playBeep();
        activity.onPhotoCaptured();
    }
}
