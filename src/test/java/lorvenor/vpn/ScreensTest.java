/*
 * Tests the secondary screens: server list, protocol, settings, subscription and the web page.
 * Each screen is either opened alone or opened from MainActivity with openFrom, and its result is
 * fed back with returnTo the way the system would deliver it. The userinfo preferences are the
 * shared state: screens write picks there and the main screen reads them. clickBack searches the
 * view tree for a button labelled "Back", so no id is needed. The proxy tests use real loopback
 * sockets and wait for the app's worker threads with joinThreadsSince.
 */
package lorvenor.vpn;

import static lorvenor.vpn.MainActivityTest.click;
import static lorvenor.vpn.MainActivityTest.flag;
import static lorvenor.vpn.MainActivityTest.idle;
import static lorvenor.vpn.MainActivityTest.install;
import static lorvenor.vpn.MainActivityTest.joinThreadsSince;
import static lorvenor.vpn.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;
    private SharedPreferences userinfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        userinfo = app.getSharedPreferences("userinfo", 0);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Runs the full create, start and resume; unlike MainActivityTest's open, no new threads
        // are joined.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String dialogMessage() {
        // Drained first, so a dialog posted to the main thread is shown; with no dialog, the test
        // fails here.
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickBack(View view) {
        // Every matching button is clicked while the whole tree is searched depth first; the
        // search does not stop at the first one.
        if (view instanceof Button && "Back".contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickBack(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void clickBack(Activity activity) {
        clickBack(activity.getWindow().getDecorView());
    }

    // Hands a finished screen's result to the main screen that opened it with the given view
    private <T extends Activity> T openFrom(MainActivity main, int opener, Class<T> screen) {
        click(main, opener);
        // The component is checked first, then the screen is built from this same intent, so it
        // sees the extras the main screen sent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(app, screen), intent.getComponent());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void returnTo(MainActivity main, Activity screen) {
        // The screen must have finished; its result code and intent, read from its shadow, reach
        // the main screen's onActivityResult.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private void assertViewStarted(Activity activity, String uri) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Store pages open as an ACTION_VIEW intent with a market: URI.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    private void assertPageStarted(Activity activity, String url) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, started.getStringExtra("URL"));
        // Built from the intent the screen started, so this checks that the URL extra actually
        // gets loaded.
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, started).setup().get();
        // The WebView is the only child of the content frame because WebDetailActivity makes it
        // the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void serverListPickReachesTheMainScreen() {
        // id30 2 preselects row i. Picking row j and pressing Back returns result code 1 with
        // value 3 and saves id30 3, which the main screen shows as Asia.
        userinfo.edit().putInt("id30", 2).commit();
        MainActivity main = open(MainActivity.class);
        serverlist list = openFrom(main, R.id.server_list_layout, serverlist.class);
        assertTrue(checked(list, R.id.i));
        click(list, R.id.j);
        clickBack(list);
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("value", -1));
        assertEquals(3, userinfo.getInt("id30", -1));
        returnTo(main, list);
        assertEquals("Asia Servers", text(main, R.id.server_name));
        assertEquals(R.drawable.flag_asia, flag(main));

        // The list stays usable after its result was read; row u opens a store details page.
        click(list, R.id.u);
        assertViewStarted(list, "market://details?id=com.ovpnspider");
    }

    @Test
    public void serverListOffersOnlyAutoForTcpHttpsAndRudpButAnyForSslV1() {
        // Protocol 1 is tcp. Picking row h shows a dialog, reselects row g, keeps the screen open
        // and saves no id30, so it stays -1.
        userinfo.edit().putInt("protocol", 1).commit();
        serverlist list = open(serverlist.class);
        click(list, R.id.h);
        clickBack(list);
        assertEquals("LorveNor over TCP protocol only support USA servers", dialogMessage());
        assertTrue(checked(list, R.id.g));
        assertFalse(list.isFinishing());
        assertEquals(-1, userinfo.getInt("id30", -1));

        // ssl v1 has its own list and takes any pick
        userinfo.edit().putInt("protocol", 5).commit();
        // Under protocol 5, row h is Korea and is saved as 1, matching the id30 1 that the main
        // screen shows as Korea.
        serverlist sslV1 = open(serverlist.class);
        assertEquals("Korea", text(sslV1, R.id.h));
        click(sslV1, R.id.h);
        clickBack(sslV1);
        assertEquals(1, userinfo.getInt("id30", -1));
    }

    @Test
    public void protocolChoiceIsSavedAndReachesTheMainScreen() {
        // Protocol 2 with id30 2 (Europe), so the reset of the server can be seen below.
        userinfo.edit().putInt("protocol", 2).putInt("id30", 2).commit();
        MainActivity main = open(MainActivity.class);
        vpnprotocol screen = openFrom(main, R.id.protocol_layout, vpnprotocol.class);
        // 1 to 3 fall back to udp
        assertTrue(checked(screen, R.id.radioProtocol0));
        assertFalse(shown(screen, R.id.httpProxyLayout));
        // Only radioProtocol2 shows the proxy fields and the test button, and each click saves the
        // protocol at once.
        click(screen, R.id.radioProtocol2);
        assertEquals(2, userinfo.getInt("protocol", -1));
        assertTrue(shown(screen, R.id.httpProxyLayout));
        assertTrue(shown(screen, R.id.testButton));
        click(screen, R.id.radioProtocol1);
        assertEquals(1, userinfo.getInt("protocol", -1));
        assertFalse(shown(screen, R.id.httpProxyLayout));

        assertFalse(shown(screen, R.id.usernameInput));
        // The auth switch shows the username and password fields; its state is saved, so a fresh
        // screen opens with it on.
        click(screen, R.id.authSwitch);
        assertTrue(shown(screen, R.id.usernameInput));
        assertTrue(shown(screen, R.id.passwordLabel));
        assertTrue(checked(open(vpnprotocol.class), R.id.authSwitch));

        click(screen, R.id.protocolTextLayout);
        // The protocol text opens its help page inside the app through WebDetailActivity.
        assertPageStarted(screen, "https://www.vpnapp.example/protocol.html");

        clickBack(screen);
        // This screen returns result code 2, while the server list returns 1.
        assertEquals(2, shadowOf(screen).getResultCode());
        returnTo(main, screen);
        assertEquals("tcp", text(main, R.id.protocol_name));
        // Switching to tcp resets the server pick to Auto and saves id30 0, since tcp takes no
        // other server.
        assertEquals("Auto", text(main, R.id.server_name));
        assertEquals(0, userinfo.getInt("id30", -1));
    }

    private vpnprotocol proxyScreen(String host, String port) {
        userinfo.edit().putInt("protocol", 4).commit();
        vpnprotocol screen = open(vpnprotocol.class);
        // Shows the proxy fields and the test button, which must be on screen before they are
        // filled.
        click(screen, R.id.radioProtocol2);
        ((EditText) screen.findViewById(R.id.hostInput)).setText(host);
        ((EditText) screen.findViewById(R.id.portInput)).setText(port);
        ((EditText) screen.findViewById(R.id.usernameInput)).setText("ann");
        ((EditText) screen.findViewById(R.id.passwordInput)).setText("pw");
        click(screen, R.id.testButton);
        return screen;
    }

    @Test
    public void testProxyChecksItsFieldsAndConnects() throws Exception {
        // An empty host gives the server message. A host with a port of one space gives the port
        // message, so a blank port counts as missing.
        proxyScreen("", "");
        assertEquals("Please set http_proxy server", dialogMessage());
        proxyScreen("127.0.0.1", " ");
        assertEquals("Please set http_proxy port", dialogMessage());

        // Port 0 takes a free ephemeral port with a backlog of 1 on loopback; the 5-second timeout
        // makes accept fail instead of hanging if the app never connects.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy.setSoTimeout(5000);
            // Taken before the click, so the worker thread that tries the proxy is the one joined.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            proxyScreen("127.0.0.1", String.valueOf(proxy.getLocalPort()));
            // Accepting shows that the app opened a TCP connection to the proxy; closing the
            // socket ends it.
            try (Socket accepted = proxy.accept()) {
                assertTrue(accepted.isConnected());
            }
            joinThreadsSince(before);
            // The four fields are saved in userinfo under the HTTP_ keys when the test runs.
            assertEquals("127.0.0.1", userinfo.getString("HTTP_PROXY", null));
            assertEquals(String.valueOf(proxy.getLocalPort()), userinfo.getString("HTTP_PORT", null));
            assertEquals("ann", userinfo.getString("HTTP_USERNAME", null));
            assertEquals("pw", userinfo.getString("HTTP_PASSWD", null));
            // The request is made of hidden strings: it stops at the code's warning
            assertEquals("Empty key", dialogMessage());
        }
    }

    @Test
    public void testProxyReportsAnUnreachableProxy() throws Exception {
        // The socket is closed right away, so the port has no listener and a connect to it is
        // refused.
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        proxyScreen("127.0.0.1", String.valueOf(port));
        // The proxy is tried off the main thread: the click returns before its answer
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        joinThreadsSince(before);
        // The dialog shows the connect error's message.
        assertEquals("Connection refused", dialogMessage());
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        settingsActivity settings = open(settingsActivity.class);
        click(settings, R.id.u);
        assertViewStarted(settings, "market://details?id=lorvenor.vpn");

        // The share row wraps its send intent in a chooser; the shared text is R.string.f.
        click(settings, R.id.v);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.f), share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, R.id.w);
        assertPageStarted(settings, "https://www.vendor.example/faq.html");
        click(settings, R.id.x);
        assertPageStarted(settings, "https://www.vendor.example/privacy_policy.html");
        // With no app store to take the rate link, the screen stays open
        shadowOf(app).checkActivities(true);
        click(settings, R.id.u);
        assertFalse(settings.isFinishing());
        clickBack(settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void subscriptionRowsReturnTheirValues() {
        // Rows u and v return result code 100 with values 1 and 2; a fresh screen is opened per
        // row because each click finishes it.
        int[][] rows = {{R.id.u, 1}, {R.id.v, 2}};
        for (int[] row : rows) {
            subscription screen = open(subscription.class);
            // Without Play services there is no ad row
            assertFalse(shown(screen, R.id.b));
            click(screen, row[0]);
            assertTrue(screen.isFinishing());
            assertEquals(100, shadowOf(screen).getResultCode());
            assertEquals(row[1], shadowOf(screen).getResultIntent().getIntExtra("value", -1));
        }
        subscription screen = open(subscription.class);
        clickBack(screen);
        // Back returns value 0; the result code is not checked here.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("value", -1));
    }

    private subscription adScreen() {
        // Installing the Play services package shows ad row b, with B and l disabled until an ad
        // has been watched.
        install("com.google.android.gms");
        subscription screen = open(subscription.class);
        assertTrue(shown(screen, R.id.b));
        assertFalse(screen.findViewById(R.id.B).isEnabled());
        assertFalse(screen.findViewById(R.id.l).isEnabled());
        return screen;
    }

    @Test
    public void aWatchedRewardedAdUnlocksPremium() {
        // Trace: z starts the load and shows C; idle finishes the load, hides C and enables B. B
        // plays the ad; idle completes it, enables l and disables B. l returns value 3, and the
        // main screen then shows the premium badge.
        UnityAds.stockAd("Rewarded_Android", UnityAds.UnityAdsShowCompletionState.COMPLETED);
        install("com.google.android.gms");
        MainActivity main = open(MainActivity.class);
        subscription screen = openFrom(main, R.id.subscribe_button, subscription.class);
        assertFalse(screen.findViewById(R.id.B).isEnabled());
        click(screen, R.id.z);
        assertTrue(shown(screen, R.id.C));
        idle();
        assertFalse(shown(screen, R.id.C));
        assertTrue(screen.findViewById(R.id.B).isEnabled());
        click(screen, R.id.B);
        idle();
        assertTrue(screen.findViewById(R.id.l).isEnabled());
        assertFalse(screen.findViewById(R.id.B).isEnabled());
        click(screen, R.id.l);
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("value", -1));
        returnTo(main, screen);
        assertTrue(shown(main, R.id.premium_badge));
    }

    @Test
    public void aFailedLoadOrASkippedAdGivesNoReward() {
        subscription screen = adScreen();
        click(screen, R.id.z);
        // Nothing is stocked, so the load fails with NO_FILL and B stays disabled.
        assertEquals("Sorry, Failed to load rewarded ad  with error: [NO_FILL] No ad in stock", dialogMessage());
        assertFalse(screen.findViewById(R.id.B).isEnabled());

        // The ad loads and plays, but a skipped ending gives no reward, so l stays disabled.
        UnityAds.stockAd("Rewarded_Android", UnityAds.UnityAdsShowCompletionState.SKIPPED);
        click(screen, R.id.z);
        idle();
        click(screen, R.id.B);
        assertEquals("Sorry, Failed to watch rewarded ad because of your skipping the ad ", dialogMessage());
        assertFalse(screen.findViewById(R.id.l).isEnabled());
    }
}
