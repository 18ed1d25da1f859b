package com.pritetec.registersdk;

/** Timeout role (CamCaptureProc overrides nothing). */
interface OnTimeoutListener {
}
