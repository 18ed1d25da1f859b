/*
 * Clears paused, then reopens the camera unless ReleaseTask has set closing or the activity is
 * finishing.
 */
package com.pritetec.registersdk;

/** Screen resumed: (re)start the camera on the preview. */
final class ResumeTask implements Runnable {
    private final CamCaptureProc activity;

    ResumeTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.paused = false;
        if (!activity.closing && !activity.isFinishing()) activity.openCamera();
    }
}
