package com.pritetec.registersdk;

/** Screen resumed: (re)start the camera on the preview. */
final class ResumeTask implements Runnable {
    private final CamCaptureProc a;

    ResumeTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.paused = false;
        if (!a.closing && !a.isFinishing()) a.openCamera();
    }
}
