package com.pritetec.registersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.imageio.ImageIO;

import managementserver.ManagementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not run by the test command): boots the app on Robolectric, attaches the stand-in
 * scanner and starts the management server stand-in on this machine, launches USBActivity as Android
 * does on attach, then plays the system's part for -Dseconds (default 600) while clients use
 * 127.0.0.1:11100. -Dimage=FILE is the fingerprint the scanner sends; -Dserial its serial number.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRdService {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ManagementServer(11200).start();
        FakeScanner scanner = new FakeScanner(System.getProperty("serial", "FM220SR0001")).attach(app);
        String image = System.getProperty("image");
        scanner.show(image == null ? FakeScanner.ridges() : frame(new File(image)));
        Robolectric.buildActivity(USBActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, scanner.device)).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Notification> launched = Collections.newSetFromMap(new IdentityHashMap<>());
        long end = System.currentTimeMillis() + Long.getLong("seconds", 600) * 1000;
        System.out.println("RD service starting on http://127.0.0.1:" + Fm220_Device_Service.PORT);
        while (System.currentTimeMillis() < end) {
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Fm220_Device_Service.class, start).create().startCommand(0, 1);
            }
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                if (notification.fullScreenIntent != null && launched.add(notification)) {
                    Robolectric.buildActivity(MainActivity.class, shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The image as the scanner's 8-bit grayscale frame. */
    static byte[] frame(File file) throws Exception {
        BufferedImage gray = new BufferedImage(regsdk.FRAME_WIDTH, regsdk.FRAME_HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = gray.createGraphics();
        g.drawImage(ImageIO.read(file), 0, 0, regsdk.FRAME_WIDTH, regsdk.FRAME_HEIGHT, null);
        g.dispose();
        return ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
    }
}
