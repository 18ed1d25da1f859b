/*
 * Each static helper forwards to one platform or library method of its first argument, passing the
 * other arguments unchanged and returning that method's result. The overloads share the name m and
 * differ only in parameter types, so the argument types alone pick the target. m$1 holds the two
 * signatures that would clash with an existing m.
 */
package com.pritetec.registersdk;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.measurement.AppMeasurementJobService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;

public final class USBActivity$$ExternalSyntheticApiModelOutline0 {
    /**
     * startForegroundService exists from API 26, so callers must check the version before calling
     * this.
     */
    public static ComponentName m(
      USBActivity usbActivity,
      Intent intent
    ) {
        return usbActivity.startForegroundService(intent);
    }

    public static Context m(
      JobInfoSchedulerService jobInfoSchedulerService
    ) {
        return jobInfoSchedulerService.getApplicationContext();
    }

    /**
     * The registerReceiver form that takes an int flags argument exists from API 26.
     */
    public static Intent m(
      Fm220_Device_Service fm220_Device_Service,
      BroadcastReceiver broadcastReceiver,
      IntentFilter intentFilter,
      int i
    ) {
        return fm220_Device_Service.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static ViewOutlineProvider m(
      AppBarLayout appBarLayout
    ) {
        return appBarLayout.getOutlineProvider();
    }

    /**
     * saveAttributeDataForStyleable exists from API 29.
     */
    public static void m(
      ViewPager2 viewPager2,
      Context context,
      int[] iArr,
      AttributeSet attributeSet,
      TypedArray typedArray,
      int i,
      int i2
    ) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Activity.requestPermissions exists from API 23.
     */
    public static void m(
      MainActivity mainActivity,
      String[] strArr,
      int i
    ) {
        mainActivity.requestPermissions(strArr, i);
    }

    public static void m(
      JobInfoSchedulerService jobInfoSchedulerService,
      JobParameters jobParameters,
      boolean z
    ) {
        jobInfoSchedulerService.jobFinished(jobParameters, z);
    }

    public static void m(
      AppMeasurementJobService appMeasurementJobService,
      JobParameters jobParameters,
      boolean z
    ) {
        appMeasurementJobService.jobFinished(jobParameters, z);
    }

    /**
     * setKeyboardNavigationCluster exists from API 26.
     */
    public static void m(
      AppBarLayout appBarLayout,
      boolean z
    ) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    /**
     * The outline shadow color setters here and in m$1 exist from API 28.
     */
    public static void m(
      BottomAppBar bottomAppBar,
      int i
    ) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static void m(
      MaterialCardView materialCardView,
      boolean z
    ) {
        materialCardView.setClipToOutline(z);
    }

    /**
     * setTouchscreenBlocksFocus exists from API 21.
     */
    public static void m$1(
      AppBarLayout appBarLayout,
      boolean z
    ) {
        appBarLayout.setTouchscreenBlocksFocus(z);
    }

    public static void m$1(
      BottomAppBar bottomAppBar,
      int i
    ) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

}
