package com.pritetec.registersdk;

/** Face box changed: the picture button works only while a face is in view. */
final class FaceRectUpdateTask implements Runnable {
    private final CamCaptureProc a;
    private final boolean found;

    FaceRectUpdateTask(CamCaptureProc a, boolean found) { this.a = a; this.found = found; }

    @Override
    public void run() {
        a.pictureButton.setEnabled(found && !a.busy && !CamCaptureProc.photoTaken);
    }
}
