/*
 * Paired package-private callbacks for a face appearing and disappearing.
 */
package com.pritetec.registersdk;

/** A face came into view or left it. */
interface OnFaceEventListener {
    void onFaceShow();

    void onFaceHide();
}
