/*
 * Paired package-private callbacks asking the listener to show or hide the preview.
 */
package com.pritetec.registersdk;

/** The camera preview is to be shown or hidden. */
interface OnPreviewListener {
    void onPreviewShow();

    void onPreviewHide();
}
