/*
 * Package-private callback with one method, fired once a photo has been taken.
 */
package com.pritetec.registersdk;

/** A photo was taken. */
interface OnPhotoListener {
    void onPhotoCaptured();
}
