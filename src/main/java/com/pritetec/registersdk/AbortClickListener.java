package com.pritetec.registersdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/** Abort button (also pressed at the deadline): fails as the screen does, message 7 or a cancelled result. */
final class AbortClickListener implements View.OnClickListener {
    private final CamCaptureProc a;

    AbortClickListener(CamCaptureProc a) { this.a = a; }

    @Override
    public void onClick(View v) {
        a.aborted = true;
        if (a.timer != null) a.timer.cancel();
        Handler h = CamCaptureProc.resultHandler;
        if (h != null) h.sendMessage(h.obtainMessage(7, ""));
        else a.setResult(Activity.RESULT_CANCELED);
        a.finish();
    }
}
