package com.pritetec.registersdk;

/** Screen paused: stop the camera preview. */
final class PauseTask implements Runnable {
    private final CamCaptureProc a;

    PauseTask(CamCaptureProc a) { this.a = a; }

    @Override
    public void run() {
        a.paused = true;
        if (a.preview != null) a.preview.stop();
    }
}
