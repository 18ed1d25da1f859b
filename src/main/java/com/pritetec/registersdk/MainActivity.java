/*
 * The intent action picks the mode. INFO initialises the scanner if needed and returns its info
 * bundle as the activity result. WEBAPI and CAPTURE run capturePidData in a background task. They
 * return the PidData XML either in webAPIprocessor's shared response bundle or as the activity
 * result, then finish on the UI thread. Any other action only shows text.
 */
package com.pritetec.registersdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritetec.authsupport.AuthDataFromDeviceToAUA;
import com.pritetec.authsupport.BioMetricType;
import com.pritetec.authsupport.BiometricPosition;
import com.pritetec.authsupport.DeviceCollectedAuthData;

import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Capture screen: answers the WEBAPI capture of the HTTP API and the Android RD CAPTURE and INFO
 * intents, and on a launcher start shows the pushed message or the service status.
 */
public class MainActivity extends AppCompatActivity {
    static final String ACTION_INFO = "in.gov.uidai.rdservice.fp.INFO";
    static final String ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

    /**
     * Registered with regsdk in onCreate, so regsdk can close this screen by sending message 30.
     * Other codes are consumed and ignored.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 30) finish();
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView text = findViewById(R.id.txtMessage);
        regsdk.setmUiHandler(uiHandler);
        String action = getIntent().getAction();
        if (ACTION_INFO.equals(action)) {
            new BackgroundTaskNoUI() {
                @Override
                protected void doInBackground() {
                    if (!regsdk.isReady()) regsdk.fm220_Init(MainActivity.this);
                    setResult(RESULT_OK, new Intent().putExtras(regsdk.getInfoBundle()));
                    runOnUiThread(MainActivity.this::finish);
                }
            }.execute();
        } else if ("WEBAPI".equals(action) || ACTION_CAPTURE.equals(action)) {
            text.setText("Place your finger on the scanner");
            regsdk.setCaptureFlag(true);
            String options = getIntent().getStringExtra("PID_OPTIONS");
            new BackgroundTaskNoUI() {
                @Override
                protected void doInBackground() {
                    String pidData = capturePidData(options);
                    if ("WEBAPI".equals(action)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PID_DATA", pidData);
                        // The bundle goes in before processRes is set, the same order
                        // Fm220_Device_Service uses.
                        webAPIprocessor.responseBundle = bundle;
                        webAPIprocessor.processRes = true;
                    } else {
                        setResult(RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
                    }
                    // capturePidData turns exceptions into an error PidData, so the flag is
                    // cleared after failed captures too.
                    regsdk.setCaptureFlag(false);
                    runOnUiThread(MainActivity.this::finish);
                }
            }.execute();
        } else {
            String message = getIntent().getStringExtra("GCM_Message");
            // For any other action, such as a launcher start or a push, the screen shows the
            // GCM_Message extra, or the se_info string if that extra is absent.
            text.setText(message != null ? message : getString(R.string.se_info));
        }
    }

    /** Checks the PidOptions as the HTTP API does, captures the fingers and builds the encrypted PidData. */
    String capturePidData(String options) {
        try {
            // Built with 0 as its port argument and used only to validate the options; afterwards
            // its fields hold the parsed values.
            webAPIprocessor opts = new webAPIprocessor(0, this);
            String check = opts.validateCapture(options);
            // Any result other than "OK" is split into an error code from characters 7 to 9 and
            // error info from character 10 on.
            if (!check.equals("OK")) return errorPidData(check.substring(7, 10), check.substring(10));
            String[] positions = new String[opts.F_count];
            for (int i = 0; i < positions.length; i++) {
                // Positions beyond those listed are filled with "UNKNOWN", e.g. F_count 2 with one
                // listed position P gives P, UNKNOWN.
                positions[i] = opts.PosiVal_items != null && i < opts.PosiVal_items.length ? opts.PosiVal_items[i] : "UNKNOWN";
            }
            fm220_Capture_Result capture = regsdk.capture(this, positions, opts.Time_out);
            if (!capture.getResult()) return errorPidData(capture.getError(), capture.getErrorInfo());

            List<DeviceCollectedAuthData.BiometricData> biometrics = new ArrayList<>();
            int quality = 0;
            for (BiocaptureClS finger : capture.getMulti_Template()) {
                // Fing_Pos must name a BiometricPosition constant, else valueOf throws and the
                // catch turns it into error 999. F_type 1 selects FIR, and any other value selects
                // FMR.
                biometrics.add(new DeviceCollectedAuthData.BiometricData(BiometricPosition.valueOf(finger.getFing_Pos()),
                        opts.F_type == 1 ? BioMetricType.FIR : BioMetricType.FMR, finger.getBS(), finger.getFing_Temp()));
                // NFIQ values are summed here and averaged below with integer division, e.g. 3 and
                // 4 give 7 / 2 = 3.
                quality += finger.getFing_Nfiq();
            }
            DeviceCollectedAuthData collected = new DeviceCollectedAuthData();
            collected.setBiometrics(biometrics);
            // The options are parsed a second time to read the otp and wadh attributes of the
            // first Opts element.
            Element opt = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(options))).getElementsByTagName("Opts").item(0);
            String deviceInfo = regsdk.getDeviceInfo();
            // Local device time, with no zone and no fraction of a second.
            String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
            // F_format 0 chooses an XML PID, reported as Data type X; any other value chooses
            // protobuf, reported as type P.
            boolean xml = opts.F_format == 0;
            AuthDataFromDeviceToAUA auth = new AuthProcessor().prepareAuaData(collected, readAsset(certificateAsset(opts.Certi_req)),
                    false, ts, opts.demoXml, opts.demo, encode(Utils.hash(deviceInfo)),
                    biometrics.size(), opt.getAttribute("otp"), opt.getAttribute("wadh"), xml, "");
            // Resp carries the finger count and type and the average quality; the iris and face
            // counts are fixed at 0. Skey, Hmac and Data carry AuthProcessor's output as Base64.
            return "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"" + biometrics.size() + "\" fType=\"" + opts.F_type
                    + "\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" nmPoints=\"\" qScore=\"" + quality / biometrics.size() + "\"/>"
                    + deviceInfo
                    + "<Skey ci=\"" + auth.getCertificateIdentifier() + "\">" + encode(auth.getSessionKeyDetails().getSkeyValue()) + "</Skey>"
                    + "<Hmac>" + encode(auth.getEncryptedHmac()) + "</Hmac>"
                    + "<Data type=\"" + (xml ? "X" : "P") + "\">" + encode(auth.getEncryptedPid()) + "</Data></PidData>";
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text null instead of failing
            // again.
            return errorPidData("999", String.valueOf(e.getMessage()));
        }
    }

    /** The encryption certificate of the requested environment (stand-ins made for this project). */
    private static String certificateAsset(String env) {
        // S selects the stage certificate asset, PP the pre-production one, and any other value
        // production. A null env throws, and capturePidData turns that into error 999.
        return env.equals("S") ? "uidai_auth_stage.cer" : env.equals("PP") ? "uidai_auth_preprod.cer" : "uidai_auth_prod.cer";
    }

    private byte[] readAsset(String name) throws Exception {
        try (InputStream in = getAssets().open(name)) {
            return regsdk.readAll(in);
        }
    }

    private static String encode(byte[] data) {
        // NO_WRAP keeps the Base64 text on one line inside its XML element.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static String errorPidData(String code, String info) {
        return "<PidData><Resp errCode=\"" + code + "\" errInfo=\"" + info
                + "\" fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" nmPoints=\"\" qScore=\"\"/></PidData>";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The launcher screen offers the settings; the settings screen offers the user manual.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Items 0, 2 and 3 are hidden, leaving item 1 and any items after 3.
        menu.getItem(0).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Setting.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clears the handler only if it still belongs to this screen, so a newer MainActivity's
        // registration survives.
        if (regsdk.getmUiHandler() == uiHandler) regsdk.setmUiHandler(null);
        super.onDestroy();
    }
}
