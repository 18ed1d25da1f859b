package com.pritetec.registersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import managementserver.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** An attached scanner, the management server stand-in and the device service, as the app runs them. */
abstract class ScannerTestBase {
    static final String SERIAL = "FM220SR0001";
    Application app;
    FakeScanner scanner;
    ManagementServer mgmt;
    ServiceController<Fm220_Device_Service> service;
    final ExecutorService client = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        regsdk.fm220_Init(app); // nothing attached yet: no scanner state left from another test
        scanner = new FakeScanner(SERIAL).attach(app);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        mgmt = new ManagementServer(port);
        mgmt.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MGMT_URL", "http://127.0.0.1:" + port).commit();
        regsdk.setCaptureFlag(false);
        regsdk.setWebcall(false);
        regsdk.setmUiHandler(null); // a screen of an earlier test may still hold it
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        mgmt.stop();
        scanner.stop();
        client.shutdownNow();
    }

    Fm220_Device_Service startService() {
        service = Robolectric.buildService(Fm220_Device_Service.class).create();
        return service.get();
    }

    /** Sends a request from another thread, running the main looper until the answer comes. */
    String http(String method, String path, String body) throws Exception {
        Future<String> answer = client.submit((Callable<String>) () -> send(method, path, body));
        return idleUntil(answer);
    }

    <T> T idleUntil(Future<T> future) throws Exception {
        idleUntil(future::isDone, 60000);
        return future.get();
    }

    /** Runs the main looper until done holds or timeoutMs have passed. */
    static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String send(String method, String path, String body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", Fm220_Device_Service.PORT)) {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: " + data.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            in.transferTo(response);
            return response.toString(StandardCharsets.UTF_8);
        }
    }
}
