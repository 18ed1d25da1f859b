/*
 * Shows the user manual in a WebView loaded from a fixed remote URL, with a red spinner while
 * pages load. It checks connectivity first with isNetworkAvailable. The WebView is hidden, and the
 * reason given in centered long toasts from displayToast, when there is no network, when the main
 * page fails with a network error, or when it returns an HTTP status outside 4xx. The anonymous
 * WebViewClient captures the spinner and WebView from onCreate and changes their visibility as
 * loading proceeds.
 */
package com.pritetec.registersdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Usermanual extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manualhelp);
        WebView mWebView = findViewById(R.id.pdfwebview);

        try {
            if(isNetworkAvailable()) {
                // The spinner is added last to the layout with id User_manual, so it draws over
                // that layout's earlier children.
                RelativeLayout relativeLayoutWebview = findViewById(R.id.User_manual);
                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
                // The sizes are pixels, not dp, so the spinner's on-screen size changes with
                // screen density.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(100, 100);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayoutWebview.addView(progressBar, param);
                // The red tint needs API 21. The spinner is indeterminate, so it takes the
                // indeterminate tint.
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.RED));

                mWebView.getSettings().setJavaScriptEnabled(true);
                String pdfurl="https://drive.google.com/open?id=1PtVJCC1pZ-lQSZX_qeNqsJXrfVqkxx7E";
                // Each callback wraps its body in try/catch, so a failure inside it is logged and
                // not thrown back into the WebView.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        try{
                            super.onPageStarted(view, url, favicon);
                            // Shown at every page start, so a later navigation inside the view
                            // brings it back after it was hidden.
                            progressBar.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try{
                            super.onPageFinished(view, url);
                            progressBar.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        try{
                            displayToast("Your Internet Connection May not be active Or Please refer 'www.vendor-site.example' for User Manual.");
                            displayToast("Error:- " + errorCode + " " + description);
                            progressBar.setVisibility(View.GONE);
                            // INVISIBLE hides any error page but keeps the WebView's space, so the
                            // layout does not shift.
                            mWebView.setVisibility(View.INVISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        try{
                            // A failed subresource leaves the page as it is.
                            if (!request.isForMainFrame()) return;
                            displayToast("Your Internet Connection May not be active Or Please refer 'www.vendor-site.example' for User Manual.");
                            displayToast("Error:- "+ error.getErrorCode()+" "+error.getDescription());
                            progressBar.setVisibility(View.GONE);
                            mWebView.setVisibility(View.INVISIBLE);
                        /*
                        ERROR_UNKNOWN = -1;
                        ERROR_HOST_LOOKUP = -2;
                        ERROR_CONNECT = -6
                        ERROR_IO = -7;
                        ERROR_TIMEOUT = -8;
                        ERROR_REDIRECT_LOOP = -9;
                        ERROR_UNSUPPORTED_SCHEME = -10;
                        ERROR_FAILED_SSL_HANDSHAKE = -11;
                        ERROR_BAD_URL = -12;
                        ERROR_FILE = -13;
                        ERROR_FILE_NOT_FOUND = -14;
                        ERROR_TOO_MANY_REQUESTS = -15;
                        */
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        try{
                            super.onReceivedHttpError(view, request, errorResponse);
                            // Statuses of sub-resources, such as images, leave the page as it is.
                            if (!request.isForMainFrame()) return;
                            // Every other status of the page itself, mainly 5xx, hides the view.
                            if((errorResponse.getStatusCode()>=400)&&(errorResponse.getStatusCode()<500)){
                                // client errors (4xx) are ignored
                            }else {
                                // For example, a 404 leaves the server's error page visible with
                                // no toast, while a 503 shows "HTTP error:- 503" with the reason
                                // phrase and hides the view.
                                displayToast("HTTP error:- " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                                progressBar.setVisibility(View.GONE);
                                mWebView.setVisibility(View.INVISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Loading is asynchronous; the callbacks above run later on the UI thread.
                mWebView.loadUrl(pdfurl);
            }else{
                displayToast("No Internet Connection !!");
                mWebView.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            // The exception message is shown to the user as well as logged.
            displayToast(e.getMessage());
        }

    }

    /**
     * Uses the application context, so the toast holds no reference to this activity. For apps
     * targeting API 30 or later, the platform ignores setGravity on text toasts, so centering may
     * not happen. Failures are logged and not thrown.
     */
    private void displayToast(String msg){
        try{
            Toast toast = Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same checks as in Setting: on API 23 and up, any cellular, Wi-Fi, VPN or Ethernet transport
     * counts even without real internet access, which leaves the error callbacks to report failed
     * loads. Any exception gives false.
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
}
