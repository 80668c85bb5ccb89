// Stand-in for the VPN engine of the udp, tcp, https proxy, rudp and ssl protocols, whose code is
// not part of this source. It opens no tunnel: it reports connecting and connected, and on the
// app's disconnect broadcast (progress 1) reports disconnected and stops.
package lorvenor.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

public class AppCobberVpnService extends VpnService {

    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("progress", 0) == 1) {
                sendProgress(R.string.state_disconnected);
                stopSelf();
            }
        }
    };

    private void sendProgress(int progress) {
        // The app's status action
        Intent intent = new Intent("");
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(disconnectReceiver, new IntentFilter(""), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendProgress(R.string.state_connecting);
        sendProgress(R.string.state_connected);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(disconnectReceiver);
        super.onDestroy();
    }
}
