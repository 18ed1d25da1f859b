/*
 * Switches camera facing by flipping a stored preference and rebuilding the activity, not by
 * reconfiguring the running camera.
 */
package com.pritetec.registersdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import unnamed.StringTable;

/** Flip button: store the other camera facing (onCreate reads it) and restart the screen. */
final class FlipClickListener implements View.OnClickListener {
    private final CamCaptureProc activity;

    FlipClickListener(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String key = StringTable.decode("");
        // Here 1 - v maps 0 to 1 and 1 to 0, and with nothing stored the default 0 makes the first
        // click store 1. apply updates the in-memory preferences at once, so the recreated
        // activity reads the new value.
        prefs.edit().putInt(key, 1 - prefs.getInt(key, 0)).apply(); // Camera.CameraInfo: 0 back, 1 front
        activity.recreate();
    }
}
