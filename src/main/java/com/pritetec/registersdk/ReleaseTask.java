package com.pritetec.registersdk;

/** Screen closing: stop the countdown, release preview and camera source. */
final class ReleaseTask implements Runnable {
    private final CamCaptureProc a;

    ReleaseTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.closing = true;
        if (a.timer != null) a.timer.cancel();
        if (a.preview != null) a.preview.release();
        if (a.cameraSource != null) a.cameraSource.release();
        a.cameraSource = null;
    }
}
