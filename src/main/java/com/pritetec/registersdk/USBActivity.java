/*
 * Starts the device service and closes at once, with no lasting screen state. It finishes
 * immediately if regsdk already holds a UI handler. If a package other than the accepted ones is
 * the default handler for the fingerprint capture intent, it shows a warning and sends the user to
 * that app's settings. Otherwise it starts Fm220_Device_Service, unless SingletonServiceManager
 * says it is running, and finishes.
 */
package com.pritetec.registersdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class USBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-null handler from regsdk ends the activity before a layout is set, so nothing
        // below runs.
        Handler mUiHandler= regsdk.getmUiHandler();
        if(mUiHandler!=null){
            this.finish();
            return;
        }
        setContentView(R.layout.usbactivityconne);
        try{
            ResolveInfo resolveInfo =getResolveInfo();
            if(resolveInfo!=null){
                String pkgname=resolveInfo.activityInfo.applicationInfo.packageName.trim();
                // A package is accepted when it is the platform chooser's package "android", any
                // name containing "resolve", or this package. For example, a resolved package
                // "com.other.app" matches none of these, so the dialog is shown and the service is
                // not started.
                if(!pkgname.equalsIgnoreCase("android") && !pkgname.toLowerCase().contains("resolve") && !pkgname.equalsIgnoreCase("com.pritetec.registersdk")){
                    showMessageDialogue(pkgname);
                    return;
                }
            }
        }catch (Exception e){
            // A lookup failure is logged, and the service start below still runs.
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The request is not awaited: the service start below runs in the same pass,
                // whatever the user answers.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                    // Request the FOREGROUND_SERVICE permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.FOREGROUND_SERVICE}, 1);
                }
            }
            // The flag is static and shared by the process; only its false value starts the
            // service here.
            if(SingletonServiceManager.isMyServiceRunning==false){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a service started this way must call startForeground soon after
                    // starting, or the system stops it.
                    startForegroundService(new Intent(this, Fm220_Device_Service.class));
                }else{
                    startService(new Intent(this, Fm220_Device_Service.class));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Finishing at once means usbactivityconne shows only for a moment.
        this.finish();
    }

    /**
     * Asks which activity would handle the capture intent by default. API 33 and up needs the
     * ResolveInfoFlags overload, older levels the int flag. Returns null when no app handles the
     * intent.
     */
    private ResolveInfo getResolveInfo(){
        PackageManager pm=this.getPackageManager();
        ResolveInfo resolveInfo=null;
        Intent intent=new Intent("in.gov.uidai.rdservice.fp.CAPTURE",null);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            PackageManager.ResolveInfoFlags flags= PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
            resolveInfo =pm.resolveActivity(intent, flags);
        }else{
            resolveInfo =pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        return resolveInfo;
    }

    private  Spanned getHTMLmsg(String msg){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // FROM_HTML_MODE_LEGACY (API 24+) parses the same way as the older one-argument form.
            return Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY);
        }else{
            return Html.fromHtml(msg);
        }
    }

    private void showMessageDialogue(String pkgname){
        try{

            Spanned msg=getHTMLmsg("<div><P> Wrong Default settings detected, may create problem in finger capture.</p><p>Please clear default settings!</p><p>Clear default on next popup :- Click on <b> Open by default-> CLEAR DEFAULTS</b></p><p><center> OR</center> </p><p><b>Use-> Settings-> Apps-> Menu-> Reset app preferences</b></P></div>");
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("Startek FM220 Warning!")
                    .setMessage(msg)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // OK opens the system app-details screen for that package and finishes.
                        // Cancelling by back or an outside touch only closes the dialog, so the
                        // activity stays open and the service is not started.
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",pkgname,null));
                        startActivity(intent);
                        finish();
                    }).create();
            alert.show();
            // The message view can only be found after show(), which is why this follows it; the
            // movement method makes any links in the message clickable.
            TextView textView = alert.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
