/*
 * Sets the speech language to the device default only after the engine reports SUCCESS; on
 * failure, or once tts has been cleared, nothing is changed.
 */
package com.pritetec.registersdk;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Text-to-speech ready: speak in the device's language. */
final class TtsInitListener implements TextToSpeech.OnInitListener {
    private final CamCaptureProc activity;

    TtsInitListener(CamCaptureProc activity) { this.activity = activity; }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && activity.tts != null) activity.tts.setLanguage(Locale.getDefault());
    }
}
