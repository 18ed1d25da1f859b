/*
 * Drives the scanner end to end and holds the state that other threads read. fm220_Init has to run
 * first: it opens the USB connection, builds the file store and, when no certificate is stored,
 * calls register to fetch one. Its result is kept in initResult, which isReady, the info XML and
 * capture all read. capture runs init again when the scanner is not ready, then reads bulk frames
 * against one deadline with native quality checks. The init, register, reRegister and capture
 * methods are static synchronized on one class lock, so they never overlap.
 */
package com.pritetec.registersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.preference.PreferenceManager;

import com.pritetec.helperlib.NativeHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The scanner side of the RD service: the flags the HTTP API and the screens share, the FM220 found
 * over USB, its registration with the management server, its frames and the RDService / DeviceInfo
 * XML.
 */
public class regsdk {
    /** Raw 8-bit grayscale frame the scanner sends on its bulk IN endpoint. */
    static final int FRAME_WIDTH = 256, FRAME_HEIGHT = 360, FRAME_SIZE = FRAME_WIDTH * FRAME_HEIGHT;
    /** Live quality a frame must reach before it is taken as a finger. */
    static final int MIN_QUALITY = 40;
    /**
     * Name handed to the file store's readFromFileSystem; both lookups in fm220_Init use it.
     */
    private static final String CERT_ID = "P";

    /**
     * Written and read from different threads through the static getters and setters below, hence
     * volatile.
     */
    private static volatile boolean webcall, captureFlag, isRDCalled, actionFlag;
    private static volatile Handler mUiHandler;
    /**
     * Never null; fm220_Init swaps in a fresh result before its first check, so every early return
     * leaves that new, partly filled result here.
     */
    private static volatile fm220_Init_Result initResult = new fm220_Init_Result();
    /**
     * Created in fm220_Init only after the device opens; register, getDeviceInfo and getDeviceGuid
     * use it, so they depend on an init having reached that step.
     */
    private static AcplFileStore fileStore;
    /** The scanner stays open while it is initialised. */
    static volatile UsbDeviceConnection connection;

    public static boolean isWebcall() { return webcall; }
    public static void setWebcall(boolean value) { webcall = value; }
    public static boolean getCaptureflag() { return captureFlag; }
    public static void setCaptureFlag(boolean value) { captureFlag = value; }
    public static void setIsRDCalled(boolean value) { isRDCalled = value; }
    public static void setActionFlag(boolean value) { actionFlag = value; }
    public static Handler getmUiHandler() { return mUiHandler; }
    static void setmUiHandler(Handler handler) { mUiHandler = handler; }

    public static void sendMessage(Message msg) {
        // The volatile handler is read once so the null check and the send use the same instance;
        // messages are dropped while no handler is set.
        Handler handler = mUiHandler;
        if (handler != null) handler.sendMessage(msg);
    }

    static fm220_Init_Result getInitResult() { return initResult; }

    static boolean isFm220(UsbDevice device) {
        int pid = device.getProductId();
        // Matches on vendor id and product id only; the three product ids are accepted alike.
        return device.getVendorId() == 3018 && (pid == 33312 || pid == 33317 || pid == 33318);
    }

    /**
     * Returns the first match in the manager's device list, or null when there is no USB service
     * or no match.
     */
    static UsbDevice findDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return null;
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (isFm220(device)) return device;
        }
        return null;
    }

    /**
     * Finds and opens the scanner, then reads its certificate, GUID and support date from the file
     * store; when none is stored the scanner is registered with the management server first.
     */
    static synchronized fm220_Init_Result fm220_Init(Context context) {
        fm220_Init_Result result = new fm220_Init_Result();
        initResult = result;
        // Any earlier connection is closed before the search, so a failed init leaves no device
        // open.
        if (connection != null) connection.close();
        connection = null;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = findDevice(context);
        if (device == null) {
            result.setErrcd(-1);
            result.setError("Device not connected");
            return result;
        }
        // Permission is checked before opening, so a missing grant is reported as -2 and not as
        // the -3 open failure.
        if (!manager.hasPermission(device)) {
            result.setErrcd(-2);
            result.setError("No permission for the USB device");
            return result;
        }
        connection = manager.openDevice(device);
        if (connection == null) {
            result.setErrcd(-3);
            result.setError("Device could not be opened");
            return result;
        }
        result.setSerialNo(device.getSerialNumber());
        result.setDeviceName(device.getDeviceName());
        result.setDeviceType(device.getProductId());
        result.setInit(true);
        // The store is rebuilt on every init and keyed to this device's serial before any read.
        fileStore = new AcplFileStore(PreferenceManager.getDefaultSharedPreferences(context),
                context.getFilesDir().getAbsolutePath());
        fileStore.setDeviceSerialNo(result.getSerialNo());
        // Short-circuit order: a stored certificate ends the check; otherwise register must
        // succeed and the new entry must then read back, so a server answer that was not stored
        // still counts as unregistered.
        result.setDeviceRegister(fileStore.readFromFileSystem(CERT_ID)
                || (register(context, result.getSerialNo()) && fileStore.readFromFileSystem(CERT_ID)));
        // Read after any registration, so a freshly stored supportUpto is picked up.
        result.setSupportedUpto(fileStore.getSupportUpto());
        // On -4, init stays true and the connection stays open, but isReady is false because
        // isDeviceRegister is false.
        if (!result.isDeviceRegister()) {
            result.setErrcd(-4);
            result.setError("Device not registered");
        }
        return result;
    }

    /** Asks the management server (address in the setting MGMT_URL) for the serial's certificate and stores it. */
    static synchronized boolean register(Context context, String serial) {
        // Any failure, from the URL through the network and XML parsing to storing, is caught and
        // becomes false.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The MGMT_URL setting overrides the built-in string resource.
            String url = prefs.getString("MGMT_URL", context.getString(R.string.mgmt_url));
            HttpURLConnection http = (HttpURLConnection) new URL(url + "/register").openConnection();
            // Allows 5 s to connect and 20 s per read, and the class lock stays held all that
            // time.
            http.setConnectTimeout(5000);
            http.setReadTimeout(20000);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            // Only the serial and the stored GCM_ID go through xmlEscape; the webAPIprocessor
            // constants are inserted as they are, and a missing GCM_ID gives an empty fcmId.
            String body = "<RegDevice srno=\"" + xmlEscape(serial) + "\" dpId=\"" + webAPIprocessor.Device_provideID
                    + "\" rdsId=\"" + webAPIprocessor.rdsid + "\" mi=\"" + webAPIprocessor.MI
                    + "\" fcmId=\"" + xmlEscape(prefs.getString("GCM_ID", "")) + "\"/>";
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 means failure, and the body is not read.
            if (http.getResponseCode() != 200) return false;
            Element reg;
            try (InputStream in = http.getInputStream()) {
                reg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            // Only status "0" counts; a missing attribute reads as an empty string and fails too.
            if (!"0".equals(reg.getAttribute("status"))) return false;
            // The guid text is stored as its ASCII bytes, and getDeviceInfo turns it back with the
            // same charset.
            fileStore.createFileStore(reg.getAttribute("cert"), reg.getAttribute("guid").getBytes(StandardCharsets.US_ASCII),
                    reg.getAttribute("certId"), reg.getAttribute("supportUpto"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Registers the attached scanner again (a management command) and keeps the fresh answer. */
    static synchronized boolean reRegister(Context context) {
        // Short-circuit: without a completed init no request is sent.
        boolean ok = initResult.getInit() && register(context, initResult.getSerialNo());
        // Init runs even when registration failed, reopening the device and reloading the stored
        // certificate; its own outcome is not part of the returned value.
        fm220_Init(context);
        return ok;
    }

    static boolean isReady() {
        return initResult.getInit() && initResult.isDeviceRegister();
    }

    static String getRDServiceInfo() {
        // status follows isReady; the two interface paths are fixed.
        return "<RDService status=\"" + (isReady() ? "READY" : "NOTREADY")
                + "\" info=\"FM220 RD service\">"
                + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/>"
                + "<Interface id=\"DEVICEINFO\" path=\"in.gov.uidai.rdservice.fp.INFO\"/></RDService>";
    }

    static String getDeviceInfo() {
        boolean ready = isReady();
        // dc and mc stay empty when the scanner is not ready, so fileStore is read only after init
        // and registration have succeeded.
        return "<DeviceInfo dpId=\"" + webAPIprocessor.Device_provideID + "\" rdsId=\"" + webAPIprocessor.rdsid
                + "\" rdsVer=\"" + webAPIprocessor.rdsver + "\" dc=\"" + (ready ? new String(fileStore.getDeviceGuid(), StandardCharsets.US_ASCII) : "")
                + "\" mi=\"" + webAPIprocessor.MI + "\" mc=\"" + (ready ? fileStore.getX509_certi() : "") + "\">"
                + "<additional_info><Param name=\"srno\" value=\"" + xmlEscape(initResult.getSerialNo()) + "\"/>"
                + "<Param name=\"ts\" value=\"" + initResult.getSupportedUpto() + "\"/></additional_info></DeviceInfo>";
    }

    static Bundle getInfoBundle() {
        // Bundles both XML answers under the fixed keys RD_SERVICE_INFO and DEVICE_INFO.
        Bundle bundle = new Bundle();
        bundle.putString("RD_SERVICE_INFO", getRDServiceInfo());
        bundle.putString("DEVICE_INFO", getDeviceInfo());
        return bundle;
    }

    static byte[] getDeviceGuid() {
        return fileStore.getDeviceGuid();
    }

    /**
     * Captures one finger per position: frames are read from the scanner until one reaches
     * MIN_QUALITY, within timeoutMs for all fingers.
     */
    static synchronized fm220_Capture_Result capture(Context context, String[] positions, int timeoutMs) {
        fm220_Capture_Result result = new fm220_Capture_Result();
        // Makes one more init attempt when not ready; a scanner that is still not ready is then
        // refused.
        if (!isReady()) fm220_Init(context);
        UsbDevice device = findDevice(context);
        if (device == null || !isReady()) {
            // 720 when no scanner is attached, 730 when one is attached but not ready (not opened
            // or not registered).
            result.setError(device == null ? "720" : "730");
            result.setErrorInfo(device == null ? "Device not ready" : "Device not registered");
            return result;
        }
        // capture and fm220_Init share the class lock, so this connection cannot be swapped while
        // the capture runs.
        UsbDeviceConnection connection = regsdk.connection;
        UsbInterface usbInterface = device.getInterface(0);
        // force true lets the claim detach a kernel driver that holds the interface.
        connection.claimInterface(usbInterface, true);
        UsbRequest request = new UsbRequest();
        List<BiocaptureClS> fingers = new ArrayList<>();
        // One deadline covers all positions: with timeoutMs 10000 and a first finger taking 6000
        // ms, the reads for the second finger get at most about 4000 ms.
        long deadline = System.currentTimeMillis() + timeoutMs;
        // A read that no frame answers in time is interrupted.
        Thread worker = Thread.currentThread();
        // The watchdog sleeps the whole timeoutMs once, not once per finger, and is stopped in
        // finally.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(timeoutMs);
                worker.interrupt();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            // Uses the first bulk IN endpoint of interface 0.
            request.initialize(connection, findInEndpoint(usbInterface));
            watchdog.start();
            for (String position : positions) {
                BiocaptureClS finger = null;
                while (finger == null) {
                    // The remaining time is worked out again for each read; at or below zero,
                    // readFrame returns null without queuing.
                    byte[] frame = readFrame(connection, request, deadline - System.currentTimeMillis());
                    if (frame == null) {
                        result.setError("700");
                        result.setErrorInfo("Capture timed out");
                        return result;
                    }
                    // GetLiveImgQuality takes no frame, so it relies on the ImageProc call just
                    // before it; frames that ImageProc rejects are skipped.
                    if (NativeHelper.ImageProc(frame) != 0) continue;
                    int quality = NativeHelper.GetLiveImgQuality();
                    // Quality 39 is skipped and 40 is accepted; skipped frames mean reading goes
                    // on until the deadline.
                    if (quality < MIN_QUALITY) continue;
                    // The raw frame itself becomes the template, with the quality as its Nfiq
                    // value.
                    finger = new BiocaptureClS();
                    finger.setFing_Temp(frame);
                    finger.setFing_Nfiq(quality);
                    finger.setFing_Pos(position);
                    // The native BS generator is a stand-in: bs binds the finger data to the device GUID.
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    bs.write(frame, 0, frame.length);
                    bs.write(getDeviceGuid(), 0, getDeviceGuid().length);
                    // The hashed input is the frame bytes followed by the GUID bytes, so the same
                    // frame on another device gives a different value.
                    finger.setBS(Utils.hash(bs.toByteArray()));
                }
                // fingers keeps the order of positions.
                fingers.add(finger);
            }
            // Results are set only after every position has succeeded; a timeout returns with no
            // templates.
            result.setMulti_Template(fingers);
            result.setResult(true);
        } finally {
            // The watchdog is stopped and joined, so it cannot interrupt this thread after capture
            // returns.
            watchdog.interrupt();
            try {
                watchdog.join();
            } catch (InterruptedException ignored) {
            }
            // Clears any interrupt the watchdog already delivered, so the caller's later blocking
            // calls are not cut short.
            Thread.interrupted();
            // The request is closed and the interface released on every exit, including the early
            // timeout return.
            request.close();
            connection.releaseInterface(usbInterface);
        }
        return result;
    }

    private static UsbEndpoint findInEndpoint(UsbInterface usbInterface) {
        // Scans the endpoints in declared order and returns the first bulk IN one, or null.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                return endpoint;
        }
        return null;
    }

    /** One frame from the IN endpoint, or null when none arrives in time. */
    private static byte[] readFrame(UsbDeviceConnection connection, UsbRequest request, long timeoutMs) {
        // A fresh buffer of FRAME_SIZE (256 × 360 = 92160 bytes) for each read; the returned array
        // always has that length.
        ByteBuffer buffer = ByteBuffer.allocate(FRAME_SIZE);
        try {
            // Null when no time is left, when queue fails or when requestWait returns another
            // request; with a non-positive timeout, queue is never called.
            return timeoutMs > 0 && request.queue(buffer) && connection.requestWait(timeoutMs) == request ? buffer.array() : null;
        } catch (TimeoutException e) {
            return null;
        }
    }

    /**
     * Reads to the end of the stream in 4096-byte chunks; read returns -1 at the end, which stops
     * the loop.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String xmlEscape(String text) {
        // & is replaced first so that the & inside &quot; and &lt; is not escaped again: a"b<c
        // becomes a&quot;b&lt;c, and null becomes an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
