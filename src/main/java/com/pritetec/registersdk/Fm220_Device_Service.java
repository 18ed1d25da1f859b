/*
 * Keeps the FM220 scanner available for as long as the service runs. onCreate marks the service
 * running, goes foreground on Android O and later, and starts a handler thread whose first task
 * initialises the scanner. It also listens for the scanner being unplugged and starts the HTTP
 * server. Messages sent to mMyServiceHandler run one at a time on that thread. onDestroy undoes
 * this setup.
 */
package com.pritetec.registersdk;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;

/**
 * Foreground service that owns the scanner: it initialises it, runs the RD HTTP API on
 * 127.0.0.1:11100 and answers the API's and the push handler's messages on its own thread.
 */
public class Fm220_Device_Service extends Service {
    static final int PORT = 11100;
    /**
     * Set in onCreate; messages posted to it are handled by handleMessage on the service thread.
     */
    static Handler mMyServiceHandler;

    private HandlerThread handlerThread;
    private webAPIprocessor server;

    private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only the detach of an FM220 stops the service; other USB devices are ignored.
            if (device != null && regsdk.isFm220(device)) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SingletonServiceManager.isMyServiceRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent open = new Intent(this, MainActivity.class);
            NotificationHelper helper = new NotificationHelper(this,
                    PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
            startForeground(1, helper.getNotification("RD Service", "FM220 RD service is running").build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        handlerThread = new HandlerThread("Fm220_Device_Service");
        handlerThread.start();
        mMyServiceHandler = new Handler(handlerThread.getLooper(), this::handleMessage);
        // Initialisation is posted rather than called directly, so it runs on the service thread
        // and not the main thread.
        mMyServiceHandler.post(() -> regsdk.fm220_Init(this));
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(detachReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(detachReceiver, filter);
        }
        server = new webAPIprocessor(PORT, this);
        try {
            // If the port cannot be bound, the error is only printed and the service keeps running
            // without the HTTP API.
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!regsdk.isReady()) regsdk.fm220_Init(this);
                // The bundle is stored before processRes is set, so a reader that sees the flag
                // finds this bundle.
                webAPIprocessor.responseBundle = regsdk.getInfoBundle();
                webAPIprocessor.processRes = true;
                return true;
            case 21:
                // srno,action,data from the management server: only for the attached scanner.
                String[] command = String.valueOf(msg.obj).split(",", 3);
                if (command.length >= 2 && command[0].equals(regsdk.getInitResult().getSerialNo())
                        && command[1].equalsIgnoreCase("REGISTER")) {
                    regsdk.reRegister(this);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        server.stop();
        unregisterReceiver(detachReceiver);
        // quitSafely lets messages that are already due finish before the thread stops.
        handlerThread.quitSafely();
        SingletonServiceManager.isMyServiceRunning = false;
        super.onDestroy();
    }
}
