/*
 * Sets the static photoTaken flag, frees the busy guard and cancels any countdown, then closes the
 * screen; setResult runs before finish so the caller receives RESULT_OK.
 */
package com.pritetec.registersdk;

import android.app.Activity;

/** Photo taken: stop the countdown and close with RESULT_OK. */
final class PhotoCapturedTask implements Runnable {
    private final CamCaptureProc activity;

    PhotoCapturedTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        CamCaptureProc.photoTaken = true;
        activity.busy = false;
        if (activity.timer != null) activity.timer.cancel();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
