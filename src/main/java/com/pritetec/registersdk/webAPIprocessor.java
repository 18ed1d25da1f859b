/*
 * Runs a local HTTP server that answers browser requests for a fingerprint capture service through
 * three custom HTTP methods (RDSERVICE, DEVICEINFO and CAPTURE) plus OPTIONS preflight, and
 * returns XML bodies with CORS headers. Service and device queries go to
 * Fm220_Device_Service.mMyServiceHandler as a message. The handler thread then waits on the static
 * processRes flag and reads the static responseBundle. Capture requests first have their PID
 * options XML parsed into instance fields by Check_getPIDopsXML and range-checked by
 * validateCapture. They then launch MainActivity, directly or through a notification, and wait for
 * a PID_DATA result. The regsdk flags (webcall, capture flag, RD called) are how this class works
 * in step with the rest of the SDK.
 */
package com.pritetec.registersdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.pritetec.authsupport.Demo;
import com.pritetec.authsupport.Gender;
import com.pritetec.authsupport.MatchingStrategy;
import com.pritetec.authsupport.Pa;
import com.pritetec.authsupport.Pfa;
import com.pritetec.authsupport.Pi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each serve call blocks its request thread in sleep-poll loops, so every response is produced
 * only after the shared flags and bundle settle or a fixed number of 50 ms polls runs out.
 */
public class webAPIprocessor extends NanoHTTPD {

    /**
     * Reset to false by serve before each request is handed off, then polled until it turns true
     * or the poll count runs out; volatile so a write from another thread is seen by the polling
     * thread.
     */
    static volatile boolean processRes;
    /**
     * Read by serve after the wait on processRes, under the keys RD_SERVICE_INFO, DEVICE_INFO or
     * PID_DATA; capture sets it to null first so a stale bundle from an earlier request is not
     * mistaken for a new result.
     */
    static volatile Bundle responseBundle;

    /**
     * Sent as Access-Control-Allow-Headers both on preflight replies and, through addCORSHeaders,
     * on every XML reply.
     */
    private static final String DEFAULT_ALLOWED_HEADERS = "origin,accept,content-type,cache-control";
    /**
     * Used for Access-Control-Allow-Methods only when a preflight carries no
     * access-control-request-method header; otherwise the requested method is echoed back.
     */
    private static final String ALLOWED_METHODS = " OPTIONS, RDSERVICE, CAPTURE, DEVICEINFO ";
    /**
     * This and the next three constants fill the dpId, mi, rdsId and rdsVer attributes of the
     * DeviceInfo XML returned while the capture flag is set, when the device service is not asked.
     */
    static final String Device_provideID="STARTEK.ACPL";
    static final String MI="FM220U";
    static final String rdsid="ACPL.AND.001";
    static final String rdsver="2.0.5";

    /**
     * Used for preferences, the notification manager and starting activities; capture launches go
     * through its application context so that FLAG_ACTIVITY_NEW_TASK can start them from outside
     * an activity.
     */
    private final Context mContext;
    //----------Used for Capture-------
    int F_count;
    int F_type;
    int F_format;
    /**
     * Iris settings are parsed only so validation can reject any iType above 0 and any iCount
     * above 2.
     */
    private int I_type;
    private int I_count;
    private int P_count;
    String Certi_req;
    private String Pid_ver;
    /**
     * Milliseconds; set to 5000 when the timeout attribute is missing or empty, and accepted only
     * in 1000..120000.
     */
    int Time_out=0;
    /**
     * Comma-split values of the posh attribute, or null when it is absent or empty, in which case
     * the finger-position check is skipped.
     */
    String[] PosiVal_items;
    /**
     * Result of parseDemoString for the last request that carried a Demo block; it keeps its old
     * value when a later request has none.
     */
    Demo demo;
    String demoXml="";
    /**
     * Cleared at the start of each Check_getPIDopsXML call and set only when the Demo fragment
     * fails to parse, so validateCapture reports error 200 for that request alone.
     */
    private boolean DemoError=false;
    //--------end-----

    webAPIprocessor(int port, Context ctx){
        // Only binds the port number; NanoHTTPD starts listening when start is called on the
        // instance.
        super(port);
        mContext=ctx;
    }

    /**
     * Picks the branch by HTTP method and lower-cased URI: OPTIONS matches any path, RDSERVICE
     * needs "/", DEVICEINFO "/rd/info" and CAPTURE "/rd/capture"; any other pairing gets a 400
     * with an empty body.
     */
    @Override public Response serve(IHTTPSession session){
        Response r;
        String outputData="";
        Map<String, String> headers = session.getHeaders();
        String uri = session.getUri().toLowerCase();
        InputStream receivedData = null;
        try {
            // Holds a new request while another web call is in progress, and lets it through when
            // that call clears the webcall flag or when the capture flag is set; there is no time
            // limit on this wait.
            while (regsdk.isWebcall() && !regsdk.getCaptureflag()) {
                Thread.sleep(10);
            }
            // Preflight reply: empty 200 body with a wildcard origin, no caching and a max age of
            // -1, so the browser repeats the preflight for every request.
            if (session.getMethod().name().equals("OPTIONS")) {
                r= Response.newFixedLengthResponse(Status.OK, "text/plain", null, 0);
                r.addHeader("Access-Control-Allow-Origin", "*");
                r.addHeader("CACHE-CONTROL", "no-cache, max-age=0, no-store, must-revalidate");
                r.addHeader("Access-Control-Max-Age", "-1");
                r.addHeader("Access-Control-Allow-Headers", DEFAULT_ALLOWED_HEADERS);
                // Example: a preflight asking for CAPTURE gets "CAPTURE" back; one with no such
                // header gets the fixed list of four methods.
                if(headers.get("access-control-request-method")==null) {
                    r.addHeader("Access-Control-Allow-Methods", ALLOWED_METHODS);
                }
                else{
                    r.addHeader("Access-Control-Allow-Methods", headers.get("access-control-request-method"));
                }
                r.addHeader("Content-Length", "0");
                return r;
            } else if (uri.equals("/") && session.getMethod().name().equals("RDSERVICE")) {
                r = Response.newFixedLengthResponse(Status.OK, "text/plain", null, 0);
                // The request's Origin header is echoed when present, else "*" is used.
                r=addCORSHeaders(headers, r, headers.get("origin"));
                r.setMimeType("text/xml");
                String rdsXMLret="";
                // While the capture flag is set the device is not queried; a fixed status="USED"
                // description listing both interface paths is returned at once.
                if(regsdk.getCaptureflag()) {
                    rdsXMLret = "<RDService status=\"USED\" info = \"RD service for startek FM220 provided by Example Vendor \">" +
                            "<Interface id =\"CAPTURE\" path=\"/rd/capture\"></Interface>" +
                            "<Interface id =\"DEVICEINFO\" path=\"/rd/info\"></Interface>" +
                            "</RDService>";
                }
                else {
                    try {
                        // Setting webcall here makes other incoming requests wait at the loop at
                        // the top of serve until the finally block clears it, even if the wait or
                        // parse throws.
                        regsdk.setWebcall(true);
                        processRes = false;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "";
                        // Message code 1 with an empty payload is the same request used by the
                        // DEVICEINFO branch; the reply is expected in responseBundle once
                        // processRes turns true.
                        Fm220_Device_Service.mMyServiceHandler.sendMessage(msg);
                        int i = 0;
                        // Polls at most 150 times at 50 ms, so the service has about 7.5 seconds
                        // to answer before responseBundle is read anyway.
                        while (!processRes && i < 150) {
                            Thread.sleep(50);
                            i++;
                        }
                        // String.valueOf turns a missing key into the text "null" instead of a
                        // null reference.
                        rdsXMLret = String.valueOf(responseBundle.getString("RD_SERVICE_INFO"));
                        // The service reports its interfaces as intent action names; these two
                        // replacements rewrite them into the HTTP paths this server handles, so
                        // browser clients can call them.
                        rdsXMLret = rdsXMLret.replace("in.gov.uidai.rdservice.fp.INFO", "/rd/info");
                        rdsXMLret = rdsXMLret.replace("in.gov.uidai.rdservice.fp.CAPTURE", "/rd/capture");
                    } finally {
                        regsdk.setWebcall(false);
                    }
                }
                outputData=rdsXMLret;
                byte[] body = outputData.getBytes(StandardCharsets.UTF_8);
                r.setData(new ByteArrayInputStream(body), body.length);
                r.addHeader("Connection","close");
                return r;
            }else if (uri.equals("/rd/info") && session.getMethod().name().equals("DEVICEINFO")) {
                r = Response.newFixedLengthResponse(Status.OK, "text/plain", null, 0);
                r=addCORSHeaders(headers, r, headers.get("origin"));
                r.setMimeType("text/xml");
                String rdsXMLret = "";
                // When busy, DeviceInfo is built from the class constants with empty dc and mc
                // attributes rather than asking the device service.
                if(regsdk.getCaptureflag()) {
                    rdsXMLret ="<DeviceInfo dpId=\""+Device_provideID+"\" rdsId=\""+rdsid+"\" rdsVer=\""+rdsver+"\" dc=\"\" mi=\""+MI+"\" mc=\"\" />";
                }
                else {
                    try {
                        regsdk.setWebcall(true);
                        processRes = false;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "";
                        Fm220_Device_Service.mMyServiceHandler.sendMessage(msg);
                        int i = 0;
                        // Allows up to 200 polls at 50 ms, about 10 seconds, a little longer than
                        // the RDSERVICE branch allows.
                        while (!processRes && i < 200) {
                            Thread.sleep(50);
                            i++;
                        }
                        rdsXMLret = String.valueOf(responseBundle.getString("DEVICE_INFO"));

                    } finally {
                        regsdk.setWebcall(false);
                    }
                }
                outputData=rdsXMLret;
                byte[] body = outputData.getBytes(StandardCharsets.UTF_8);
                r.setData(new ByteArrayInputStream(body), body.length);
                r.addHeader("Connection","close");
                return r;
            } else if (uri.equals("/rd/capture") && session.getMethod().name().equals("CAPTURE")) {
                // The body is set later; the response object is created first so the CORS headers
                // and XML body can be added on every path through this branch.
                r = Response.newFixedLengthResponse(Status.OK, "text/plain", null, 0);// No More Data Follows
                // A capture already running returns error 710 without reading the request body.
                if(regsdk.getCaptureflag()) {
                    outputData="<PidData><Resp errCode=\"710\" errInfo=\"Being used by another application\" fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" nmPoints=\"\" qScore=\"\"/></PidData>";
                }
                else {
                    try {
                        // The body is read by watching available() rather than waiting for end of
                        // stream.
                        receivedData=session.getInputStream();
                        InputStreamReader read = new InputStreamReader(receivedData, StandardCharsets.UTF_8);
                        StringWriter writer = new StringWriter();
                        char outputChars[] = null;
                        int c;
                        int prev;
                        String request="";
                        int unchangedCount=0;
                        // wait until the available body size stays unchanged for a while, then read it
                        while (true) {
                            // The loop ends only after the available byte count stays the same for
                            // 11 checks in a row, then one more 50 ms sleep; with a body already
                            // fully arrived that is about 12 × 50 = 600 ms before reading.
                            prev=receivedData.available();
                            Thread.sleep(50);
                            if(unchangedCount > 10){
                                if(prev > 0) {
                                    outputChars = new char[prev];
                                    // Asks for as many chars as there were bytes available, which
                                    // covers the whole body when it is ASCII; len is the number
                                    // actually decoded.
                                    int len = read.read(outputChars, 0, prev);
                                    writer.write(outputChars, 0, len);
                                    request = writer.toString();
                                }
                                break;
                            }
                            unchangedCount=unchangedCount+1;
                            c=receivedData.available();
                            if(prev != c){
                                unchangedCount=0;
                            }
                        }
                        // validateCapture returns exactly "OK", or a string starting with
                        // "ERROR:-" followed by a three-digit code and a message.
                        String validation = validateCapture(request);
                        if (validation.equals("OK")) {
                            // When the SDK has a UI handler, it is told with message code 30 that
                            // an RD call is starting, and the 300 ms pause gives it time to act
                            // before the capture screen is launched.
                            if (regsdk.getmUiHandler()!=null) {
                                regsdk.setIsRDCalled(true);
                                Message msg = new Message();
                                msg.what = 30;
                                msg.obj = "";
                                regsdk.sendMessage(msg);
                                Thread.sleep(300);
                            }
                            // Set before launching so that other requests wait at the top of serve
                            // until this capture finishes.
                            regsdk.setWebcall(true);
                            // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh
                            // task; the raw PID options XML travels in the PID_OPTIONS extra under
                            // the WEBAPI action.
                            Intent captureIntent = new Intent(mContext.getApplicationContext(), MainActivity.class);
                            captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            captureIntent.setAction("WEBAPI");
                            captureIntent.putExtra("PID_OPTIONS", request);
                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // retry stays true only when a capture notification is posted, and it
                            // decides how long to wait for the user below.
                            boolean isgetNotification=areNotificationsEnabled();
                            boolean retry=true;
                            // Above Android 9 (API 29 and later) the activity is not started
                            // directly; the user must tap a notification, which also carries a
                            // full-screen intent.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                if(isgetNotification) {
                                    // The channel is created once and reused afterwards; a channel
                                    // the user has set to no importance makes
                                    // areNotificationsEnabled return false instead.
                                    if (notificationManager.getNotificationChannel("FingerCapture") == null) {
                                        NotificationChannel channel = new NotificationChannel("FingerCapture", "Click to Capture Finger", NotificationManager.IMPORTANCE_HIGH);
                                        channel.setBypassDnd(true);
                                        channel.setShowBadge(false);
                                        notificationManager.createNotificationChannel(channel);
                                    }
                                    // Fixed id 101 means a later capture replaces any earlier
                                    // notification still shown.
                                    notificationManager.notify(101, buildNormal(mContext,captureIntent).build());
                                }
                                else{
                                    // With notifications blocked, the app's notification settings
                                    // screen is opened and the wait below is cut short.
                                    Intent i = new Intent();
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    i.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                                    mContext.startActivity(i);
                                    retry=false;
                                }
                            }
                            else{
                                // On API 28 and earlier the capture activity is started straight
                                // from this background request thread.
                                mContext.getApplicationContext().startActivity(captureIntent);
                                retry=false;
                            }
                            // Cleared before waiting so only a result from this launch ends the
                            // wait.
                            processRes = false;
                            responseBundle = null;
                            int i=0;
                            // Example: with retry true the loop may run 500 × 50 ms = 25 s for the
                            // user to respond; starting i at 450 leaves 50 polls, about 2.5 s. The
                            // loop also stops as soon as the capture flag is set.
                            if(!retry) { i=450; }
                            while (!processRes && i < 500&& !regsdk.getCaptureflag()) {
                                    Thread.sleep(50);
                                    i++;
                            }
                            // Once capture starts, this waits without limit for the capture flag
                            // to clear.
                            while(regsdk.getCaptureflag()){
                                    Thread.sleep(50);
                            }
                            i = 0;
                            // After capture ends, up to 300 more polls (about 15 s) allow the
                            // result to arrive.
                            while (!processRes && i < 300) {
                                Thread.sleep(50);
                                i++;
                            }
                            // Timeout error 700 is the default and is replaced only when the
                            // bundle holds PID_DATA.
                            outputData="<PidData><Resp errCode=\"700\" errInfo=\"User Confirmation timeout!\" fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" nmPoints=\"\" qScore=\"\"/></PidData>";
                            if(responseBundle !=null){
                                if(responseBundle.getString("PID_DATA") !=null) {
                                    outputData = String.valueOf(responseBundle.getString("PID_DATA"));
                                }
                            }else{
                                // A null bundle with retry false (settings screen opened, or
                                // activity started directly on older Android) gets the
                                // allow-notifications message instead of the plain timeout.
                                if(!retry) {
                                    outputData = "<PidData><Resp errCode=\"700\" errInfo=\"Goto Settings -> Pl Allow Notification or Display Pop-up windows while running in background\" fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" nmPoints=\"\" qScore=\"\"/></PidData>";
                                }
                            }
                            // Flags are cleared before the 250 ms pause, so a waiting request may
                            // proceed while this one is still finishing its response.
                            regsdk.setWebcall(false);
                            regsdk.setIsRDCalled(false);
                            Thread.sleep(250);
                        }
                        else{
                            // Example: "ERROR:-110 'Invalid value of fType' " yields errCode "110"
                            // and errInfo " 'Invalid value of fType' ", quotes and surrounding
                            // spaces kept.
                            if(validation.startsWith("ERROR:-")){
                                String errorCode=validation.substring(7,10);
                                String errorInfo=validation.substring(10);
                                outputData="<PidData><Resp errCode=\""+errorCode+"\" errInfo=\""+errorInfo+"\" fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" nmPoints=\"\" qScore=\"\"/></PidData>";
                            }else{
                                outputData=validation;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while reading, validating or launching clears both flags so
                        // later requests are not held at the wait loop, and returns error 999
                        // carrying the exception message.
                        regsdk.setIsRDCalled(false);
                        regsdk.setWebcall(false);
                        outputData="<PidData><Resp errCode=\"999\" errInfo=\""+e.getMessage()+"\" fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" nmPoints=\"\" qScore=\"\"/></PidData>";
                    }
                }
                // CORS headers are added on every capture outcome, including the busy and error
                // replies.
                r = addCORSHeaders(headers, r, headers.get("origin"));
                r.setMimeType("text/xml");
                byte[] body = outputData.getBytes(StandardCharsets.UTF_8);
                r.setData(new ByteArrayInputStream(body), body.length);
                r.addHeader("Connection", "close");
                return r;
            }
            // Reached when the method and path do not form one of the supported pairs.
            return Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", null, 0);
        }catch( Exception e){
            e.printStackTrace();
            // Errors outside the capture branch (such as an interrupted sleep or a missing
            // responseBundle) become a plain-text 500 whose body starts with "error:-".
            return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "error:-"+e.getMessage());
        }
    }
    /**
     * On Android 8 and later this is false when app notifications are off or when the
     * FingerCapture channel exists with importance NONE; an absent channel still counts as
     * enabled.
     */
    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager)  mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (!mNotificationManager.areNotificationsEnabled()) {
                return false;
            }

            List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();

            for (NotificationChannel channel : channels) {
                if (channel.getId().equals("FingerCapture") && channel.getImportance() ==NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }

            return true;
        }
        else {
            // Below Android 8 there are no channels, so only the app-wide setting from
            // NotificationManagerCompat is checked.
            return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        }
    }
    /**
     * Uses the same notification_small layout for the collapsed, expanded and heads-up views, and
     * the same PendingIntent both for a tap and for the full-screen intent.
     */
    private NotificationCompat.Builder buildNormal(Context mContext,  Intent captureIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "FingerCapture");
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),  R.layout.notification_small);
        // The decorated style keeps the system header around the custom view and exists only from
        // Android 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        // setTimeoutAfter(40000) removes the notification after 40 seconds if untouched, and
        // auto-cancel removes it once tapped.
        builder.setAutoCancel(true)
                .setTimeoutAfter(40000)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.mini_logo_default)
                .setContentTitle("Capture")
                .setContentText("TOUCH ME to Start Capture Finger")
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentView)
                .setCustomHeadsUpContentView(contentView)
                .setAutoCancel(true)
                .setContentIntent(buildPendingIntent(mContext,captureIntent))
                .setFullScreenIntent(buildPendingIntent(mContext,captureIntent), true);
        return builder;
    }
    /**
     * Always uses request code 0, so each capture reuses one PendingIntent slot, and
     * FLAG_UPDATE_CURRENT replaces its extras with the newest PID options.
     */
    private PendingIntent buildPendingIntent(Context mContext,Intent captureIntent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from Android 6; newer Android versions require a PendingIntent to
        // declare its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(mContext, 0, captureIntent, flags);
    }
    /**
     * Checks run in a fixed order and the first failure wins: device trust level, XML parse,
     * finger positions, Demo parse, then fType, fCount, pCount, format, pidVer, timeout, iType,
     * iCount, and finally env.
     */
    String validateCapture(String pidOPts){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A stored "Safenet_Level" of exactly 0 blocks capture; a missing value reads as -1 and
        // passes.
        if (sharedPreferences.getInt("Safenet_Level", -1)==0) {
            return "ERROR:-999 'Mobile / Tablet is not trusted!'";
        }
        if(pidOPts!=null){
            if(pidOPts.trim().length()!=0) {
                // Check_getPIDopsXML fills the instance fields read below, so it must run before
                // any of the range checks.
                if (Check_getPIDopsXML(pidOPts)) {
                    if (PosiVal_items != null)
                    {
                        // Each comma-separated entry must match one of the eleven names exactly;
                        // "LEFT_INDEX, RIGHT_INDEX" fails on " RIGHT_INDEX" because the space is
                        // kept.
                        for (String Pos_dat : PosiVal_items) {
                            if (!Pos_dat.equals("UNKNOWN") && !Pos_dat.equals("LEFT_THUMB") && !Pos_dat.equals("LEFT_INDEX") && !Pos_dat.equals("LEFT_MIDDLE") &&
                                    !Pos_dat.equals("LEFT_RING") && !Pos_dat.equals("LEFT_LITTLE") && !Pos_dat.equals("RIGHT_THUMB") && !Pos_dat.equals("RIGHT_INDEX") &&
                                    !Pos_dat.equals("RIGHT_MIDDLE") && !Pos_dat.equals("RIGHT_RING") && !Pos_dat.equals("RIGHT_LITTLE"))
                            {
                                return "ERROR:-170 'Invalid value of posh'";
                            }
                        }
                    }
                    // Example ranges: fType 0..2, fCount 1..10, pCount 0..1 and format 0..1;
                    // fType="3" returns error 110.
                    if (DemoError) {
                        return "ERROR:-200 'Invalid Demo structure' ";
                    } else if (F_type < 0|| F_type > 2) {
                        return "ERROR:-110 'Invalid value of fType' ";
                    } else if (F_count < 1|| F_count > 10) {
                        return "ERROR:-120 'Invalid value of fCount' ";
                    } else if (P_count < 0 || P_count > 1) {
                        return "ERROR:-180 'Invalid value of pcount' ";
                    } else if (F_format< 0|| F_format > 1) {
                        return "ERROR:-190 'Invalid value for format' ";
                    } else if (!Pid_ver.equals("2.0")) {
                        return "ERROR:-150 'Invalid value of pidVer' ";
                    } else if (Time_out < 1 * 1000 || Time_out > 120 * 1000) {
                        return "ERROR:-160 'Invalid value of timeout' ";
                    }  else if (I_type > 0) {
                        return "ERROR:-760 'RD Service does not support Iris' ";
                    } else if (I_count > 2) {
                        return "ERROR:-140 'Invalid value of iCount' ";
                    } else if (Certi_req.equals("S") || Certi_req.equals("PP") || Certi_req.equals("P")) {
                        return "OK";
                    } else return "ERROR:-210 'Invalid value of env' ";
                } else return "ERROR:-100 'Invalid PidOption input. XML should strictly adhere to spec.'";
            }
        }
        // Also reached for a null or blank body.
        return "ERROR:-100 'Invalid PidOption input. XML should strictly adhere to spec.'";
    }
    /**
     * Returns true only when an Opts element parses with fCount not 0, a format attribute present
     * and a non-empty pidVer; every failure, including a non-numeric number attribute or a
     * document with no Opts element, ends as false.
     */
    private boolean Check_getPIDopsXML(String pidData){
        try{
            // Reset first so a Demo error from an earlier request does not carry over.
            DemoError=false;
            DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities are resolved
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder;
            Document doc;
            try {
                builder = documentBuilderFactory.newDocumentBuilder();
                doc = builder.parse(new InputSource(new StringReader(pidData)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (doc == null) {
                return false;
            }
            // Only the first Opts element anywhere in the document is read.
            NodeList nodeList = doc.getElementsByTagName("Opts");
            Element element = (Element) nodeList.item(0);
            // For each numeric attribute, missing or empty gives 0; parseInt throws on text such
            // as "two", which the outer catch turns into false, leaving the fields set so far with
            // their new values.
            if(element.hasAttribute("fCount")){
                if(element.getAttribute("fCount")!=null){
                    if(!element.getAttribute("fCount").equals("")) {
                        F_count=Integer.parseInt(element.getAttribute("fCount"));
                    }
                    else{
                        F_count=0;
                    }
                }
                else{
                    F_count=0;
                }
            }
            else{
                F_count=0;
            }
            if(element.hasAttribute("fType")) {
                if (element.getAttribute("fType") != null) {
                    if(!element.getAttribute("fType").equals(""))
                    {
                        F_type=Integer.parseInt(element.getAttribute("fType"));
                    }
                    else{
                        F_type=0;
                    }
                } else {
                    F_type=0;
                }
            } else {
                F_type=0;
            }
            if(element.hasAttribute("iType")) {
                if (element.getAttribute("iType") != null) {
                    if(!element.getAttribute("iType").equals(""))
                    {
                        I_type=Integer.parseInt(element.getAttribute("iType"));
                    }
                    else{
                        I_type=0;
                    }
                } else {
                    I_type=0;
                }
            } else {
                I_type=0;
            }
            if(element.hasAttribute("iCount")) {
                if (element.getAttribute("iCount") != null) {
                    if(!element.getAttribute("iCount").equals(""))
                    {
                        I_count=Integer.parseInt(element.getAttribute("iCount"));
                    }
                    else{
                        I_count=0;
                    }
                } else {
                    I_count=0;
                }
            } else {
                I_count=0;
            }
            if(element.hasAttribute("pCount")) {
                if (element.getAttribute("pCount") != null) {
                    if(!element.getAttribute("pCount").equals(""))
                    {
                        P_count=Integer.parseInt(element.getAttribute("pCount"));
                    }
                    else{
                        P_count=0;
                    }
                } else {
                    P_count=0;
                }
            } else {
                P_count=0;
            }
            if(element.hasAttribute("env")) {
                if (element.getAttribute("env") != null) {
                    if(!element.getAttribute("env").equals("")) {
                        Certi_req= element.getAttribute("env");
                    }
                    else{
                        Certi_req= "P";
                    }
                }
                else{
                    Certi_req= "P";
                }
            }
            else{
                Certi_req= "P";
            }
            // A missing format gives -1 rather than 0, so the final check rejects the request,
            // while format="" becomes 0 and passes.
            if(element.hasAttribute("format")) {
                if (element.getAttribute("format") != null) {
                    if(!element.getAttribute("format").equals("")) {
                        F_format=Integer.parseInt(element.getAttribute("format"));
                    }
                    else{
                        F_format=0;
                    }
                }
                else{
                    F_format=0;
                }
            }
            else{
                F_format=-1;
            }
            // pidVer "2" is normalized to "2.0"; any other value is kept as written and must equal
            // "2.0" in validateCapture.
            if(element.hasAttribute("pidVer")) {
                if (element.getAttribute("pidVer") != null) {
                    if(!element.getAttribute("pidVer").equals("")) {
                        Pid_ver= element.getAttribute("pidVer");
                        if(Pid_ver.equals("2"))
                            Pid_ver="2.0";
                    }
                    else{
                        Pid_ver= "";
                    }
                }
                else{
                    Pid_ver= "";
                }
            }
            else{
                Pid_ver= "";
            }
            // A missing or empty timeout becomes 5000 ms.
            if(element.hasAttribute("timeout")) {
                if (element.getAttribute("timeout") != null) {
                    if(!element.getAttribute("timeout").equals("")) {
                        Time_out=Integer.parseInt(element.getAttribute("timeout"));
                    }
                    else{
                        Time_out=5000;
                    }
                }
                else{
                    Time_out=5000;
                }
            }
            else{
                Time_out=5000;
            }
            if(element.hasAttribute("posh")) {
                if (element.getAttribute("posh") != null) {
                    String Pos_dat=element.getAttribute("posh");
                    if(Pos_dat!=null&&!Pos_dat.equals("")) {
                        PosiVal_items= Pos_dat.split(",");
                    }
                    else{
                        PosiVal_items=null;
                    }
                }
                else{
                    PosiVal_items=null;
                }
            }
            else{
                PosiVal_items=null;
            }
            // indexOf must be greater than 0, so a Demo tag at the very start of the text is not
            // picked up; the PID options XML normally begins with its own root tag.
            if(pidData.indexOf("<Demo")>0 && pidData.indexOf("</Demo>")>0) {
                // The fragment runs from the first "<Demo" to the end of the last "</Demo>"; 7 is
                // the length of "</Demo>".
                demoXml=pidData.substring(pidData.indexOf("<Demo"),pidData.lastIndexOf("</Demo>")+7);
                try {
                    demo=parseDemoString(demoXml);
                }catch (Exception e){
                    DemoError=true;
                }
            }
            // fCount, format and pidVer are the attributes checked here; all other missing values
            // have defaults that validateCapture judges.
            if(F_format>=0 && Pid_ver.length()>=1 && F_count !=0)
                return true;
            return false;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Parses the extracted Demo fragment on its own and copies the attributes of its first Pi, Pa
     * and Pfa elements into a Demo object; each absent attribute or element is stored as null.
     */
    private static Demo parseDemoString(String demoParam) throws Exception {
        try {
            Demo demoObj = new Demo();
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities are resolved
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document demodocument = builder.parse(new InputSource(new StringReader(demoParam)));
            if (demodocument != null) {
                // Only the first Demo element is used; if none is found the Demo object is
                // returned with nothing set.
                NodeList demoNodes = demodocument.getElementsByTagName("Demo");
                if (demoNodes != null) {
                    Element Demoelement = (Element) demoNodes.item(0);
                    if (Demoelement != null) {
                        if (Demoelement.hasAttribute("lang")) {
                            demoObj.setLang(Demoelement.getAttribute("lang"));
                        } else {
                            demoObj.setLang(null);
                        }
                        // getElementsByTagName searches all descendants, so a Pi nested deeper
                        // inside Demo is still found; only the first match is used.
                        NodeList PiNodes = Demoelement.getElementsByTagName("Pi");
                        if (PiNodes != null) {
                            if (PiNodes.getLength() > 0) {
                                Element Pielement = (Element) PiNodes.item(0);
                                if (Pielement != null) {
                                    Pi pi = new Pi();
                                    {
                                        if (Pielement.hasAttribute("ms")) {
                                            // ms is converted with MatchingStrategy.fromValue, and
                                            // gender further on with Gender.fromValue; any
                                            // exception they throw leaves this method through the
                                            // catch at the end.
                                            pi.setMs(MatchingStrategy.fromValue(Pielement.getAttribute("ms")));
                                        } else {
                                            pi.setMs(null);
                                        }
                                        if (Pielement.hasAttribute("mv")) {
                                            pi.setMv(Pielement.getAttribute("mv"));
                                        } else {
                                            pi.setMv(null);
                                        }
                                        if (Pielement.hasAttribute("name")) {
                                            pi.setName(Pielement.getAttribute("name"));
                                        } else {
                                            pi.setName(null);
                                        }
                                        if (Pielement.hasAttribute("lname")) {
                                            pi.setLname(Pielement.getAttribute("lname"));
                                        } else {
                                            pi.setLname(null);
                                        }
                                        if (Pielement.hasAttribute("lmv")) {
                                            pi.setLmv(Pielement.getAttribute("lmv"));
                                        } else {
                                            pi.setLmv(null);
                                        }
                                        if (Pielement.hasAttribute("gender")) {
                                            pi.setGender(Gender.fromValue(Pielement.getAttribute("gender")));
                                        } else {
                                            pi.setGender(null);
                                        }
                                        if (Pielement.hasAttribute("dob")) {
                                            pi.setDob(Pielement.getAttribute("dob"));
                                        } else {
                                            pi.setDob(null);
                                        }
                                        if (Pielement.hasAttribute("dobt")) {
                                            pi.setDobt(Pielement.getAttribute("dobt"));
                                        } else {
                                            pi.setDobt(null);
                                        }
                                        if (Pielement.hasAttribute("age")) {
                                            pi.setAge(Pielement.getAttribute("age"));
                                        } else {
                                            pi.setAge(null);
                                        }
                                        if (Pielement.hasAttribute("phone")) {
                                            pi.setPhone(Pielement.getAttribute("phone"));
                                        } else {
                                            pi.setPhone(null);
                                        }
                                        if (Pielement.hasAttribute("email")) {
                                            pi.setEmail(Pielement.getAttribute("email"));
                                        } else {
                                            pi.setEmail(null);
                                        }
                                        demoObj.setPi(pi);
                                    }
                                } else {
                                    demoObj.setPi(null);
                                }
                            } else {
                                demoObj.setPi(null);
                            }
                        } else {
                            demoObj.setPi(null);
                        }
                        // Pa holds the address attributes and is filled the same way as Pi, first
                        // match only.
                        NodeList PaNodes = Demoelement.getElementsByTagName("Pa");
                        if (PaNodes != null) {
                            if (PaNodes.getLength() > 0) {
                                Element Paelement = (Element) PaNodes.item(0);
                                if (Paelement != null) {
                                    Pa pa = new Pa();
                                    {
                                        if (Paelement.hasAttribute("ms")) {
                                            pa.setMs(MatchingStrategy.fromValue(Paelement.getAttribute("ms")));
                                        } else {
                                            pa.setMs(null);
                                        }
                                        if (Paelement.hasAttribute("co")) {
                                            pa.setCo(Paelement.getAttribute("co"));
                                        } else {
                                            pa.setCo(null);
                                        }
                                        if (Paelement.hasAttribute("house")) {
                                            pa.setHouse(Paelement.getAttribute("house"));
                                        } else {
                                            pa.setHouse(null);
                                        }
                                        if (Paelement.hasAttribute("street")) {
                                            pa.setStreet(Paelement.getAttribute("street"));
                                        } else {
                                            pa.setStreet(null);
                                        }
                                        if (Paelement.hasAttribute("lm")) {
                                            pa.setLm(Paelement.getAttribute("lm"));
                                        } else {
                                            pa.setLm(null);
                                        }
                                        if (Paelement.hasAttribute("loc")) {
                                            pa.setLoc(Paelement.getAttribute("loc"));
                                        } else {
                                            pa.setLoc(null);
                                        }
                                        if (Paelement.hasAttribute("vtc")) {
                                            pa.setVtc(Paelement.getAttribute("vtc"));
                                        } else {
                                            pa.setVtc(null);
                                        }
                                        if (Paelement.hasAttribute("subdist")) {
                                            pa.setSubdist(Paelement.getAttribute("subdist"));
                                        } else {
                                            pa.setSubdist(null);
                                        }
                                        if (Paelement.hasAttribute("dist")) {
                                            pa.setDist(Paelement.getAttribute("dist"));
                                        } else {
                                            pa.setDist(null);
                                        }
                                        if (Paelement.hasAttribute("state")) {
                                            pa.setState(Paelement.getAttribute("state"));
                                        } else {
                                            pa.setState(null);
                                        }
                                        if (Paelement.hasAttribute("country")) {
                                            pa.setCountry(Paelement.getAttribute("country"));
                                        } else {
                                            pa.setCountry(null);
                                        }
                                        if (Paelement.hasAttribute("pc")) {
                                            pa.setPc(Paelement.getAttribute("pc"));
                                        } else {
                                            pa.setPc(null);
                                        }
                                        if (Paelement.hasAttribute("po")) {
                                            pa.setPo(Paelement.getAttribute("po"));
                                        } else {
                                            pa.setPo(null);
                                        }
                                        demoObj.setPa(pa);
                                    }
                                } else {
                                    demoObj.setPa(null);
                                }

                            } else {
                                demoObj.setPa(null);
                            }
                        } else {
                            demoObj.setPa(null);
                        }
                        // Pfa takes its ms, mv, av, lav and lmv attributes from the first Pfa
                        // element found.
                        NodeList PfaNodes = Demoelement.getElementsByTagName("Pfa");
                        if (PfaNodes != null) {
                            if (PfaNodes.getLength() > 0) {
                                Element Pfaelement = (Element) PfaNodes.item(0);
                                if (Pfaelement != null) {
                                    Pfa pfa = new Pfa();
                                    {
                                        if (Pfaelement.hasAttribute("ms")) {
                                            pfa.setMs(MatchingStrategy.fromValue(Pfaelement.getAttribute("ms")));
                                        } else {
                                            pfa.setMs(null);
                                        }
                                        if (Pfaelement.hasAttribute("mv")) {
                                            pfa.setMv(Pfaelement.getAttribute("mv"));
                                        } else {
                                            pfa.setMv(null);
                                        }
                                        if (Pfaelement.hasAttribute("av")) {
                                            pfa.setAv(Pfaelement.getAttribute("av"));
                                        } else {
                                            pfa.setAv(null);
                                        }
                                        if (Pfaelement.hasAttribute("lav")) {
                                            pfa.setLav(Pfaelement.getAttribute("lav"));
                                        } else {
                                            pfa.setLav(null);
                                        }
                                        if (Pfaelement.hasAttribute("lmv")) {
                                            pfa.setLmv(Pfaelement.getAttribute("lmv"));
                                        } else {
                                            pfa.setLmv(null);
                                        }
                                        demoObj.setPfa(pfa);
                                    }
                                } else {
                                    demoObj.setPa(null);
                                }

                            } else {
                                demoObj.setPfa(null);
                            }
                        } else {
                            demoObj.setPfa(null);
                        }
                    }
                }
            }
            return demoObj;
        } catch (Exception e) {
            // Rethrown as a plain Exception keeping only the message; Check_getPIDopsXML catches
            // it and sets DemoError.
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Echoes the request Origin when present, else "*", and adds the same no-cache, max-age -1 and
     * allowed-headers values as the preflight reply; it returns the same Response it was given.
     */
    private Response addCORSHeaders(Map<String,String> headers, Response response, String cors) {
        if(cors == null) {
            response.addHeader("Access-Control-Allow-Origin", "*");
        } else {
            response.addHeader("Access-Control-Allow-Origin", cors);
        }
        response.addHeader("CACHE-CONTROL", "no-cache, max-age=0, no-store, must-revalidate");
        response.addHeader("Access-Control-Max-Age", "-1");
        response.addHeader("Access-Control-Allow-Headers", DEFAULT_ALLOWED_HEADERS);
        return response;
    }
}
