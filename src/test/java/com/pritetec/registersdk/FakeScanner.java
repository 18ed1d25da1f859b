package com.pritetec.registersdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

/**
 * The FM220 as Robolectric sees it: a UsbDevice (vendor 3018, product 33317) with a bulk IN
 * endpoint, and a feeder thread that writes a frame into the app's connection whenever it reads.
 */
class FakeScanner {
    final UsbDevice device;
    private volatile byte[] frame;
    private volatile boolean running = true;

    FakeScanner(String serial) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "FM220", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "FM220", 0, 100);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 3018, 33317, 0, 0, 0, "Scanner stand-in", "FM220U", "1.0",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        Thread feeder = new Thread(this::feed, "FakeScanner");
        feeder.setDaemon(true);
        feeder.start();
    }

    FakeScanner attach(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return this;
    }

    void detach(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
    }

    /** Sends this frame from now on; null sends none. */
    void show(byte[] frame) {
        this.frame = frame;
    }

    void stop() {
        running = false;
    }

    private void feed() {
        while (running) {
            UsbDeviceConnection connection = regsdk.connection;
            byte[] next = frame;
            try {
                if (connection != null && next != null) {
                    shadowOf(connection).writeIncomingData(next);
                    continue;
                }
            } catch (IllegalStateException noRequestYet) {
                // the app is not reading
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A frame of ridges, which the scanner library rates well. */
    static byte[] ridges() {
        byte[] frame = new byte[regsdk.FRAME_SIZE];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) ((i % regsdk.FRAME_WIDTH) / 4 % 2 == 0 ? 20 : 230);
        }
        return frame;
    }

    /** A frame with no finger on the glass. */
    static byte[] blank() {
        byte[] frame = new byte[regsdk.FRAME_SIZE];
        Arrays.fill(frame, (byte) 255);
        return frame;
    }
}
