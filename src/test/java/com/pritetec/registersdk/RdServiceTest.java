package com.pritetec.registersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RdServiceTest extends ScannerTestBase {

    @Test
    public void rdserviceIsReadyAfterRegistration() throws Exception {
        startService();
        for (int n = 0; n < 20; n++) {
            String answer = answeredAtOnce("RDSERVICE", "/");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
            assertTrue(answer, answer.contains("status=\"READY\""));
            assertTrue(answer, answer.contains("path=\"/rd/capture\"") && answer.contains("path=\"/rd/info\""));
        }
    }

    @Test
    public void rdserviceIsNotReadyWhenRegistrationIsRefusedOrServerAway() throws Exception {
        mgmt.refuse(SERIAL);
        startService();
        assertTrue(http("RDSERVICE", "/", "").contains("status=\"NOTREADY\""));
        mgmt.stop();
        assertTrue(http("RDSERVICE", "/", "").contains("status=\"NOTREADY\""));
        assertTrue(http("DEVICEINFO", "/rd/info", "").contains("dc=\"\""));
    }

    @Test
    public void deviceinfoCarriesStoredGuidAndCertificate() throws Exception {
        startService();
        for (int n = 0; n < 20; n++) {
            String answer = answeredAtOnce("DEVICEINFO", "/rd/info");
            String guid = PreferenceManager.getDefaultSharedPreferences(app).getString("DevID" + SERIAL, "");
            assertTrue(answer, guid.length() == 36 && answer.contains("dc=\"" + guid + "\""));
            assertTrue(answer, answer.matches("(?s).*mc=\"MII[A-Za-z0-9+/=]{100,}\".*"));
        }
    }

    /** The API waits up to 7.5 s (RDSERVICE) or 10 s (DEVICEINFO) for the device service; an answer must not. */
    String answeredAtOnce(String method, String path) throws Exception {
        long start = System.currentTimeMillis();
        String answer = http(method, path, "");
        long took = System.currentTimeMillis() - start;
        assertTrue(method + " took " + took + " ms", took < 3000);
        return answer;
    }

    @Test
    public void optionsAndUnknownRequestsAnswerAsTheApiSays() throws Exception {
        startService();
        String options = http("OPTIONS", "/", "");
        assertTrue(options, options.startsWith("HTTP/1.1 200") && options.contains("Access-Control-Allow-Methods:  OPTIONS, RDSERVICE, CAPTURE, DEVICEINFO"));
        assertTrue(http("GET", "/", "").startsWith("HTTP/1.1 400"));
        assertTrue(http("BREW", "/", "").startsWith("HTTP/1.1 400"));
    }

    @Test
    public void attachStartsTheServiceOnceAndDetachStopsIt() {
        Robolectric.buildActivity(USBActivity.class).setup();
        assertEquals(Fm220_Device_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new ServiceStart().onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals(Fm220_Device_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Fm220_Device_Service running = startService();
        new ServiceStart().onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Robolectric.buildActivity(USBActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner.device));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void anotherDefaultCaptureAppGetsTheWarningInsteadOfTheService() {
        ActivityInfo other = new ActivityInfo();
        other.name = "OtherCapture";
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "org.example.other";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.other", "OtherCapture"));
        IntentFilter filter = new IntentFilter("in.gov.uidai.rdservice.fp.CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.other", "OtherCapture"), filter);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, MainActivity.class));
        Robolectric.buildActivity(USBActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Delivers a push as the messaging service gets it, then waits for the device service's thread. */
    void push(String message) throws Exception {
        Robolectric.buildService(MyFcmListenerService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message))
                .create().startCommand(0, 1);
        CountDownLatch handled = new CountDownLatch(1);
        Fm220_Device_Service.mMyServiceHandler.post(handled::countDown);
        assertTrue(handled.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void registerPushRenewsOnlyTheAttachedScanner() throws Exception {
        startService();
        http("RDSERVICE", "/", "");
        String guid = PreferenceManager.getDefaultSharedPreferences(app).getString("DevID" + SERIAL, "");
        push("PROC_MSG<ROOT><SRNO>OTHER01</SRNO><ACTION>REGISTER</ACTION><DATA></DATA></ROOT>");
        assertEquals(guid, PreferenceManager.getDefaultSharedPreferences(app).getString("DevID" + SERIAL, ""));
        push("PROC_MSG<ROOT>\n <SRNO>" + SERIAL + "</SRNO> <ACTION>REGISTER</ACTION> <DATA></DATA></ROOT>");
        String renewed = PreferenceManager.getDefaultSharedPreferences(app).getString("DevID" + SERIAL, "");
        assertNotEquals(guid, renewed);
        assertTrue(http("DEVICEINFO", "/rd/info", "").contains("dc=\"" + renewed + "\""));
    }

    @Test
    public void otherPushShowsNotificationOpeningTheMessage() throws Exception {
        Robolectric.buildService(MyFcmListenerService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Firmware update ready"))
                .create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Firmware update ready", shadowOf(shown).getContentText());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Firmware update ready", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
    }
}
