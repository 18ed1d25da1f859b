/*
 * Only the activity's torchOn flag and the button's look change here; no camera call is made.
 */
package com.pritetec.registersdk;

import android.view.View;
import android.widget.ImageButton;

/** Flash button: toggle the torch setting, shown as the button's selected state. */
final class FlashClickListener implements View.OnClickListener {
    private final CamCaptureProc activity;
    private final ImageButton button;

    FlashClickListener(CamCaptureProc activity, ImageButton button) { this.activity = activity; this.button = button; }

    @Override
    public void onClick(View v) {
        // Each click inverts the flag, so two clicks restore the starting state.
        activity.torchOn = !activity.torchOn;
        button.setSelected(activity.torchOn);
    }
}
