/*
 * Reports each face box change with a found flag, the box and the frame Size.
 */
package com.pritetec.registersdk;

import android.graphics.Rect;

import com.google.android.gms.common.images.Size;

/** The face's box in the frame changed (null when no face). */
interface OnFaceRectListener {
    void onFaceRectChanged(boolean isFaceFound, Rect faceRect, Size size);
}
