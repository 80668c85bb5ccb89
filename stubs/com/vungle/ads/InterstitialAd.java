// Stand-in for the Vungle SDK (com.vungle:vungle-ads), which no registry here serves.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * No ad is in stock, so loads fail, unless a test's own call to stock puts one there; a loaded ad
 * plays once, reporting its start, impression and end. Callbacks come on the main thread.
 */
public class InterstitialAd extends BaseAd {

    private static final Set<String> stock = new HashSet<>();

    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }

    /** A test's own call: one ad in stock for this placement. */
    public static synchronized void stock(String placementId) {
        stock.add(placementId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(String adMarkup) {
        // Ignores adMarkup, which the library uses to load a bidding ad.
        synchronized (InterstitialAd.class) {
            loaded = stock.remove(placementId);
        }
        if (loaded) {
            creativeId = placementId + ".creative";
            post(() -> adListener.onAdLoaded(this));
        } else {
            post(() -> adListener.onAdFailedToLoad(this, new VungleError("No ad in stock")));
        }
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        if (!loaded) {
            post(() -> adListener.onAdFailedToPlay(this, new VungleError("No ad loaded")));
            return;
        }
        loaded = false;
        // Nothing is displayed and no click is ever reported, while the library plays the ad full
        // screen.
        post(() -> {
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
            adListener.onAdEnd(this);
        });
    }
}
