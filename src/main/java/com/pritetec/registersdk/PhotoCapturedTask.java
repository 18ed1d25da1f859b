package com.pritetec.registersdk;

import android.app.Activity;

/** Photo taken: stop the countdown and close with RESULT_OK. */
final class PhotoCapturedTask implements Runnable {
    private final CamCaptureProc a;

    PhotoCapturedTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        CamCaptureProc.photoTaken = true;
        a.busy = false;
        if (a.timer != null) a.timer.cancel();
        a.setResult(Activity.RESULT_OK);
        a.finish();
    }
}
