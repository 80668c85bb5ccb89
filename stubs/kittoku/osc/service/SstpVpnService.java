// Stand-in for the SSTP VPN client's service (kittoku.osc.service.SstpVpnService), which no
// registry here serves. It opens no tunnel: it reports the connect steps and stops on disconnect.
package kittoku.osc.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.preference.PreferenceManager;
import android.util.Log;

public class SstpVpnService extends VpnService {

    private void sendProgress(int progress) {
        // The app's status action
        Intent intent = new Intent("");
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("kittoku.osc.connect".equals(intent.getAction())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Log.i("SstpVpnService", "connect to " + prefs.getString("HOME_HOSTNAME", "")
                    + ":" + prefs.getString("SSL_PORT", ""));
            sendProgress(1005);
            sendProgress(1006);
        } else if ("kittoku.osc.disconnect".equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
