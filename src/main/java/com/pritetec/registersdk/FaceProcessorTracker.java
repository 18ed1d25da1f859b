/*
 * Receives face-detector callbacks for one tracked face and passes them on. A new face calls
 * onFaceShow. Each update sends the face box to the overlay and to the rect listener. A lost face
 * clears both and calls onFaceHide. The end of tracking calls onReset.
 */
package com.pritetec.registersdk;

import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

/** Hands the tracked face's events to the screen: shown / hidden, its box (drawn on the overlay), reset. */
final class FaceProcessorTracker extends Tracker<Face> {
    private final OnFaceEventListener faces;
    private final OnFaceRectListener rects;
    private final OnCameraStateListener state;
    private final GraphicOverlay overlay;
    private final CamCaptureProc activity;

    FaceProcessorTracker(OnFaceEventListener faces, OnFaceRectListener rects, OnPhotoListener photo,
                         OnCameraStateListener state, OnTimeoutListener timeout, OnShutterListener shutter,
                         OnPreviewListener preview, GraphicOverlay overlay, CamCaptureProc activity) {
        this.faces = faces;
        this.rects = rects;
        this.state = state;
        this.overlay = overlay;
        this.activity = activity;
    }

    private Size frame() { // the box is in camera frame coordinates
        // Null while the activity has no camera source; GraphicOverlay then draws no box.
        return activity.cameraSource == null ? null : activity.cameraSource.getPreviewSize();
    }

    @Override
    public void onNewItem(int id, Face face) {
        faces.onFaceShow();
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        PointF p = face.getPosition();
        // Position and size are floats truncated to ints, e.g. position (10.7, 20.2) with width
        // 100.5 gives left 10 and right 111.
        Rect box = new Rect((int) p.x, (int) p.y, (int) (p.x + face.getWidth()), (int) (p.y + face.getHeight()));
        overlay.setFace(box, frame());
        rects.onFaceRectChanged(true, box, frame());
    }

    @Override
    public void onMissing(Detector.Detections<Face> detections) {
        // Clears the drawn box first, then tells the rect listener that no face is found, and only
        // then reports the face as hidden.
        overlay.setFace(null, null);
        rects.onFaceRectChanged(false, null, frame());
        faces.onFaceHide();
    }

    @Override
    public void onDone() {
        state.onReset();
    }
}
