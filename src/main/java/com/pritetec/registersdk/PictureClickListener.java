package com.pritetec.registersdk;

import android.view.View;

/** Picture button: take the photo once (shutter beep, button off). */
final class PictureClickListener implements View.OnClickListener {
    private final CamCaptureProc a;

    PictureClickListener(CamCaptureProc a) { this.a = a; }

    @Override
    public void onClick(View v) {
        if (a.busy || a.cameraSource == null) return;
        a.busy = true;
        v.setEnabled(false);
        a.playBeep();
        a.onPhotoCaptured();
    }
}
