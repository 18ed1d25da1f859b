// Stand-in for the Fabric SDK entry point: with() accepts the kits and does nothing more.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // Kits are ignored, unlike Fabric.
        return new Fabric();
    }
}
