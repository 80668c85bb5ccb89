/*
 * Offers two payment rows and a rewarded-ad route, and every exit finishes with result code 100
 * and an int extra "value": 0 for back, 1 and 2 for the payment rows, 3 for the earned reward. The
 * ad route is wired only when Google Play services report SUCCESS. Tapping load initializes Unity
 * Ads on first use, and onInitializationComplete then loads the placement; later taps load it
 * directly. A successful load enables the watch button. A view shown to completion enables the
 * reward button and disables watch. Load, show and initialization failures hide the spinner where
 * one is shown and report the error in a dialog.
 */
package lorvenor.vpn;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Objects;

public class subscription extends AppCompatActivity implements IUnityAdsInitializationListener {

    /**
     * Passed to UnityAds.initialize together with testMode false.
     */
    private String gameId = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    /**
     * One placement is used for both load and show, so the ad that is shown is the one that was
     * loaded.
     */
    private String placementId = "Rewarded_Android";

    /**
     * These views are assigned only in the Play-services branch of onCreate and otherwise stay
     * null.
     */
    ProgressBar loadingProgress;
    Button loadAdButton;
    Button watchAdButton;
    Button rewardButton;

    /**
     * Returns early on null, which covers the case where the Play-services branch never ran. The
     * change is posted to the UI thread so ad callbacks can call it. Disabled buttons are drawn at
     * half opacity.
     */
    private void disableButton(final Button button) {
        if (button == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                button.setEnabled(false);
                button.setAlpha(0.5f);
            }
        });
    }

    private void enableButton(final Button button) {
        if (button == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
                button.setAlpha(1f);
            }
        });
    }

    /**
     * Any exception from building or showing the dialog is logged rather than thrown back into the
     * ad callback.
     */
    private void showError(String message) {

        try {
            showMessageDialog(message);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void showMessageDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(subscription.this);
        alert.setMessage(message);
        alert.setNeutralButton("OK", null);

        AlertDialog alertDialog = alert.create();

        alertDialog.show();
    }

    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Hides the spinner shown by the load tap, then lets the user watch.
            loadingProgress.setVisibility(View.INVISIBLE);
            enableButton(watchAdButton);

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Objects.toString(error);
            // The watch button stays disabled, so the user must tap load again.
            loadingProgress.setVisibility(View.INVISIBLE);
            showError("Sorry, Failed to load rewarded ad  with error: [" + error + "] " + message);

        }
    };

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Objects.toString(error);
            showError("Sorry, Failed to load rewarded ad ");
            // Disabling watch forces a fresh load before another show is attempted.
            disableButton(watchAdButton);

        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            // the reward is only unlocked when the ad was watched to the end
            if(state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED))
            {
                // Each successful load allows one full view: watch is disabled again here and
                // re-enabled only by the next load.
                enableButton(rewardButton);
                disableButton(watchAdButton);
            }
            else
            {
                // Any state other than COMPLETED, such as a skip, gives no reward.
                showError("Sorry, Failed to watch rewarded ad because of your skipping the ad ");
                disableButton(watchAdButton);
            }
        }
    };

    /**
     * Back uses the same code 100 as the payment paths, so the caller tells them apart only by
     * "value".
     */
    public void login_back(View view) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("value", 0);
        setResult(100, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e);


        RelativeLayout payment_first = findViewById(R.id.u);
        RelativeLayout payment_second = findViewById(R.id.v);

        payment_first.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("value", 1);
                setResult(100, resultIntent);
                finish();
            }
        });

        payment_second.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("value", 2);
                setResult(100, resultIntent);
                finish();
            }
        });

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS hides the ad block b, leaving the ad buttons and the
        // spinner unassigned.
        if(result != ConnectionResult.SUCCESS) {
            RelativeLayout payment_umads = findViewById(R.id.b);
            payment_umads.setVisibility(View.GONE);
        }
        else {
            loadAdButton = findViewById(R.id.z);
            loadAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loadingProgress is assigned further down in onCreate, which has finished
                    // before any click can arrive.
                    loadingProgress.setVisibility(View.VISIBLE);
                    // Only the first tap initializes. The load then happens in
                    // onInitializationComplete, and later taps load directly.
                    if (UnityAds.isInitialized()) {
                        UnityAds.load(placementId, loadListener);
                    } else {
                        UnityAds.initialize(getApplicationContext(), gameId, testMode, subscription.this);
                    }

                }
            });

            watchAdButton = findViewById(R.id.B);
            watchAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnityAds.show(subscription.this, placementId, new UnityAdsShowOptions(), showListener);
                }
            });
            // Watch stays off until onUnityAdsAdLoaded enables it.
            disableButton(watchAdButton);

            rewardButton = findViewById(R.id.l);
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("value", 3);
                    setResult(100, resultIntent);
                    finish();
                }
            });
            // Reward stays off until a view reaches COMPLETED.
            disableButton(rewardButton);

            loadingProgress = findViewById(R.id.C);

        }

    }

    @Override
    public void onInitializationComplete() {
        // Continues the load that the first tap on the load button could not start before
        // initialization.
        UnityAds.load(placementId, loadListener);

    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Objects.toString(error);
        // Hides the spinner that the load tap made visible, since no load will follow.
        loadingProgress.setVisibility(View.INVISIBLE);
        showError("Sorry, Failed to load rewarded ad  with error: [" + error + "] " + message);
    }
}
