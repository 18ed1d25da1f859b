/*
 * Shows a settings screen with an info text and makes sure a bundled HTTPS certificate asset
 * reaches the system. Before Android 11 a switch reflects whether a matching user-installed CA is
 * in the Android CA store (isACPLCACertExist), and turning it on passes the asset, parsed by
 * getCertFromFile, to the system install dialog through installCertificate. From Android 11 on the
 * switch is hidden and the asset is instead copied once to the public Downloads folder, unless a
 * file of that name is already there. The options menu hides some items and opens the user manual
 * screen only when isNetworkAvailable reports a network.
 */
package com.pritetec.registersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.security.KeyChain;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class Setting extends AppCompatActivity {
    // Registered at construction; registering after the activity is started throws
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The result code is read and dropped, so nothing here reacts to whether the
                // install dialog succeeded; the switch state is only read from the store again in
                // the next onCreate.
                result.getResultCode();
            });

    @SuppressLint("StringFormatInvalid")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        TextView txtinfo = findViewById(R.id.txtspeedinfo);
        String semsg = getString(R.string.se_info);
        // Appended after the localized info text, with two line breaks between them.
        semsg = semsg + "\n \nRelease code:50";
        txtinfo.setText(semsg);

        SwitchCompat cacertswitch = findViewById(R.id.CACert_switch);
        // Build.VERSION_CODES.R is API 30, so the switch path runs only on API 29 and below.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
            try {
                // Sets the initial state; if the lookup throws here, the switch keeps its state
                // from the layout.
                cacertswitch.setChecked(isACPLCACertExist());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The switch cannot be left unchecked. Turning it off only turns it back on, and that
            // call runs the listener once more, checked, which then does the work once.
            cacertswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {
                    if (!isChecked) { buttonView.setChecked(true); return; }
                    // The store is checked again at toggle time, so a certificate installed since
                    // the screen opened only gives a toast, not a second install prompt.
                    if (isACPLCACertExist()) {
                        Toast.makeText(getApplicationContext(), "Https Certificate is already installed", Toast.LENGTH_SHORT).show();

                    } else {
                        installCertificate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }else{
            // INVISIBLE keeps the switch's layout space, so the views around it do not move.
            cacertswitch.setVisibility(View.INVISIBLE);
            if(!isACPLCACertExist()){
                // The copy keeps the asset's own file name in the Downloads directory.
                String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ACPL_LocalHost.crt";
                try {
                    File file = new File(fullPath);
                    if (file.exists()) {
                        // An existing file is never overwritten, even if its content differs from
                        // the asset; the return only skips the copy, since nothing follows in
                        // onCreate.
                        return;
                    } else {
                        // Both streams are closed even when opening the file, a read or a write
                        // throws.
                        try (InputStream in = getResources().getAssets().open("ACPL_LocalHost.crt");
                             FileOutputStream output = new FileOutputStream(fullPath)) {
                            final byte[] buffer = new byte[1024];
                            int size;
                            // read returns -1 at end of stream, which ends the loop; for example a
                            // 2500-byte asset is written as 1024, 1024 and 452 bytes.
                            while ((size = in.read(buffer)) > 0) {
                                output.write(buffer, 0, size);
                            }
                        }
                    }
                }catch (Exception e){
                    // A failure to open or write is logged and the screen still opens, with no
                    // copy made.
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow in the action bar acts like the back key and closes this screen.
        onBackPressed();
        return true;
    }

    /**
     * On API 23 and up, returns true when the active network has a cellular, Wi-Fi, VPN or
     * Ethernet transport; below that, when the active network is connected. Only the transport is
     * checked, not whether the network reaches the internet. Any exception, such as a null manager
     * or null capabilities, gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (connectivityManager == null) return false;
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) return false;
            } else {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) return false;
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These are positions, not IDs: the menu must hold at least four items or getItem(3)
        // throws, and the item at position 2 keeps its visibility.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(3).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.User_manual) {
            // Without a network the selection falls through to the superclass, so nothing opens
            // and no message is shown.
            if(isNetworkAvailable()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An explicit class name in this package, so only the Usermanual activity can
                    // receive this intent.
                    intent.setClassName("com.pritetec.registersdk", "com.pritetec.registersdk.Usermanual");
                    startActivity(intent);
                    // If the launch throws, the exception is logged and the method falls through
                    // to the superclass result.
                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the system CA store and checks only aliases that contain "user" when lowercased; the
     * store names user-installed entries with a "user:" prefix. Returns true for the first such
     * certificate whose issuer distinguished name contains the expected issuer text. Store errors
     * are logged and give false, as does an empty store.
     */
    private boolean isACPLCACertExist() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if (keyStore != null) {
                keyStore.load(null, null);
                for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                    String alias = aliases.nextElement();
                    if(alias.toLowerCase().contains("user")) {
                        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                        String issuerName = cert.getIssuerDN().getName();
                        if(issuerName.contains("ACPL Local Host")) {
                            return true;
                        }
                    }
                }
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Encodes the asset certificate as DER and starts the system install dialog with a fixed
     * display name. When getCertFromFile returns null (the asset could not be read), nothing
     * happens; a parse failure is logged.
     */
    public void installCertificate() {
        try {
            X509Certificate cert = getCertFromFile();
            if (cert != null) {
                Intent installIntent = KeyChain.createInstallIntent();
                byte[] derCert = cert.getEncoded();
                installIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, derCert);
                installIntent.putExtra(KeyChain.EXTRA_NAME, "ACPL_LocalHost");
                activityResultLauncher.launch(installIntent);
                sendBroadcast(installIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the first certificate in the asset. An IOException while opening or reading returns
     * null, but a CertificateException from parsing reaches the caller. Closing the asset stream
     * in try-with-resources is enough, because the buffered stream only wraps it.
     */
    private X509Certificate getCertFromFile() throws Exception {
        try (InputStream inputStream = getResources().getAssets().open("ACPL_LocalHost.crt")) {
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            InputStream caInput = new BufferedInputStream(inputStream);
            return (X509Certificate) certFactory.generateCertificate(caInput);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
