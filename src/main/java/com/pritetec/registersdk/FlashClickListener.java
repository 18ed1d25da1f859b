package com.pritetec.registersdk;

import android.view.View;
import android.widget.ImageButton;

/** Flash button: toggle the torch setting, shown as the button's selected state. */
final class FlashClickListener implements View.OnClickListener {
    private final CamCaptureProc a;
    private final ImageButton button;

    FlashClickListener(CamCaptureProc a, ImageButton button) { this.a = a; this.button = button; }

    @Override
    public void onClick(View v) {
        a.torchOn = !a.torchOn;
        button.setSelected(a.torchOn);
    }
}
