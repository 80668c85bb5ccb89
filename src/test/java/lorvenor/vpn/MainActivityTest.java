/*
 * Drives MainActivity from the outside. Tests seed the userinfo preferences and the cached server
 * list, open the activity, click views and hand back screen results. They then check the visible
 * texts, the started service intents and saved counters such as use_cnt. Every test starts with
 * VPN permission granted and the store package installed, and ends with no purchases held, so no
 * state leaks between tests. The helpers are static so ScreensTest can reuse them. Started
 * services are built by hand with the intents the app sent, so the service side runs without a
 * device.
 */
package lorvenor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.ads.UnityAds;
import com.vungle.ads.InterstitialAd;

import kittoku.osc.service.SstpVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences userinfo;

    @Before
    public void setUp() {
        // A null prepare result means VpnService.prepare reports permission already granted, so a
        // connect goes straight to the service unless a test sets an intent.
        ShadowVpnService.setPrepareResult(null);
        app = RuntimeEnvironment.getApplication();
        userinfo = app.getSharedPreferences("userinfo", 0);
        install("com.android.vending");
    }

    @After
    public void tearDown() {
        // Without this, a purchase given in one test would make the next test's user premium.
        BillingClient.clearPurchases();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; delayed tasks wait for the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void install(String packageName) {
        // A PackageInfo that holds only the package name is enough for the shadow package manager
        // to list the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // Waits for the app's threads started since 'before', then runs what they posted to the main thread
    static void joinThreadsSince(Set<Thread> before) throws InterruptedException {
        // Only default-named threads, "Thread-" plus a number, are joined; named or pooled threads
        // are not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // The 5-second cap per thread makes a stuck thread fail a later assertion instead
                // of hanging the run.
                thread.join(5000);
            }
        }
        // Drained after the joins, so results that the threads posted to the main thread are
        // applied before the test looks.
        idle();
    }

    // The app loads its keys and starts the Unity SDK on threads of their own: wait for those,
    // then run what they and the other SDKs posted to the main thread.
    private MainActivity open() throws InterruptedException {
        // Taken before the build, so only threads started by the activity's setup count as new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        joinThreadsSince(before);
        return activity;
    }

    // ssl v1 with a fresh cached list of one server
    private void cacheServerList(int status) throws Exception {
        // The port is left at its default of 443, which the connect test expects to see copied.
        ServerInfo server = new ServerInfo();
        server.setCountry("KR");
        server.setHost("127.0.0.1");
        server.setStatus(status);
        ArrayList<ServerInfo> list = new ArrayList<>();
        list.add(server);
        // The layout must match what the app reads: one ArrayList of ServerInfo, serialized,
        // deflated, in cacheDir/tmp.bin.
        try (ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(
                new FileOutputStream(app.getCacheDir() + "/tmp.bin")))) {
            out.writeObject(list);
        }
        // commit writes synchronously, so protocol 5 (shown as "ssl v1") and the time are in place
        // before open() builds the activity.
        userinfo.edit().putInt("protocol", 5).putLong("time", System.currentTimeMillis()).commit();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int flag(Activity activity) {
        // Gives the drawable resource the flag ImageView was set from, to compare with an
        // R.drawable flag.
        return shadowOf(((ImageView) activity.findViewById(R.id.server_icon)).getDrawable()).getCreatedFromResId();
    }

    private static boolean premium(MainActivity activity) {
        return activity.findViewById(R.id.premium_badge).getVisibility() == View.VISIBLE;
    }

    private void assertStarted(String action) {
        // getNextStartedService consumes the intent, so two calls in a row check the connect
        // intent and then the disconnect intent, in order.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, SstpVpnService.class), started.getComponent());
        assertEquals(action, started.getAction());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // Opens a screen from its view on the main screen and hands back its result
    private static void receive(Activity activity, int opener, int resultCode, int value) {
        activity.findViewById(opener).performClick();
        // The screen's intent was started for result; receiveResult hands it back with the value
        // extra as if that screen had finished.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, new Intent().putExtra("value", value));
        idle();
    }

    @Test
    public void mainScreenShowsTheSavedProtocolAndPick() throws Exception {
        // Worked pairs: protocol 4 with id30 2 shows "ssl" and Europe, and protocol 5 with id30 1
        // shows "ssl v1" and Korea.
        userinfo.edit().putInt("protocol", 4).putInt("id30", 2).commit();
        MainActivity ssl = open();
        assertEquals("ssl", text(ssl, R.id.protocol_name));
        assertEquals("Europe Servers", text(ssl, R.id.server_name));
        assertEquals(R.drawable.flag_europe, flag(ssl));

        userinfo.edit().putInt("protocol", 5).putInt("id30", 1).commit();
        MainActivity sslV1 = open();
        assertEquals("ssl v1", text(sslV1, R.id.protocol_name));
        assertEquals("Korea Servers", text(sslV1, R.id.server_name));
        assertEquals(R.drawable.flag_korea, flag(sslV1));
    }

    @Test
    public void sslV1ConnectsThroughTheSstpServiceAndDisconnects() throws Exception {
        cacheServerList(1);
        // A non-null prepare intent makes the first connect ask for VPN permission instead of
        // starting the service.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        MainActivity activity = open();
        // The first connect asks for the VPN permission; granting it connects
        click(activity, R.id.connect_switch);
        // The permission screen is started for result; the connect waits for its answer.
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared before the result is handed back, so the connect that follows finds permission
        // granted.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        SharedPreferences sstp = PreferenceManager.getDefaultSharedPreferences(app);
        // The picked server is copied into the default preferences under the SSTP keys; the port
        // is stored as the string "443".
        assertEquals("127.0.0.1", sstp.getString("HOME_HOSTNAME", null));
        assertEquals("443", sstp.getString("SSL_PORT", null));
        // peek leaves the intent in place for assertStarted to consume, while a copy is kept to
        // start the service with.
        Intent connect = shadowOf(app).peekNextStartedService();
        assertStarted("kittoku.osc.connect");

        ServiceController<SstpVpnService> service = Robolectric.buildService(SstpVpnService.class, connect);
        // The real service runs with the app's own connect intent, startId 1; idle delivers its
        // status to the screen.
        service.create().startCommand(0, 1);
        idle();
        assertEquals("Connected", text(activity, R.id.connection_status));
        assertTrue(((SwitchButton) activity.findViewById(R.id.connect_switch)).isChecked());

        click(activity, R.id.connect_switch);
        Intent disconnect = shadowOf(app).peekNextStartedService();
        assertStarted("kittoku.osc.disconnect");
        // The count rises once when the switch disconnects; status broadcasts alone leave it at 0,
        // as the next test shows.
        assertEquals(1, userinfo.getInt("use_cnt", 0));
        // The same service gets the disconnect intent with startId 2 and must stop itself.
        service.withIntent(disconnect).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void sslV1WithNoReachableServerReportsDisconnected() throws Exception {
        // Status 0 marks the only server unreachable, so no server is left to pick.
        cacheServerList(0);
        MainActivity activity = open();
        click(activity, R.id.connect_switch);
        idle();
        // No connect intent was sent, and the switch flips back off with the status reading
        // Disconnected.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(((SwitchButton) activity.findViewById(R.id.connect_switch)).isChecked());
        assertEquals("Disconnected", text(activity, R.id.connection_status));
    }

    @Test
    public void statusBroadcastsSetTheScreenWithoutTriggeringTheSwitch() throws Exception {
        MainActivity activity = open();
        SwitchButton connectSwitch = activity.findViewById(R.id.connect_switch);
        // The engine of the other protocols reports connecting then connected
        Robolectric.buildService(AppCobberVpnService.class).create().startCommand(0, 1);
        idle();
        assertEquals("Connected", text(activity, R.id.connection_status));
        assertTrue(connectSwitch.isChecked());
        // The time line is shown only while connected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_info).getVisibility());

        // Each row is a progress code sent, the status text expected and whether the switch should
        // be on (1) or off (0). For example, 1006 gives status_connected with the switch on.
        // String ids are accepted as codes too.
        int[][] codes = {{1005, R.string.status_connecting, 1}, {1006, R.string.status_connected, 1},
                {1001, R.string.status_disconnected, 0}, {R.string.state_connecting, R.string.status_connecting, 1},
                {R.string.state_disconnected, R.string.status_disconnected, 0}};
        for (int[] code : codes) {
            // Rows are applied in order, so the last row leaves the screen disconnected.
            app.sendBroadcast(new Intent("").putExtra("progress", code[0]));
            idle();
            assertEquals(app.getString(code[1]), text(activity, R.id.connection_status));
            assertEquals(code[2] == 1, connectSwitch.isChecked());
        }
        // Only the app itself reaches the receiver, and a broadcast with no progress changes nothing
        int flags = -1;
        // flags stays -1 if StatusReceiver was never registered, which fails the assertion below.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof MainActivity.StatusReceiver) {
                flags = wrapper.flags;
            }
        }
        // Not exported, so broadcasts from other apps cannot reach the receiver.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags);
        // With no progress extra, the status stays at the Disconnected of the last row.
        app.sendBroadcast(new Intent(""));
        idle();
        assertEquals("Disconnected", text(activity, R.id.connection_status));
        // Neither a connect nor a disconnect was started from the switch
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, userinfo.getInt("use_cnt", 0));
    }

    @Test
    public void switchingOffOtherProtocolsStopsTheirEngine() throws Exception {
        MainActivity activity = open();
        ServiceController<AppCobberVpnService> engine = Robolectric.buildService(AppCobberVpnService.class);
        // The engine is started directly, so the switch is on before it is clicked to go off.
        engine.create().startCommand(0, 1);
        idle();
        click(activity, R.id.connect_switch);
        idle();
        assertEquals("Disconnected", text(activity, R.id.connection_status));
        // Switching off stops the other protocols' engine itself; no disconnect intent goes to the
        // SSTP service.
        assertTrue(shadowOf(engine.get()).isStoppedBySelf());
        assertEquals(1, userinfo.getInt("use_cnt", 0));
    }

    // Switches on, expecting the connect at once or after an ad has played, then switches off
    private void connectAndDisconnect(MainActivity activity, boolean afterAd) {
        // When an ad is due, the connect waits: nothing is started until idle lets the ad play to
        // its end.
        click(activity, R.id.connect_switch);
        if (afterAd) {
            assertNull(shadowOf(app).getNextStartedService());
            idle();
        }
        assertStarted("kittoku.osc.connect");
        click(activity, R.id.connect_switch);
        assertStarted("kittoku.osc.disconnect");
    }

    @Test
    public void everyOtherConnectShowsAStockedAdFirst() throws Exception {
        // Ads are tried only on odd-numbered connects. The 1st plays the Unity ad, the 3rd plays
        // the Vungle ad, and the 5th finds none left. Even-numbered connects never wait.
        UnityAds.stockAd("Interstitial_Android", UnityAds.UnityAdsShowCompletionState.COMPLETED);
        InterstitialAd.stock("");
        cacheServerList(1);
        MainActivity activity = open();
        connectAndDisconnect(activity, true); // Unity's
        connectAndDisconnect(activity, false); // skips Vungle's, still in stock
        connectAndDisconnect(activity, true); // Vungle's
        connectAndDisconnect(activity, false);
        connectAndDisconnect(activity, false); // none in stock
    }

    @Test
    public void aRewardMakesThePremiumUserWhoGetsNoAd() throws Exception {
        InterstitialAd.stock("");
        cacheServerList(1);
        MainActivity activity = open();
        // Result code 100 with value 3 is what the subscription screen returns after a watched
        // reward.
        receive(activity, R.id.subscribe_button, 100, 3);
        assertTrue(premium(activity));
        // The Vungle ad is still in stock, yet the connect starts at once with no idle, so premium
        // users skip ads.
        click(activity, R.id.connect_switch);
        assertStarted("kittoku.osc.connect");
    }

    @Test
    public void opensWithBillingSetUpAndTheStoreAnswersUnpaid() throws Exception {
        MainActivity activity = open();
        assertFalse(premium(activity));
        // Values 1 and 2 are the two product rows, and each starts a purchase flow. With nothing
        // bought, the store answers unpaid and premium stays off.
        receive(activity, R.id.subscribe_button, 100, 1);
        receive(activity, R.id.subscribe_button, 100, 2);
        // Billing was set up and knew both products, so no error dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(premium(activity));
    }

    @Test
    public void aPurchaseIsAcknowledgedAndUnlocksPremium() throws Exception {
        MainActivity activity = open();
        // Given before the purchase flow starts, so the flow ends with this purchase.
        Purchase bought = BillingClient.givePurchase("");
        receive(activity, R.id.subscribe_button, 100, 1);
        assertTrue(bought.isAcknowledged());
        assertTrue(premium(activity));

        // Found through queryPurchases on resume
        BillingClient.clearPurchases();
        // A new activity with nothing owned starts non-premium; the earlier premium state does not
        // carry over.
        ActivityController<MainActivity> resumed = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(premium(resumed.get()));
        Purchase owned = BillingClient.givePurchase("");
        // The purchase exists only after setup, so premium here shows that the resume path queried
        // the store again.
        resumed.pause().resume();
        idle();
        assertTrue(owned.isAcknowledged());
        assertTrue(premium(resumed.get()));
    }
}
