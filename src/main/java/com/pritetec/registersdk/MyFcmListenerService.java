/*
 * Receives push messages and new registration tokens. onNewToken saves the token in the default
 * preferences; onMessageReceived extracts a text body and either parses it as an XML command,
 * passing its SRNO, ACTION and DATA values to the device service's static handler as one message,
 * or shows it as a notification that opens MainActivity. Nothing is kept between messages except
 * the last NotificationHelper built.
 */
package com.pritetec.registersdk;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.StringReader;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MyFcmListenerService extends FirebaseMessagingService {
    NotificationHelper notificationHelper = null;
    private int generateRandom() {
        Random random = new Random();
        // nextInt(8999) yields 0 to 8998, so request codes fall in 1000 to 9998; a changing code
        // keeps a new PendingIntent from matching an earlier one that carries different extras.
        return random.nextInt(9999 - 1000) + 1000;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The token is stored with the "FCMID" prefix, so readers of "GCM_ID" get the prefixed
        // string.
        sp.putString("GCM_ID","FCMID"+ s);
        sp.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String,String> map = remoteMessage.getData();
        String message = "";
        try
        {
            // Data keys are tried in the order body, message, msg, and only then the notification
            // body; any failure here leaves the message empty.
            if(map.get("body")!=null){
                message = map.get("body");
            }else if(map.get("message")!=null){
                message = map.get("message");
            }else if(map.get("msg")!=null){
                message = map.get("msg");
            }else if (remoteMessage.getNotification()!=null){
                message = remoteMessage.getNotification().getBody();
            }
        }catch (Exception ex){
            message = "";
        }
        if ((message != null) && (message.length() > 0)) {
            if (message.contains("PROC_MSG<ROOT>")) {
                // For "xyPROC_MSG<ROOT>..." the index is 2 and parsing starts at 10, on the "<" of
                // "<ROOT>"; text before the marker is dropped.
                int _index = message.indexOf("PROC_MSG<ROOT>");
                // skip "PROC_MSG" so parsing starts at <ROOT>
                String _message = message.substring(_index + 8);
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Refusing DOCTYPE declarations stops entity definitions in the message; a
                    // parser without this feature throws, which is ignored, and parsing goes on
                    // without it.
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                }
                documentBuilderFactory.setExpandEntityReferences(false);
                try {
                    _message = _message.replace("\n", "").replace("\r", "").replace("\t", "");
                    // Whitespace is flattened, then "> <" gaps are closed so no blank text nodes
                    // sit between tags; this also collapses runs of spaces inside the SRNO, ACTION
                    // and DATA text.
                    _message = StringUtils.normalizeSpace(_message);
                    _message = _message.replace("> <", "><").trim();

                    DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(_message)));
                    if (doc != null) {
                        // If ROOT or any of the three child tags is missing, item(0) returns null
                        // and the resulting exception is caught below, so no message is sent.
                        Element rootElement = (Element) doc.getElementsByTagName("ROOT").item(0);
                        String srno = rootElement.getElementsByTagName("SRNO").item(0).getTextContent();
                        String action = rootElement.getElementsByTagName("ACTION").item(0).getTextContent();
                        String data = rootElement.getElementsByTagName("DATA").item(0).getTextContent();
                        Message msg = new Message();
                        msg.what = 21;
                        // A DATA value containing commas adds extra comma-separated fields to this
                        // string.
                        msg.obj = srno + "," + action + "," + data;
                        // If the static handler is null, the NullPointerException is caught below
                        // and the command is dropped.
                        Fm220_Device_Service.mMyServiceHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                Bundle bundle = new Bundle();
                bundle.putString("GCM_Message", message);
                resultIntent.putExtras(bundle);
                int requestCode = generateRandom();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_IMMUTABLE exists from API 23 and is required from Android 12;
                    // FLAG_ONE_SHOT lets the intent be sent only once.
                    int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                    notificationHelper = new NotificationHelper(this, PendingIntent.getActivity(this, requestCode, resultIntent, flags));

                } else {
                    notificationHelper = new NotificationHelper(this, PendingIntent.getActivity(this, requestCode, resultIntent, PendingIntent.FLAG_ONE_SHOT));
                }
                notificationHelper.showNotification("Message from Management Server", message);
            }
        }
    }
}
