/*
 * Builds the capture screen under Robolectric and checks that it finishes with RESULT_OK and a
 * result intent. It also checks that exactly one message, what 7 with an empty obj, reaches the
 * static resultHandler.
 */
package com.pritetec.registersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The face screen with no scanner attached: it answers and closes. */
@RunWith(RobolectricTestRunner.class)
public class CamCaptureProcTest {

    @After
    public void tearDown() {
        // resultHandler is static, so it is cleared to keep one test's handler from receiving the
        // next test's messages.
        CamCaptureProc.resultHandler = null;
    }

    @Test
    public void noScannerReturnsResultAndFinishes() {
        CamCaptureProc activity = Robolectric.buildActivity(CamCaptureProc.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void noScannerSendsMessage7ToResultHandler() {
        List<Message> received = new ArrayList<>();
        // Each message is copied because the looper recycles it once the callback returns.
        CamCaptureProc.resultHandler = new Handler(Looper.getMainLooper(), m -> received.add(Message.obtain(m)));
        CamCaptureProc activity = Robolectric.buildActivity(CamCaptureProc.class).setup().get();
        // Runs the queued main-looper work so the posted message reaches the handler before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, received.size());
        assertEquals(7, received.get(0).what);
        assertEquals("", received.get(0).obj);
    }
}
