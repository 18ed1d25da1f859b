/*
 * Drives the service end to end under Robolectric, with the scanner and management server from
 * ScannerTestBase. HTTP captures run on the client executor while the test thread waits for the
 * capture notification and opens MainActivity from its full-screen intent, as a user would.
 * Android intent captures start MainActivity directly and wait for it to finish. Successful
 * answers are decrypted with AuthProcessorTest.open and searched for the finger, positions, otp
 * and demographics; failures are checked by errCode.
 */
package com.pritetec.registersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pritetec.authsupport.PidProto;

import java.io.StringReader;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends ScannerTestBase {

    /**
     * fType, env, posh and otp are fixed; tests vary fCount, format and timeout, or edit the
     * string with replace.
     */
    static String options(int fCount, int format, int timeout) {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"" + fCount + "\" fType=\"0\" format=\"" + format
                + "\" pidVer=\"2.0\" timeout=\"" + timeout + "\" env=\"P\" posh=\"LEFT_INDEX,RIGHT_INDEX\" otp=\"123456\"/></PidOptions>";
    }

    /** Sends CAPTURE and plays the user: opens the screen from the capture notification. */
    String capture(String options) throws Exception {
        startService();
        // The request does not answer until the screen has been opened, so it runs off the test
        // thread while this thread opens it.
        Future<String> answer = client.submit((Callable<String>) () -> send("CAPTURE", "/rd/capture", options));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        Notification notification = null;
        // Polls notification 101 every 20 ms for up to 20 s.
        while (notification == null && System.currentTimeMillis() < end) {
            notification = shadowOf(manager).getNotification(101);
            Thread.sleep(20);
        }
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();
        return idleUntil(answer);
    }

    /** The decrypted PID of an answer whose Resp is errCode 0. */
    static byte[] pid(String answer) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(answer.substring(answer.indexOf("<PidData")))));
        // The whole answer is the assertion message, so a wrong errCode shows what came back.
        assertEquals(answer, "0", doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errCode").getNodeValue());
        Base64.Decoder b64 = Base64.getDecoder();
        return AuthProcessorTest.open(b64.decode(doc.getElementsByTagName("Skey").item(0).getTextContent()),
                b64.decode(doc.getElementsByTagName("Data").item(0).getTextContent()),
                b64.decode(doc.getElementsByTagName("Hmac").item(0).getTextContent()));
    }

    @Test
    public void httpCaptureAnswersXmlPidHoldingTheFinger() throws Exception {
        scanner.show(FakeScanner.ridges());
        String answer = capture(options(1, 0, 10000));
        // format 0 gives XML Data of type X next to the DeviceInfo.
        assertTrue(answer, answer.contains("<Data type=\"X\">") && answer.contains("<DeviceInfo"));
        String pid = new String(pid(answer));
        assertTrue(pid, pid.contains("posh=\"LEFT_INDEX\"") && pid.contains("<Pv otp=\"123456\"/>"));
        // The raw frame, base64-encoded, is the Bio content.
        assertTrue(pid, pid.contains(">" + Base64.getEncoder().encodeToString(FakeScanner.ridges()) + "</Bio>"));
    }

    @Test
    public void httpCaptureOfTwoFingersAnswersProtobufPidWithDemo() throws Exception {
        scanner.show(FakeScanner.ridges());
        // The demo string carries its own closing tag, so replace puts Demo just before
        // </PidOptions>.
        String demo = "<Demo><Pi ms=\"E\" name=\"Asha\"/></Demo></PidOptions>";
        PidProto.Pid pid = PidProto.Pid.parseFrom(pid(capture(options(2, 1, 10000).replace("</PidOptions>", demo))));
        assertEquals(2, pid.getBios().getBioCount());
        // Positions are taken in posh order, so the second finger is RIGHT_INDEX.
        assertEquals("RIGHT_INDEX", pid.getBios().getBio(1).getPosh());
        assertEquals("Asha", pid.getDemo().getPi().getName());
    }

    @Test
    public void httpCaptureTimesOutWithoutAFinger() throws Exception {
        scanner.show(FakeScanner.blank());
        // Blank frames never reach the quality limit, so the 1000 ms timeout ends the capture with
        // 700.
        String answer = capture(options(1, 0, 1000));
        assertTrue(answer, answer.contains("errCode=\"700\""));
    }

    @Test
    public void httpCaptureThatNeverOpensTheScreenDoesNotRepeatTheLastPid() throws Exception {
        scanner.show(FakeScanner.ridges());
        pid(capture(options(1, 0, 10000)));
        // With notifications disabled the screen never opens; the answer must be a 700 naming
        // notifications, not the PID of the earlier capture.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        String answer = http("CAPTURE", "/rd/capture", options(1, 0, 10000));
        assertTrue(answer, answer.contains("errCode=\"700\"") && answer.contains("Allow Notification"));
    }

    @Test
    public void httpCaptureRefusesBadOptionsWithoutTheScreen() throws Exception {
        startService();
        // Neither call opens a screen; fType 5 gives 110 and env X gives 210.
        assertTrue(http("CAPTURE", "/rd/capture", options(1, 0, 10000).replace("fType=\"0\"", "fType=\"5\"")).contains("errCode=\"110\""));
        assertTrue(http("CAPTURE", "/rd/capture", options(1, 0, 10000).replace("env=\"P\"", "env=\"X\"")).contains("errCode=\"210\""));
    }

    Intent result(Intent start) throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Waits up to 30 s for the screen to finish by itself.
        idleUntil(activity::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void androidCaptureIntentAnswersPidData() throws Exception {
        scanner.show(FakeScanner.ridges());
        Intent start = new Intent(MainActivity.ACTION_CAPTURE).putExtra("PID_OPTIONS", options(1, 0, 10000));
        assertTrue(new String(pid(result(start).getStringExtra("PID_DATA"))).contains("<Bios"));
    }

    @Test
    public void androidCaptureWithUnregisteredScannerAnswersError() throws Exception {
        // A refused registration leaves the scanner unregistered, which capture reports as 730.
        mgmt.refuse(SERIAL);
        Intent start = new Intent(MainActivity.ACTION_CAPTURE).putExtra("PID_OPTIONS", options(1, 0, 10000));
        assertTrue(result(start).getStringExtra("PID_DATA").contains("errCode=\"730\""));
    }

    @Test
    public void androidInfoIntentAnswersServiceAndDeviceInfo() throws Exception {
        Intent info = result(new Intent(MainActivity.ACTION_INFO));
        // READY requires init and registration to have succeeded; the srno value carries the
        // scanner serial.
        assertTrue(info.getStringExtra("RD_SERVICE_INFO").contains("status=\"READY\""));
        assertTrue(info.getStringExtra("DEVICE_INFO").contains("value=\"" + SERIAL + "\""));
    }
}
