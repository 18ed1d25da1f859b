package com.pritetec.registersdk;

/** Shutter role (CamCaptureProc overrides nothing). */
interface OnShutterListener {
}
