// Stand-in for the Vungle SDK (com.vungle:vungle-ads), which no registry here serves.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialization always succeeds, on the main thread.
 */
public final class VungleAds {

    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        // Ignores context and appId; the real SDK initializes for that app.
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }
}
