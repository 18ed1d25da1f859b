package com.pritetec.registersdk;

import java.util.TimerTask;

/** Each second: show the seconds left on the progress bar; at the deadline, abort the capture. */
final class CountdownTimerTask extends TimerTask {
    private final CamCaptureProc a;

    CountdownTimerTask(CamCaptureProc a) {
        this.a = a;
        a.progressBar.setMax((int) ((a.deadline - System.currentTimeMillis()) / 1000));
    }

    @Override
    public void run() {
        if (a.paused || a.closing) return;
        long left = a.deadline - System.currentTimeMillis();
        if (left <= 0) {
            cancel();
            a.runOnUiThread(a.abortButton::performClick);
        } else {
            a.runOnUiThread(() -> a.progressBar.setProgress((int) (left / 1000)));
        }
    }
}
