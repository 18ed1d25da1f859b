/*
 * Runs on the timer's thread, so all view work goes through runOnUiThread.
 */
package com.pritetec.registersdk;

import java.util.TimerTask;

/** Each second: show the seconds left on the progress bar; at the deadline, abort the capture. */
final class CountdownTimerTask extends TimerTask {
    private final CamCaptureProc activity;

    CountdownTimerTask(CamCaptureProc activity) {
        this.activity = activity;
        // The maximum is the whole seconds left at construction, e.g. a deadline 30.9 s away gives
        // 30.
        activity.progressBar.setMax((int) ((activity.deadline - System.currentTimeMillis()) / 1000));
    }

    @Override
    public void run() {
        // While the screen is paused or closing, the tick is skipped but the task stays scheduled.
        if (activity.paused || activity.closing) return;
        long left = activity.deadline - System.currentTimeMillis();
        if (left <= 0) {
            cancel();
            activity.runOnUiThread(activity.abortButton::performClick);
        } else {
            activity.runOnUiThread(() -> activity.progressBar.setProgress((int) (left / 1000)));
        }
    }
}
