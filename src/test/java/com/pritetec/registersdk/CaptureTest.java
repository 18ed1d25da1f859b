package com.pritetec.registersdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends ScannerTestBase {
    static final String OPTIONS = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" env=\"P\" posh=\"UNKNOWN\"/></PidOptions>";

    /** Sends CAPTURE and plays the user: opens the screen from the capture notification. */
    String capture(String options) throws Exception {
        Future<String> answer = client.submit((Callable<String>) () -> send("CAPTURE", "/rd/capture", options));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        Notification notification = null;
        while (notification == null && System.currentTimeMillis() < end) {
            notification = shadowOf(manager).getNotification(101);
            Thread.sleep(20);
        }
        Intent start = shadowOf(notification.fullScreenIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, start).setup();
        return idleUntil(answer);
    }

    @Test
    public void captureAnswersEncryptedXmlPid() throws Exception {
        startService();
        scanner.show(FakeScanner.ridges());
        String answer = capture(OPTIONS);
        assertTrue(answer, answer.contains("errCode=\"0\""));
        assertTrue(answer, answer.contains("<Data type=\"X\">"));
    }
}
