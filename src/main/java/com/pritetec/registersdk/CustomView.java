/*
 * Adds nothing to SurfaceView; the two-argument constructor lets it be inflated from layout XML.
 */
package com.pritetec.registersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Transparent surface laid over the camera preview. */
public class CustomView extends SurfaceView {
    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
