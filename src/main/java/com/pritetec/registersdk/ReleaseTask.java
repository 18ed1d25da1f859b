/*
 * Sets closing first so that ResumeTask will not reopen the camera, then releases everything;
 * nulling cameraSource makes PictureClickListener ignore any later clicks.
 */
package com.pritetec.registersdk;

/** Screen closing: stop the countdown, release preview and camera source. */
final class ReleaseTask implements Runnable {
    private final CamCaptureProc activity;

    ReleaseTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.closing = true;
        if (activity.timer != null) activity.timer.cancel();
        if (activity.preview != null) activity.preview.release();
        if (activity.cameraSource != null) activity.cameraSource.release();
        activity.cameraSource = null;
    }
}
