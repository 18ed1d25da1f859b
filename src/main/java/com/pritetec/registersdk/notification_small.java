/*
 * Shows the notification_small layout; the dialog theme is set before setContentView, so the
 * layout's views are inflated with it.
 */
package com.pritetec.registersdk;

import android.app.Activity;
import android.os.Bundle;

public class notification_small extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_DayNight_Dialog);
        setContentView(R.layout.notification_small);
    }


}
