/*
 * Touches a view, so it must be posted to the UI thread.
 */
package com.pritetec.registersdk;

/** Face box changed: the picture button works only while a face is in view. */
final class FaceRectUpdateTask implements Runnable {
    private final CamCaptureProc activity;
    private final boolean found;

    FaceRectUpdateTask(CamCaptureProc activity, boolean found) { this.activity = activity; this.found = found; }

    @Override
    public void run() {
        // photoTaken is static and shared by every capture screen, so once a photo is taken the
        // button stays disabled whatever the face does.
        activity.pictureButton.setEnabled(found && !activity.busy && !CamCaptureProc.photoTaken);
    }
}
