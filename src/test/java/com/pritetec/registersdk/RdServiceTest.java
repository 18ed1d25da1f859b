package com.pritetec.registersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RdServiceTest extends ScannerTestBase {

    @Test
    public void rdserviceIsReadyAfterRegistration() throws Exception {
        startService();
        String answer = http("RDSERVICE", "/", "");
        assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
        assertTrue(answer, answer.contains("status=\"READY\""));
        assertTrue(answer, answer.contains("path=\"/rd/capture\""));
        assertTrue(answer, answer.contains("path=\"/rd/info\""));
    }
}
