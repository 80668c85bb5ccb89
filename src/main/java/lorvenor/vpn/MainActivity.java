/*
 * Runs the main screen of a VPN client. It restores the chosen protocol and server region from the
 * "userinfo" preferences, starts key loading, ads and billing, and turns the connect switch into a
 * request to start or stop a VPN service. A connection is started only from onActivityResult with
 * RESULT_OK. That point is reached from the system VPN permission screen, directly from the
 * switch, or from an ad's finish callback. Protocol 5 starts SstpVpnService with a server taken
 * from serverList, and other protocols start AppCobberVpnService with address, port and secret
 * extras. serverList is shared with worker threads: fetchServerList replaces it whole, PingTask
 * threads mark the entries they can reach, and the list is cached compressed in the cache
 * directory, while StatusReceiver turns progress broadcasts into switch and status text changes.
 */
package lorvenor.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kittoku.osc.service.SstpVpnService;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the Unity Ads initialization listener and the Vungle
 * interstitial listener, so both SDKs call back into methods further down this class.
 */
public class MainActivity extends AppCompatActivity implements IUnityAdsInitializationListener, InterstitialAdListener {

    /**
     * Fixed id for the out-of-date notification, so a second version warning replaces the first
     * one instead of stacking up.
     */
    public static final int NOTIFICATION_ID = 1136912392;
    private ViewGroup rootLayout;

    private FirebaseAnalytics analytics;

    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    // Logic flags and state
    private boolean adShown = false;
    /**
     * Set when Unity reports a loaded placement and cleared when an ad is shown or fails to load;
     * showAd only tries Unity while this is true.
     */
    private boolean unityAdReady = false;
    boolean trialActive = false;
    /**
     * Set after a completed purchase or when the subscription screen returns code 3. While it is
     * true, showAd shows nothing and the connection code swaps in the premium address.
     */
    boolean premiumUnlocked = false;

    // Connection state & info
    private String connectionState = "original";
    /**
     * Written by StatusReceiver: it becomes "error" on progress 1001 and is reset on the two
     * connected codes.
     */
    private String statusMessage = "";
    private String lastHost = "";
    private String lastPort = "";
    private String lastSecret = "";
    private String lastServerName = "";
    private String lastAddress = "";
    /**
     * Path of the compressed server-list cache. It is assigned in onCreate before any load or
     * save, because both of those open this path directly.
     */
    private String cacheFilePath;
    private String lastCountryCode = "";
    private String lastProtocolKey = "";

    // Decryption / crypto info
    private String serverKey;
    /**
     * Filled by loadKeys on a background thread. Besides gating the version check in onCreate, it
     * serves as the AES key for the premium address in onActivityResult.
     */
    private String versionUrl;

    // Billing and SKU data
    private BillingHelper billingHelper;
    /**
     * Holds the SkuDetails from the last successful subscription query, in the order they were
     * returned; purchaseSku picks an entry by index.
     */
    private List skuDetailsList = new ArrayList<>();

    // Ad keys / unity
    private String unityGameId = "";
    private Boolean testMode = false;
    /**
     * Unity placement that is loaded after init and on resume, and shown by showAd.
     */
    private String adPlacementId = "Interstitial_Android";

    private String versionUrl2 = "";
    private LinearLayout adContainer;
    private RelativeLayout promoLayout;
    private ImageView serverIcon;
    private TextView serverText;

    private TextView protocolText;
    private StatusReceiver statusReceiver;
    /**
     * Created only after Vungle init succeeds, so it stays null until then; showAd checks for null
     * before use.
     */
    private InterstitialAd vungleAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The no-title feature must be requested before setContentView builds the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The dialog ends the process only when its button is pressed, so the rest of setup still
        // runs in the meantime.
        if (!isPlayStoreInstalled(this)) {
            showFatalError("Missing Google Play services, App will exit automatically");
        }

        cacheFilePath = getCacheDir() + "/tmp.bin";
        // Decryption runs off the main thread. If a step throws, the stack trace is printed and
        // the field that step would have set keeps its previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadKeys();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Setup ads
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unity reports back to this activity through onInitializationComplete, which
                    // queues the first interstitial load.
                    UnityAds.initialize(getApplicationContext(), unityGameId, testMode, MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        adContainer = findViewById(R.id.ad_container);

        // On success, an interstitial is created with this activity as its listener and loaded
        // right away, so showAd can play it once it is ready.
        VungleAds.init(this.getApplicationContext(), "",
                new InitializationListener() {
                    @Override
                    public void onSuccess() {
                        vungleAd = new InterstitialAd(getApplicationContext(), "", new AdConfig());
                        vungleAd.setAdListener(MainActivity.this);
                        vungleAd.load(null);
                    }

                    @Override
                    public void onError(VungleError vungleError) {
                        vungleError.getErrorMessage();
                    }
                });

        promoLayout = findViewById(R.id.promo_layout);
        analytics = FirebaseAnalytics.getInstance(this);
        rootLayout = findViewById(R.id.ad_container);

        // Initialize billing
        billingHelper = new BillingHelper(this, new BillingHelper.BillingCallback() {
            @Override
            public void onBillingClientSetupFinished() {
                // The subscription ids are queried once the billing client is ready; the returned
                // details land in skuDetailsList, where purchaseSku picks them by position.
                List<String> skuList = new ArrayList<>();
                skuList.add("");
                skuList.add("");
                querySkuDetails("subs", skuList);
            }

            @Override
            public void onPurchasesUpdated(List purchases) {
                for (Object purchaseObj : purchases) {
                    Purchase purchase = (Purchase) purchaseObj;

                    // A purchased entry is acknowledged if it is not yet acknowledged, and it
                    // unlocks premium. Pending and other states change nothing.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            billingHelper.acknowledgePurchase(purchase);
                        }
                        premiumUnlocked = true;
                        showPremiumBadge();
                    } else {
                        purchase.getPurchaseState();
                    }
                }
            }
        });

        // Version check if versionUrl present
        if (versionUrl != null) {
            // versionUrl is set by loadKeys on another thread, so the version check starts only if
            // that value is already non-null at this point.
            VersionChecker versionChecker = new VersionChecker();
            new Thread(versionChecker).start();
        }

        // Preferences handling for refreshing list when protocol == 5
        SharedPreferences prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        int currentProtocol = prefs.getInt("protocol", 0);
        // Under the SSTP protocol a connect picks a server from serverList, so the list is
        // refreshed when stale or reloaded from cache here.
        if (currentProtocol == 5) {
            refreshServerListIfStale();
        }

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.getNetworkCountryIso();

        SwitchButton connectSwitch = findViewById(R.id.connect_switch);
        connectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off stops the tunnel. Protocol 5 sends the disconnect action
                // to SstpVpnService, and every other protocol sends a progress broadcast with the
                // value 1.
                if (!isChecked) {
                    SharedPreferences prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
                    int protocol = prefs.getInt("protocol", 0);

                    if (protocol == 5) {
                        Intent svcIntent = new Intent(MainActivity.this, SstpVpnService.class);
                        svcIntent.setAction("kittoku.osc.disconnect");
                        startForegroundService(svcIntent);
                    } else {
                        Intent intent = new Intent("");
                        intent.putExtra("progress", 1);
                        intent.setComponent(null);
                        sendBroadcast(intent);
                    }

                    int count = prefs.getInt("use_cnt", 0);
                    // use_cnt counts disconnects; commit writes synchronously before the handler
                    // returns.
                    prefs.edit().putInt("use_cnt", ++count).commit();

                } else {
                    // Check VPN permission
                    Intent prepareIntent = VpnService.prepare(MainActivity.this);
                    // A non-null intent means VPN rights are not granted yet. The system dialog
                    // returns to onActivityResult with request code 0, and on RESULT_OK that call
                    // starts the connection, so this handler stops here.
                    if (prepareIntent != null) {
                        startActivityForResult(prepareIntent, 0);
                        return;
                    }

                    SharedPreferences prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
                    int adToggle = prefs.getInt("", 0);

                    // Every other connect attempt tries to show an ad first
                    if (adToggle == 0) {
                        // A return of 0 means no ad was shown, so the connection starts now. A
                        // return of 1 defers the connection to onAdFinished, which runs when the
                        // ad ends or fails.
                        if (showAd() == 0) {
                            onActivityResult(0, Activity.RESULT_OK, null);
                        }
                        prefs.edit().putInt("", 1).commit();
                    } else{
                        prefs.edit().putInt("", 0).commit();
                        onActivityResult(0, Activity.RESULT_OK, null);
                    }

                }
            }
        });

        ImageView settingsIcon = findViewById(R.id.settings_button);

        ImageView subscribeIcon = findViewById(R.id.subscribe_button);

        RelativeLayout serverListLayout = findViewById(R.id.server_list_layout);

        RelativeLayout protocolLayout = findViewById(R.id.protocol_layout);

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, settingsActivity.class);
                startActivity(intent);
            }
        });

        subscribeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, subscription.class);
                startActivityForResult(intent, 100);
            }
        });

        serverListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, serverlist.class);
                startActivityForResult(intent, 1);
            }
        });

        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, vpnprotocol.class);
                startActivityForResult(intent, 2);
            }
        });

        serverIcon = findViewById(R.id.server_icon);
        serverText = findViewById(R.id.server_name);
        protocolText = findViewById(R.id.protocol_name);

        // Allow network operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // Lifts the main thread's disk and network restrictions, which matters because
        // onActivityResult runs on the UI thread and can write the server cache through
        // findServerIndex.
        StrictMode.setThreadPolicy(policy);

        statusReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("");
        // The receiver is registered as not exported, so it takes this app's own progress
        // broadcasts; onDestroy unregisters it.
        registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // The protocol code selects the label: 0 udp, 1 tcp, 2 https proxy, 4 ssl and 5 ssl v1.
        // Values above 5 leave the label set by the layout.
        int protocolType = prefs.getInt("protocol", 0);

        if (protocolType == 0) {
            protocolText.setText("udp");
        } else if (protocolType == 1) {
            protocolText.setText("tcp");
        } else if (protocolType == 2) {
            protocolText.setText("https proxy");
        } else if (protocolType == 3) {
            protocolText.setText("");
        } else if (protocolType == 4) {
            protocolText.setText("ssl");
        } else if (protocolType == 5) {
            protocolText.setText("ssl v1");
        }

        // id30 holds the chosen region, 0 to 4. Regions 1, 2 and 4 point at different servers
        // under protocol 5, so the flag depends on both values: for example, id30 2 shows Thailand
        // with protocol 5 and Europe with protocol 0.
        int userCountryCode = prefs.getInt("id30", 0);

        if (userCountryCode == 0) {
            serverIcon.setImageResource(R.drawable.flag_auto);
            serverText.setText(R.string.server_auto);
        } else if (userCountryCode == 1) {
            if (protocolType == 5) {
                serverIcon.setImageResource(R.drawable.flag_korea);
                serverText.setText("Korea Servers");
            } else {
                serverIcon.setImageResource(R.drawable.flag_usa);
                serverText.setText(R.string.server_usa);
            }
        } else if (userCountryCode == 2) {
            if (protocolType == 5) {
                serverIcon.setImageResource(R.drawable.flag_thailand);
                serverText.setText("Thailand Servers");
            } else {
                serverIcon.setImageResource(R.drawable.flag_europe);
                serverText.setText(R.string.server_europe);
            }
        } else if (userCountryCode == 3) {
            serverIcon.setImageResource(R.drawable.flag_asia);
            serverText.setText(R.string.server_asia);
        } else if (userCountryCode == 4) {
            if (protocolType == 5) {
                serverIcon.setImageResource(R.drawable.flag_russia_ssl);
                serverText.setText("Russian Servers");
            } else {
                serverIcon.setImageResource(R.drawable.flag_russia);
                serverText.setText(R.string.server_russia);
            }
        }
    }

    @Override
    public void onInitializationComplete() {
        // Runs once Unity init succeeds and queues the first interstitial so showAd has something
        // to play.
        loadUnityAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
        Objects.toString(unityAdsInitializationError);
    }

    /**
     * Tracks whether a Unity interstitial is ready; the flag is the only thing showAd looks at on
     * the Unity side.
     */
    private IUnityAdsLoadListener adLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            unityAdReady = true;
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            Objects.toString(unityAdsLoadError);
            unityAdReady = false;
        }
    };

    public void loadUnityAd() {
        UnityAds.load(adPlacementId, adLoadListener);
    }

    private IUnityAdsShowListener adShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
            Objects.toString(unityAdsShowError);
            // A show failure also calls onAdFinished, so the deferred connection starts even when
            // the ad cannot play.
            onAdFinished();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
        }

        @Override
        public void onUnityAdsShowClick(String s) {
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            // Completion, whether skipped or watched, continues the deferred connection.
            onAdFinished();
        }
    };

    /**
     * Reads the whole response body into one string and drops the line breaks, so a body of "57"
     * followed by a newline gives "57". Any failure or an empty body returns "1", which
     * VersionChecker then treats as version 1.
     */
    private String fetchUrlContent(String urlString) {
        String urlcontent = "";
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                urlcontent += line;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return (urlcontent.isEmpty()) ? "1" : urlcontent;
    }

    /**
     * Decrypts with AES in ECB mode with PKCS5 padding, using the key string's bytes in the
     * platform default charset as the AES key; that means the key must be 16, 24 or 32 bytes. Each
     * listed failure is printed, and the method then returns null.
     */
    public byte[] decryptAes(byte[] encryptedData, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Modal message whose neutral button only dismisses it.
     */
    void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("", null);
        builder.create().show();
    }

    /**
     * The button kills this process outright instead of finishing the activity, so everything
     * running in this process stops with it.
     */
    void showFatalError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        });
        builder.create().show();
    }

    /**
     * Prefixes "Error: " and catches any exception thrown while building or showing the dialog.
     */
    void showError(String str) {
        try {
            showMessage("Error: " + str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared ad-end hook: it starts the connection the same way a granted VPN permission result
     * does.
     */
    public void onAdFinished() {
        onActivityResult(0, Activity.RESULT_OK, null);
    }

    /**
     * Returns 1 when an ad is now playing and 0 when none is. Premium always gives 0. Unity is
     * tried before Vungle, and Vungle only when its ad is loaded.
     */
    public int showAd() {

        if (premiumUnlocked) {
            return 0;
        }

        if (unityAdReady) {
            UnityAds.show(this, adPlacementId, new UnityAdsShowOptions(), adShowListener);
            // The flag is cleared at once so the same Unity ad is not shown twice; onResume loads
            // a new one while disconnected.
            unityAdReady = false;
            return 1;
        }
        if (vungleAd != null && vungleAd.canPlayAd()) {
            vungleAd.play(getApplicationContext());
            return 1;
        }
        return 0;
    }

    /**
     * Needs a billing client whose response code is above -1 and a non-empty SKU list. number
     * indexes skuDetailsList directly, so subscription code 1 buys entry 0 and code 2 buys entry
     * 1.
     */
    public void purchaseSku(int number) {

        if (billingHelper == null || billingHelper.getBillingClientResponseCode() <= -1) {
            showError("Failed to create billing client");
        } else {
            String payload = "abcdefghijklmn";
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                billingHelper.initiatePurchaseFlow((SkuDetails) skuDetailsList.get(number), payload);
            } else {
                showError("Failed to query inventory");
            }
        }

    }

    // Query server for available products
    private void querySkuDetails(final String type, List skuList) {
        // Results arrive on a billing callback. The stored list is replaced only on an OK response
        // with at least one entry, so an empty or failed answer keeps the earlier details.
        billingHelper.querySkuDetailsAsync(type, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List skuDetailsList2) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (skuDetailsList2 != null && skuDetailsList2.size() > 0) {

                                skuDetailsList.clear();

                                for (SkuDetails details : (List<SkuDetails>)skuDetailsList2){
                                    skuDetailsList.add(details);
                                }


                            }

                        } else {
                            String.format("Unsuccessful query for type: %s . Error code: %s",
                                    type, billingResult.getResponseCode());
                        }
                    }
                });
    }


    /**
     * Probes for the Play Store package; a missing package throws NameNotFoundException, which
     * becomes false.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decompresses the whole gzip stream into memory, 4096 bytes at a time, until read returns -1,
     * then closes the source stream. A body that is not gzip throws IOException as soon as the
     * GZIPInputStream reads its header.
     */
    public static byte[] gunzip(InputStream inputStream) throws IOException {


        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        GZIPInputStream zipStream = new GZIPInputStream(inputStream);
        byte[] tempBuffer = new byte[0x1000];

        while (true) {

            int readCount = zipStream.read(tempBuffer);
            if (readCount == -1) {
                break;
            }

            byteOutputStream.write(tempBuffer, 0, readCount);
        }

        byteOutputStream.close();
        inputStream.close();
        return byteOutputStream.toByteArray();
    }

    /**
     * Collects the names of interfaces that are up and checks them against fixed names. An error
     * while listing is ignored, and only the names gathered before it count.
     */
    public boolean hasVpnInterface() {
        List<String> interfaces = new ArrayList<String>();
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                if (intf.isUp()) {
                    interfaces.add(intf.getName());
                }
            }
        } catch (Exception ex) {
        }
        return interfaces.contains("") || interfaces.contains("")
                || interfaces.contains("");
    }

    /**
     * Picks a random start and walks the list once, wrapping around. It returns the first entry
     * whose country contains the hint, ignoring case, and whose status is 1 as set by PingTask.
     * For example, size 5 with start 3 checks indices 3, 4, 0, 1, 2. An empty list or no match
     * gives -1.
     */
    int findServerIndex(String hint) {

        // The volatile field is read once, so a refresh that swaps in a new list cannot change the
        // list in the middle of the scan.
        ArrayList servers = serverList;
        int size = servers.size();

        if (size == 0) {
            return -1;
        }

        // The current list, ping results included, is written to the cache before a server is
        // chosen.
        saveServersToCache();

        Random rand = new Random();
        int startPos = rand.nextInt(size);

        for (int i = startPos; i < startPos + size; i++) {
            int index = i % size;
            ServerInfo server = (ServerInfo) servers.get(index);
            if (server == null) {
                continue;
            }

            String name = server.getCountry();
            if (name == null) {
                continue;
            }

            if (name.toLowerCase().contains(hint.toLowerCase()) && server.getStatus() == 1 /*reachable*/) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Sets serverKey first and versionUrl second; if the first step throws, the second one never
     * runs.
     */
    void loadKeys() {

        this.serverKey = new String(this.decryptAes(new byte[]{},new String(new byte[]{})));
        this.versionUrl = new String(this.decryptAes(new byte[]{}, new String(new byte[]{})));

    }

    /**
     * Blocking download, called from pingAllServers on a worker thread. On HTTP 200 the body is
     * gunzipped and parsed as a JSON array, each entry becomes a ServerInfo with status 0, the new
     * list is published, and the refresh time is stored. Any failure leaves the old list and the
     * old time in place, so the next stale check tries again.
     */
    public void fetchServerList() {

        HttpClient httpClient;
        HttpGet httpGet;
        HttpResponse response = null;
        HttpParams httpParams = new BasicHttpParams();

        // Allows 5000 ms to connect and 2500 ms between reads.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 2500);
        try {
            httpClient = new PinnedHttpClient(MainActivity.this, httpParams);
        } catch (Exception ex) {
            httpClient = new PinnedHttpClient(MainActivity.this, httpParams);
        }

        byte[] urlBytes = this.decryptAes(new byte[]{},new String(new byte[]{}));
        // The package name is appended as the link query parameter.
        String url = new String(urlBytes) + "&link=" + this.getPackageName();
        httpGet = new HttpGet(url);
        httpGet.setHeader("Connection", "close");
        httpGet.setHeader("Accept-Encoding", "gzip, deflate");
        httpGet.getParams().setParameter("http.useragent", System.getProperty("http.agent"));

        try {

            response = httpClient.execute(httpGet);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {

                InputStream responseStream = response.getEntity().getContent();
                // The body always goes through gunzip, so an answer that is not gzip-compressed
                // ends in the generic exception handler.
                byte[] gzipBytes = gunzip(responseStream);

                String listString = new String(gzipBytes);

                if (!listString.isEmpty()) {
                    JSONArray arrays = new JSONArray(listString);
                    ArrayList freshList = new ArrayList();
                    for (int i = 0, size = arrays.length(); i < size; i++) {

                        JSONObject items = arrays.getJSONObject(i);

                        ServerInfo serverObject = new ServerInfo();

                        serverObject.setCountry(items.getString("countryshort"));

                        serverObject.setHost(items.getString(""));

                        serverObject.setTotalTraffic(items.getInt("totaltraffic"));

                        // Status 0 means not checked; PingTask raises it to 1 for servers it can
                        // reach.
                        serverObject.setStatus(0);
                        freshList.add(serverObject);

                    }
                    // Assigned whole after parsing, so readers never see a half-filled list.
                    serverList = freshList;

                    SharedPreferences userinfo = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    long nowTime = System.currentTimeMillis();
                    // This timestamp drives the 30-minute check in refreshServerListIfStale.
                    userinfo.edit().putLong("time", nowTime).commit();

                }

            }

        } catch (JSONException ex) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fresh list, then probes it with up to 20 threads, each covering an inclusive index
     * range of the list published by this fetch.
     */
    void pingAllServers() {

        fetchServerList();

        int totalSize = serverList.size();

        // Integer division splits the list into 20 slices; an empty list starts no threads at all.
        int perSize = totalSize / 20;

        if (totalSize > 0) {
            if (perSize == 0) {
                // With fewer than 20 servers, a single thread covers 0 to size-1. For example, 10
                // servers give PingTask(0, 9), and 1 server gives PingTask(0, 0), which takes the
                // single-index branch.
                perSize = totalSize - 1;
                new Thread(new PingTask(0, perSize)).start();
                return;
            } else {
                // Nineteen equal slices, then the last thread takes the remainder. For example, 45
                // servers give perSize 2, slices 0-1 through 36-37, and a last range of 38-44.
                for (int i = 0; i < 19; i++) {
                    new Thread(new PingTask(i * perSize, (i + 1) * perSize - 1)).start();
                }

                new Thread(new PingTask(perSize * 19, totalSize - 1)).start();
            }
        }

    }

    /**
     * Refreshes on a worker thread when the stored fetch time is over 30 minutes old; otherwise it
     * only makes sure an in-memory list exists.
     */
    void refreshServerListIfStale() {
        SharedPreferences prefs = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        long lastRefreshTime = prefs.getLong("time", 0);
        // 1800 * 1000 is 1,800,000 ms. A missing time reads as 0 and is always older than that, so
        // the first run refreshes.
        long SERVER_REFRESH_INTERVAL = 1800 * 1000;        //30 min

        if ((System.currentTimeMillis() - lastRefreshTime) > SERVER_REFRESH_INTERVAL) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pingAllServers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        } else {
            // Within the interval, an empty in-memory list is restored from the cache file.
            if (serverList.size() == 0) {
                loadServersFromCache();
            }

        }
    }

    /**
     * Reverses saveServersToCache by reading an object stream over an inflater. A missing or
     * unreadable file is printed, and serverList is left as it was.
     */
    void loadServersFromCache() {
        try (FileInputStream fileStream = new FileInputStream(cacheFilePath)) {
            ObjectInputStream inputStream = new ObjectInputStream(new InflaterInputStream(fileStream));
            serverList = (ArrayList) inputStream.readObject();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void saveServersToCache() {
        // Empty lists are skipped, so a failed fetch never overwrites a good cache.
        if (serverList.size() > 0) {
            try (FileOutputStream fileStream = new FileOutputStream(cacheFilePath)) {
                ObjectOutputStream outputStream = new ObjectOutputStream(new DeflaterOutputStream(fileStream));
                outputStream.writeObject(serverList);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPremiumBadge() {

        final TextView flag = findViewById(R.id.premium_badge);

        // The caller can be a billing callback off the UI thread, so the visibility change is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flag.setVisibility(View.VISIBLE);
            }
        });

    }

    // A list is never changed in size once set here: a refresh publishes a new one whole
    volatile ArrayList serverList = new ArrayList();


    // Compares the published version code with this build and asks for an update when it is older
    public class VersionChecker implements Runnable {

        public void run() {

            // versionUrl here is the AES key for the check address, not the address itself.
            String url = new String(decryptAes(new byte[]{}, versionUrl));

            int serverVersion = 1;

            try {
                // An answer that is not a number keeps serverVersion at 1, so in that case the
                // prompt appears only if the app's version code is below 1.
                serverVersion = Integer.parseInt(fetchUrlContent(url));
            } catch (Exception e) {
                // ignore
            }

            int appCurrentVersion = getAppVersionCode();

            if (appCurrentVersion < serverVersion) {
                NotificationManager notificationManager;
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = null;
                // Creating a channel with an existing id again does not add a second channel.
                notificationManager.createNotificationChannel(new NotificationChannel("update", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), "update");

                Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notification_large)).getBitmap();

                Intent updateIntent = new Intent();
                updateIntent.setAction(Intent.ACTION_VIEW);
                updateIntent.setData(Uri.parse("host://MainActivity"));
                // Android 12 and later require a mutability flag on PendingIntents; FLAG_IMMUTABLE
                // satisfies it.
                PendingIntent updatePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);

                mBuilder.setLargeIcon(icon)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("LorveNor Version Too Old")
                        .setContentText("update to the latest version from Google Play pls.")
                        .setTicker("update to the latest version from Google Play pls.").setContentIntent(updatePendingIntent);

                Notification noti = mBuilder.build();
                // Auto-cancel removes the notification when it is tapped, and DEFAULT_SOUND plays
                // the default tone.
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                noti.defaults |= Notification.DEFAULT_SOUND;

                notificationManager.notify(NOTIFICATION_ID, noti);
                // This runs on a plain thread, so a Looper is prepared for the Toast. loop() then
                // keeps this thread busy handling messages instead of returning.
                Looper.prepare();
                Toast.makeText(getApplicationContext(), "LorveNor version is too old to connect servers,update to the latest version from Google Play please.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }

        }
    }


    // HTTP client that trusts the key store bundled as a raw resource
    public class PinnedHttpClient extends DefaultHttpClient {
        final Context context;

        public PinnedHttpClient(Context context, HttpParams params) {
            this.context = context;
            super.setParams(params);
        }

        @Override
        protected ClientConnectionManager createClientConnectionManager() {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", createSslSocketFactory(), 443));
            return new SingleClientConnManager(this.getParams(), registry);
        }

        /**
         * Loads the raw trust_store key store with a decrypted password and builds the socket
         * factory from it. Any failure is rethrown as an AssertionError, which aborts use of the
         * client.
         */
        private SSLSocketFactory createSslSocketFactory() {
            try {

                final KeyStore trustStore = KeyStore.getInstance("");
                final InputStream in = context.getResources().openRawResource(R.raw.trust_store);
                try {
                    trustStore.load(in, new String(decryptAes(new byte[]{},"")).toCharArray());
                } finally {
                    in.close();
                }
                SSLSocketFactory factory = new SSLSocketFactory(trustStore);
                factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                return factory;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    class PingTask implements Runnable {

        int startIndex;
        int endIndex;
        /**
         * Captured when the task is constructed, which happens after fetchServerList in
         * pingAllServers, so each task updates the list it was built for even if serverList is
         * replaced later.
         */
        final ArrayList servers = serverList;

        public PingTask(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        /**
         * Opens a non-blocking socket to each server and polls finishConnect. A server counts as
         * reachable only if it connects by the second poll.
         */
        public void run() {
            try {
                int i;
                if (this.startIndex == this.endIndex) {
                    SocketChannel socketChannel;
                    int failedAttempts = 0;
                    i = this.startIndex;
                    socketChannel = SocketChannel.open();
                    socketChannel.configureBlocking(false);
                    ServerInfo serverInfo = (ServerInfo) servers.get(i);
                    InetSocketAddress address = new InetSocketAddress(serverInfo.getHost(), serverInfo.getPort());

                    try {
                        socketChannel.connect(address);
                        // Trace: poll 1 false raises the count to 1 and waits 500 ms; poll 2 true
                        // exits with a count of 1, which marks the server reachable. If poll 2 is
                        // also false, the count reaches 2 and that server stays at status 0, even
                        // if the third poll succeeds.
                        while (!socketChannel.finishConnect() && failedAttempts < 2) {
                            failedAttempts++;
                            Thread.sleep(500);
                        }
                        socketChannel.close();


                    } catch (Exception e) {
                        e.printStackTrace();
                        socketChannel.close();
                        return;
                    }

                    // Only successes are written; status 0 from the fetch stays for failures.
                    if (failedAttempts < 2) {
                        serverInfo.setStatus(1);
                        servers.set(i, serverInfo);
                    }


                } else {
                    // Runs the same probe for each index in the inclusive range. A server that
                    // throws is skipped, and the remaining indices are still probed.
                    for (i = this.startIndex; i <= this.endIndex; i++) {
                        SocketChannel socketChannel;
                        int failedAttempts = 0;

                        socketChannel = SocketChannel.open();
                        socketChannel.configureBlocking(false);
                        ServerInfo serverInfo = (ServerInfo) servers.get(i);
                        InetSocketAddress address = new InetSocketAddress(serverInfo.getHost(), serverInfo.getPort());
                        try {
                            socketChannel.connect(address);
                            while (!socketChannel.finishConnect() && failedAttempts < 2) {
                                failedAttempts++;
                                Thread.sleep(500);
                            }
                            socketChannel.close();

                        } catch (Exception e) {
                            socketChannel.close();
                            continue;
                        }

                        if (failedAttempts < 2) {
                            serverInfo.setStatus(1);
                            servers.set(i, serverInfo);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Besides real results, this is called directly with request code 0 and RESULT_OK to start a
     * connection. Apart from request code 100010, the branches are chosen by resultCode: RESULT_OK
     * connects, 1 comes from the server list, 2 from the protocol list and 100 from the
     * subscription screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100010) {
            Objects.toString(data);

        } else if (resultCode == Activity.RESULT_OK) {

            String serverName = new String("United States Servers");
            SharedPreferences userPrefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

            String countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

            // Without a network country code, for example with no SIM, the locale's country is
            // used.
            if (countryCode.isEmpty()) {
                countryCode = Locale.getDefault().getCountry();
            }

            int protocolSelectIndex = userPrefs.getInt("protocol", 0);

            // Protocols 1 to 3 are folded into 0, so from here on they connect the same way
            // protocol 0 does.
            if (protocolSelectIndex == 1 || protocolSelectIndex == 2 || protocolSelectIndex == 3) {
                protocolSelectIndex = 0;
            }

            int serverSelectIndex = userPrefs.getInt("id30", 0);

            // SSTP path: each region maps to a country hint, and a reachable server is picked from
            // serverList.
            if (protocolSelectIndex == 5) {

                int serverIndex = 0;
                if (serverSelectIndex == 0) {
                    serverIndex = this.findServerIndex("");
                } else if (serverSelectIndex == 1) {
                    serverIndex = this.findServerIndex("");
                } else if (serverSelectIndex == 2) {
                    serverIndex = this.findServerIndex("");
                } else if (serverSelectIndex == 3) {
                    serverIndex = this.findServerIndex("");
                } else if (serverSelectIndex == 4) {
                    serverIndex = this.findServerIndex("");
                }

                // No reachable match: a disconnected progress broadcast resets the switch through
                // StatusReceiver.
                if (serverIndex == -1) {
                    Intent progressIntent = new Intent("");
                    progressIntent.putExtra("progress", R.string.state_disconnected);
                    sendBroadcast(progressIntent);
                } else {
                    ServerInfo server = (ServerInfo) serverList.get(serverIndex);

                    // Write SSL preferences & start SstpVpnService
                    SharedPreferences sstpPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // The host and port are committed to the default preferences under
                    // HOME_HOSTNAME and SSL_PORT before the service starts with the connect
                    // action.
                    SharedPreferences.Editor editor = sstpPrefs.edit();
                    editor.putString("HOME_HOSTNAME", server.getHost());
                    editor.putString("SSL_PORT", String.valueOf(server.getPort()));
                    editor.commit();

                    Intent svcIntent = new Intent(this, SstpVpnService.class);
                    svcIntent.setAction("kittoku.osc.connect");
                    startForegroundService(svcIntent);
                }
                return;
            }

            // Protocol 0 ends with secret "3" and port "443", and protocol 4 ends with secret "6"
            // and port "443".
            String defaultSecret = "3";
            String port = "443";
            String selectedPort = "500";
            String secret;
            String address;

            if (protocolSelectIndex != 0 && protocolSelectIndex != 4) {
                secret = "";
                address = "";
            } else {

                // Regions 3 and 4 have no entry here and connect as region 0. For example, id30 4
                // under protocol 0 becomes auto, and 0 is written back to id30.
                if (serverSelectIndex == 3 || serverSelectIndex == 4) {
                    serverSelectIndex = 0;
                }

                if (serverSelectIndex == 0) {

                    if ("".equals(countryCode.toUpperCase())) {
                        address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    } else if (new Random().nextBoolean()) {
                        address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    } else {
                        address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    }

                    // A premium user gets an address decrypted with versionUrl as the key, which
                    // replaces the regional one.
                    if (premiumUnlocked) {
                        address = new String(this.decryptAes(new byte[]{}, this.versionUrl));
                    }
                    serverName = getResources().getString(R.string.server_auto);
                    // The region actually used is written back, so the screen and later connects
                    // agree with it.
                    userPrefs.edit().putInt("id30", 0).commit();
                    secret = "3";
                    selectedPort = "443";
                } else {
                    secret = "";
                    address = "";
                }

                if (serverSelectIndex == 1) {
                    address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    if ("".equals(countryCode.toUpperCase())) {
                        address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    }
                    if (premiumUnlocked) {
                        address = new String(this.decryptAes(new byte[]{}, this.versionUrl));
                    }
                    serverName = getResources().getString(R.string.server_usa);
                    userPrefs.edit().putInt("id30", 1).commit();
                    secret = "3";
                    selectedPort = "443";
                }

                if (serverSelectIndex == 2) {
                    address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    if ("".equals(countryCode.toUpperCase())) {
                        address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                    }
                    if (premiumUnlocked) {
                        address = new String(this.decryptAes(new byte[]{}, this.versionUrl));
                    }
                    serverName = getResources().getString(R.string.server_europe);
                    userPrefs.edit().putInt("id30", 2).commit();
                    secret = "3";
                    selectedPort = "443";
                }

            }

            if (protocolSelectIndex == 1) {

                address = new String(this.decryptAes(new byte[]{}, this.serverKey));

                if ("".equals(countryCode.toUpperCase())) {
                    address = "0.0.0.0";
                }
                if (premiumUnlocked) {
                    address = new String(this.decryptAes(new byte[]{}, this.versionUrl));
                }
                serverName = getResources().getString(R.string.server_auto);
                userPrefs.edit().putInt("id30", 0).commit();
                secret = "2";
            } else if (protocolSelectIndex == 2) {
                port = userPrefs.getString("HTTP_PORT", "");
                address = userPrefs.getString("HTTP_PROXY", "");
                serverName = getResources().getString(R.string.server_auto);
                userPrefs.edit().putInt("id30", 0).commit();
                secret = "4";
            } else if (protocolSelectIndex == 3) {
                serverName = getResources().getString(R.string.server_auto);

                userPrefs.edit().putInt("id30", 0).commit();

                if ("".equals(countryCode.toUpperCase())) {
                    address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                } else if ("".equals(countryCode.toUpperCase())) {
                    address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                } else {
                    address = new String(this.decryptAes(new byte[]{}, this.serverKey));
                }
                secret = "5";
                port = "4000";
                if (premiumUnlocked) {
                    address = new String(this.decryptAes(new byte[]{}, this.versionUrl));
                }
            } else {
                // For protocols 0 and 4 the port comes from the chosen region, which is 443 for
                // all three regions handled above.
                port = selectedPort;
            }

            // Protocol 4 forces secret "6", any other non-zero protocol uses the secret chosen
            // above, and protocol 0 falls back to "3".
            String connectSecret = protocolSelectIndex == 4 ? "6" : protocolSelectIndex != 0 ? secret : defaultSecret;

            Bundle eventBundle = new Bundle();

            eventBundle.putString("Country", countryCode.toUpperCase());
            eventBundle.putString("protocol", String.valueOf(protocolSelectIndex));
            eventBundle.putString("nodesvr", address);

            // Logs the country, the protocol and the chosen address before connecting.
            analytics.logEvent("vpnconnect", eventBundle);

            final String key = this.getPackageName();

            // Extras are namespaced by package name. The service receives the address, port,
            // secret, display name and premium flag.
            Intent vpnServiceIntent = new Intent(this, AppCobberVpnService.class)
                    .putExtra(key + ".ADDRESS", address)
                    .putExtra(key + ".PORT", port)
                    .putExtra(key + ".SECRET", connectSecret)
                    .putExtra(key + ".SVRNAME", serverName)
                    .putExtra(key + ".mSubscribedToInfiniteGas", premiumUnlocked);

            try {
                startService(vpnServiceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultCode == 1) {

            // The server list returns the chosen region in "value". The protocol label is redrawn
            // from preferences, and the flag is drawn from that value.
            int selection = data.getIntExtra("value", 0);
            SharedPreferences prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            int protocolVal = prefs.getInt("protocol", 0);
            if (protocolVal == 0) {
                protocolText.setText("udp");
            } else if (protocolVal == 1) {
                protocolText.setText("tcp");
            } else if (protocolVal == 2) {
                protocolText.setText("https proxy");
            } else if (protocolVal == 3) {
                protocolText.setText("");
            } else if (protocolVal == 4) {
                protocolText.setText("ssl");
            } else if (protocolVal == 5) {
                protocolText.setText("ssl v1");
            }

            if (selection == 0) {
                serverIcon.setImageResource(R.drawable.flag_auto);
                serverText.setText(R.string.server_auto);
            } else if (selection == 1) {
                if (protocolVal == 5) {
                    serverIcon.setImageResource(R.drawable.flag_korea);
                    serverText.setText("Korea Servers");
                } else {
                    serverIcon.setImageResource(R.drawable.flag_usa);
                    serverText.setText(R.string.server_usa);
                }
            } else if (selection == 2) {
                if (protocolVal == 5) {
                    serverIcon.setImageResource(R.drawable.flag_thailand);
                    serverText.setText("Thailand Servers");
                } else {
                    serverIcon.setImageResource(R.drawable.flag_europe);
                    serverText.setText(R.string.server_europe);
                }
            } else if (selection == 3) {
                serverIcon.setImageResource(R.drawable.flag_asia);
                serverText.setText(R.string.server_asia);
            } else if (selection == 4) {
                if (protocolVal == 5) {
                    serverIcon.setImageResource(R.drawable.flag_russia_ssl);
                    serverText.setText("Russian Servers");
                } else {
                    serverIcon.setImageResource(R.drawable.flag_russia);
                    serverText.setText(R.string.server_russia);
                }
            }

        } else if (resultCode == 2) {
            // The protocol list returns its choice in "value". Protocols 1 to 3 also reset the
            // region to auto, so the region block below redraws from the updated id30.
            int protocolSelection = data.getIntExtra("value", 0);
            SharedPreferences userPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

            if (protocolSelection == 0) {
                protocolText.setText("udp");
            } else if (protocolSelection == 1) {
                protocolText.setText("tcp");
                serverIcon.setImageResource(R.drawable.flag_auto);
                serverText.setText(R.string.server_auto);
                userPreferences.edit().putInt("id30", 0).commit();
            } else if (protocolSelection == 2) {
                protocolText.setText("https proxy");
                serverIcon.setImageResource(R.drawable.flag_auto);
                serverText.setText(R.string.server_auto);
                userPreferences.edit().putInt("id30", 0).commit();
            } else if (protocolSelection == 3) {
                protocolText.setText("");
                serverIcon.setImageResource(R.drawable.flag_auto);
                serverText.setText(R.string.server_auto);
                userPreferences.edit().putInt("id30", 0).commit();
            } else if (protocolSelection == 4) {
                protocolText.setText("ssl");
            } else if (protocolSelection == 5) {
                protocolText.setText("ssl v1");
                // Choosing SSTP makes sure a server list is available before the next connect.
                this.refreshServerListIfStale();
            }
            int serverSelection = userPreferences.getInt("id30", 0);
            if (serverSelection == 0) {
                serverIcon.setImageResource(R.drawable.flag_auto);
                serverText.setText(R.string.server_auto);
            } else if (serverSelection == 1) {
                if (protocolSelection == 5) {
                    serverIcon.setImageResource(R.drawable.flag_korea);
                    serverText.setText("Korea Servers");
                } else {
                    serverIcon.setImageResource(R.drawable.flag_usa);
                    serverText.setText(R.string.server_usa);
                }
            } else if (serverSelection == 2) {
                if (protocolSelection == 5) {
                    serverIcon.setImageResource(R.drawable.flag_thailand);
                    serverText.setText("Thailand Servers");
                } else {
                    serverIcon.setImageResource(R.drawable.flag_europe);
                    serverText.setText(R.string.server_europe);
                }
            } else if (serverSelection == 3) {
                serverIcon.setImageResource(R.drawable.flag_asia);
                serverText.setText(R.string.server_asia);
            } else if (serverSelection == 4) {
                if (protocolSelection == 5) {
                    serverIcon.setImageResource(R.drawable.flag_russia_ssl);
                    serverText.setText("Russian Servers");
                } else {
                    serverIcon.setImageResource(R.drawable.flag_russia);
                    serverText.setText(R.string.server_russia);
                }
            }
        } else if (resultCode == 100) {

            // Code 1 buys subscription entry 0, code 2 buys entry 1, and code 3 unlocks premium
            // without a purchase.
            int code = data.getIntExtra("value", 0);

            if (code == 1) {
                purchaseSku(0);
            } else if (code == 2) {
                purchaseSku(1);
            } else if (code == 3) {
                premiumUnlocked = true;
                showPremiumBadge();
            }

        }
    }

    @Override
    public void onAdLoaded(BaseAd baseAd) {
        baseAd.getCreativeId();
    }

    @Override
    public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
    }

    @Override
    public void onAdStart(BaseAd baseAd) {
    }

    @Override
    public void onAdImpression(BaseAd baseAd) {

    }

    @Override
    public void onAdEnd(BaseAd baseAd) {
        // Vungle ad end and play failure both continue the deferred connection, just as the Unity
        // listener does.
        onAdFinished();
    }

    @Override
    public void onAdClicked(BaseAd baseAd) {

    }

    @Override
    public void onAdLeftApplication(BaseAd baseAd) {

    }

    @Override
    public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {
        onAdFinished();
    }

    /**
     * Maps progress codes to UI. The R.string state ids and the numbers 1005 and 1006 drive the
     * connecting and connected views, 1001 marks an error and shows disconnected, and 1002 and
     * 1003 only set statusMessage.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int num = intent.getIntExtra("progress", 0);
            SwitchButton switchButton = findViewById(R.id.connect_switch);
            TextView statusView = findViewById(R.id.connection_status);
            TextView timeInfo = findViewById(R.id.time_info);

            // Each check is independent and the ids are distinct, so at most one of the view
            // updates runs per broadcast.
            if (num == R.string.state_connecting) {
                statusView.setText(R.string.status_connecting);
                timeInfo.setVisibility(View.INVISIBLE);
                switchButton.setCheckedEx(true);
            }
            if (num == R.string.state_connected) {
                statusView.setText(R.string.status_connected);
                switchButton.setCheckedEx(true);
                timeInfo.setVisibility(View.VISIBLE);
                connectionState = "";
            }
            if (num == R.string.state_disconnected) {
                statusView.setText(R.string.status_disconnected);
                switchButton.setCheckedEx(false);
                timeInfo.setVisibility(View.INVISIBLE);
            }
            if (num == 1001) {
                connectionState = "error";
                statusView.setText(R.string.status_disconnected);
                switchButton.setCheckedEx(false);
                timeInfo.setVisibility(View.INVISIBLE);
            }
            if (num == 1005) {
                statusView.setText(R.string.status_connecting);
                timeInfo.setVisibility(View.INVISIBLE);
                switchButton.setCheckedEx(true);
            }
            if (num == 1006) {
                statusView.setText(R.string.status_connected);
                switchButton.setCheckedEx(true);
                timeInfo.setVisibility(View.VISIBLE);
                connectionState = "";
            }
            if (num == 1002) {
                statusMessage = "Timeout";
            }
            if (num == 1003) {
                statusMessage = "This Android Verison lack of vpn function";
            }
        }
    }

    /**
     * Returns 50 when the package lookup fails.
     */
    private int getAppVersionCode() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // ignore
        }
        return 50;
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Destroy billing
        if (billingHelper != null) {
            // The billing connection ends with the activity.
            billingHelper.destroy();
        }
    }

    @Override
    protected void onPause() {
        // The list, with any ping results, is cached whenever the screen leaves the foreground.
        this.saveServersToCache();
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.saveServersToCache();
        super.onStop();
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        int protocol = prefs.getInt("protocol", 0);
        if (protocol == 5) {
            this.refreshServerListIfStale();
        }
        // A live VPN interface is taken as connected. The matching broadcast drives
        // StatusReceiver, so the switch shows the real state after the user returns.
        boolean isServiceRunning = hasVpnInterface();
        if (isServiceRunning) {
            // Set progress to connected
            Intent intent = new Intent("");
            intent.putExtra("progress", R.string.state_connected);
            sendBroadcast(intent);
        } else {
            // Set progress to disconnected
            Intent intent = new Intent("");
            intent.putExtra("progress", R.string.state_disconnected);
            sendBroadcast(intent);
            // A new Unity ad is loaded only while disconnected, ready for the next connect.
            if (UnityAds.isInitialized()) {
                UnityAds.load(adPlacementId, adLoadListener);
            }
        }

        super.onResume();

        // Purchases are queried again on resume only when the billing client reported OK.
        if (billingHelper != null && billingHelper.getBillingClientResponseCode() == BillingResponseCode.OK) {
            // Refresh purchases
            billingHelper.queryPurchases();
        }

    }


}
