/*
 * A settings screen on layout d with four tappable rows. Rate opens this app's store page. Share
 * sends a text resource through a chooser. FAQ and privacy each start WebDetailActivity with a
 * fixed page address under the extra key "URL". Launch failures are caught: rate only logs them,
 * while the two web rows also show a warning dialog. login_back simply closes the screen.
 */
package lorvenor.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class settingsActivity extends Activity {

    /**
     * finish() without setResult, so a caller waiting for a result receives RESULT_CANCELED.
     */
    public void login_back(View view) {

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d);

        RelativeLayout options_rate = findViewById(R.id.u);
        RelativeLayout options_share = findViewById(R.id.v);
        RelativeLayout options_faq = findViewById(R.id.w);
        RelativeLayout options_privacy = findViewById(R.id.x);


        options_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Uses the running package name, so the store link always points at whichever
                // package is installed.
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                // If nothing on the device handles the market scheme, the exception is only logged
                // and the tap has no visible effect.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app store on the device takes the market scheme
                    e.printStackTrace();
                }
            }
        });

        options_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text comes from string resource f, and the chooser is titled with
                // this activity's title.
                String shareText = getResources().getString(R.string.f);

                sendIntent.putExtra(Intent.EXTRA_TEXT,shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getTitle()));
            }
        });

        options_faq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent webDetail = new Intent(getApplicationContext(), WebDetailActivity.class);
                Bundle bundle = new Bundle();

                String url = "https://www.vendor.example/faq.html";

                // The address travels as the "URL" extra on the intent.
                bundle.putString("URL", url);
                webDetail.putExtras(bundle);
                try {
                    // The same bundle is also passed as the start options. Any exception from the
                    // launch is caught and turned into the warning dialog below.
                    startActivity(webDetail,bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(settingsActivity.this).setTitle("Warning")
                            .setMessage("Meet a webview bug. It can be solved by upgrading Android")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();

                }
            }
        });

        options_privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent webDetail = new Intent(getApplicationContext(), WebDetailActivity.class);
                Bundle bundle = new Bundle();

                String url = "https://www.vendor.example/privacy_policy.html";

                // Same hand-off as the FAQ row, differing only in the page address.
                bundle.putString("URL", url);
                webDetail.putExtras(bundle);

                try {
                    startActivity(webDetail,bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(settingsActivity.this).setTitle("Warning")
                            .setMessage("Meet a webview bug. It can be solved by upgrading Android")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();

                }
            }
        });

    }
}
