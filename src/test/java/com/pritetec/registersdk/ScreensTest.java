package com.pritetec.registersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/** Setting, Usermanual and notification_small open and behave as their code says. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(on);
        if (on) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        assertEquals(on, cm.getActiveNetwork() != null);
    }

    private static Setting setting() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    /** onCreateOptionsMenu skips super, so ShadowActivity never records the menu. */
    private static Menu menu(Activity a) {
        MenuBuilder m = new MenuBuilder(a);
        assertTrue(a.onCreateOptionsMenu(m) && a.onPrepareOptionsMenu(m));
        return m;
    }

    @Test
    public void settingShowsReleaseHidesSwitchAndCopiesCertificate() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Setting a = setting();
        String text = ((TextView) a.findViewById(R.id.txtspeedinfo)).getText().toString();
        assertTrue(text.endsWith("Release code:50"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.CACert_switch).getVisibility());
        try (InputStream in = a.getAssets().open("ACPL_LocalHost.crt")) {
            assertArrayEquals(in.readAllBytes(),
                    Files.readAllBytes(new File(dir, "ACPL_LocalHost.crt").toPath()));
        }
    }

    @Test
    public void settingMenuShowsOnlyUserManual() {
        Menu menu = menu(setting());
        for (int i = 0; i < 4; i++) assertEquals(i == 2, menu.getItem(i).isVisible());
        assertEquals(R.id.User_manual, menu.getItem(2).getItemId());
    }

    @Test
    public void launcherMenuOpensSettings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = menu(a);
        assertTrue(menu.findItem(R.id.action_settings).isVisible() && a.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userManualOpensUsermanualWithNetwork() {
        network(true);
        Setting a = setting();
        assertTrue(a.onOptionsItemSelected(menu(a).findItem(R.id.User_manual)));
        assertEquals(Usermanual.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userManualStartsNothingWithoutNetwork() {
        network(false);
        Setting a = setting();
        a.onOptionsItemSelected(menu(a).findItem(R.id.User_manual));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void usermanualLoadsManualWithNetwork() {
        network(true);
        WebView web = Robolectric.buildActivity(Usermanual.class).setup().get()
                .findViewById(R.id.pdfwebview);
        assertEquals("https://drive.google.com/open?id=1PtVJCC1pZ-lQSZX_qeNqsJXrfVqkxx7E",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void usermanualHidesOnlyWhenThePageItselfFails() {
        network(true);
        WebView web = Robolectric.buildActivity(Usermanual.class).setup().get()
                .findViewById(R.id.pdfwebview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "host lookup"; }
        };
        WebResourceResponse status500 = new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null);
        client.onReceivedError(web, request(false), error);
        client.onReceivedHttpError(web, request(false), status500);
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(true), error);
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void usermanualToastsAndHidesWithoutNetwork() {
        network(false);
        WebView web = Robolectric.buildActivity(Usermanual.class).setup().get()
                .findViewById(R.id.pdfwebview);
        assertEquals("No Internet Connection !!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void notificationSmallShowsItsLayout() {
        notification_small a = Robolectric.buildActivity(notification_small.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(content.getChildCount() > 0);
    }
}
