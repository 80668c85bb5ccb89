// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads), which no registry here serves.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialization succeeds. No ad is in stock, so loads fail, unless a test's own call to stockAd
 * puts one there; a stocked ad loads, and showing it reports its start and then its end with the
 * completion state the test gave. Callbacks come on the main thread.
 */
public final class UnityAds {

    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final Map<String, UnityAdsShowCompletionState> stock = new HashMap<>();
    private static final Map<String, UnityAdsShowCompletionState> loaded = new HashMap<>();
    private static volatile boolean initialized;

    private UnityAds() {
    }

    /** A test's own call: one ad for this placement, ending with the given state when shown. */
    public static synchronized void stockAd(String placementId, UnityAdsShowCompletionState state) {
        stock.put(placementId, state);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        // Never fails, ignoring the game ID and test mode; the library can report
        // onInitializationFailed.
        initialized = true;
        post(listener::onInitializationComplete);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        boolean ready;
        // An ad already loaded for the placement stays loaded
        synchronized (UnityAds.class) {
            UnityAdsShowCompletionState state = stock.remove(placementId);
            if (state != null) {
                loaded.put(placementId, state);
            }
            ready = loaded.containsKey(placementId);
        }
        if (!ready) {
            post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No ad in stock"));
        } else {
            post(() -> listener.onUnityAdsAdLoaded(placementId));
        }
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        UnityAdsShowCompletionState state;
        synchronized (UnityAds.class) {
            state = loaded.remove(placementId);
        }
        if (state == null) {
            post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad loaded"));
        } else {
            // Nothing is displayed and onUnityAdsShowClick never fires, while the library plays
            // the ad in the given activity.
            post(() -> {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, state);
            });
        }
    }
}
