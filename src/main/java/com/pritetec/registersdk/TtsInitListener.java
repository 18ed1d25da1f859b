package com.pritetec.registersdk;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Text-to-speech ready: speak in the device's language. */
final class TtsInitListener implements TextToSpeech.OnInitListener {
    private final CamCaptureProc a;

    TtsInitListener(CamCaptureProc a) { this.a = a; }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && a.tts != null) a.tts.setLanguage(Locale.getDefault());
    }
}
