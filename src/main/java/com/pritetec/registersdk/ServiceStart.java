/*
 * Reacts to any broadcast by looking for an attached USB device with a matching vendor ID and one
 * of three product IDs, and starts the device service when one is present and
 * SingletonServiceManager reports it not running.
 */
package com.pritetec.registersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

public class ServiceStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean deviceAvailable = false;
            intent.getAction();
            UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (mUsbManager != null) {
                for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                    int mpid = device.getProductId();
                    int mvid = device.getVendorId();
                    boolean knownProduct = (mpid == 33318 || mpid == 33312 || mpid == 33317);
                    boolean is_my_device = (mvid == 3018);
                    if (knownProduct && is_my_device) {
                        deviceAvailable = true;
                        break;
                    }
                }
            }
            if (deviceAvailable && !SingletonServiceManager.isMyServiceRunning) {
                // From API 26 a service started while the app may be in the background must be
                // started as a foreground service, which then has to call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, Fm220_Device_Service.class));
                } else {
                    context.startService(new Intent(context, Fm220_Device_Service.class));
                }
            }
        } catch (Exception ex) {
            // Any failure, such as the system refusing the service start, is only logged.
            ex.printStackTrace();
        }

    }
}
