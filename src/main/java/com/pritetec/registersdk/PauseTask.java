/*
 * Marks the shared activity paused and stops its preview only when one exists; ResumeTask clears
 * the flag.
 */
package com.pritetec.registersdk;

/** Screen paused: stop the camera preview. */
final class PauseTask implements Runnable {
    private final CamCaptureProc activity;

    PauseTask(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.paused = true;
        if (activity.preview != null) activity.preview.stop();
    }
}
