/*
 * Package-private callback with one method and no arguments, for capture-state resets.
 */
package com.pritetec.registersdk;

/** The capture state went back to its start. */
interface OnCameraStateListener {
    void onReset();
}
