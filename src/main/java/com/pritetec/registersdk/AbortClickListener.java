/*
 * Stops the capture: marks the activity aborted, cancels its countdown so it cannot fire again,
 * reports the abort and closes the screen.
 */
package com.pritetec.registersdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/** Abort button (also pressed at the deadline): fails as the screen does, message 7 or a cancelled result. */
final class AbortClickListener implements View.OnClickListener {
    private final CamCaptureProc activity;

    AbortClickListener(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.aborted = true;
        if (activity.timer != null) activity.timer.cancel();
        Handler h = CamCaptureProc.resultHandler;
        // A registered resultHandler gets message 7 with an empty string; otherwise the result is
        // RESULT_CANCELED. finish() runs either way.
        if (h != null) h.sendMessage(h.obtainMessage(7, ""));
        else activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
