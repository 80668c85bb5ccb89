/*
 * Lets the user choose a server region from five radio buttons, stores the choice as an integer
 * under "id30" in the private "userinfo" preferences, and hands it back to the calling screen.
 * onCreate picks layout c when the stored "protocol" is 5 and layout b otherwise, then checks the
 * button matching the saved code. login_back reads the checked button back into a code. For
 * protocols 1, 2 and 3 it refuses any non-Auto code: it warns, rechecks Auto and returns without
 * saving or finishing. Both methods look up the radio ids g to k, so whichever layout is shown is
 * expected to contain all five.
 */
package lorvenor.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class serverlist extends Activity {

    /**
     * Current region code, 0 to 4. onCreate loads it from "id30" and login_back overwrites it from
     * the radio state.
     */
    private int selectedServer = 0;

    /**
     * Maps the checked radio button to a code: Auto 0, us 1, europe 2, asia 3, russia 4 (Korea
     * and Thailand stand at 1 and 2 for ssl v1). If nothing is checked, the code falls back to 0,
     * the same as Auto.
     */
    public void login_back(View view) {
        SharedPreferences sp = getSharedPreferences("userinfo",
                Activity.MODE_PRIVATE);


        RadioButton radioButton_Auto = this.findViewById(R.id.g);
        RadioButton radioButton_us = this.findViewById(R.id.h);
        RadioButton radioButton_europe = this.findViewById(R.id.i);
        RadioButton radioButton_asia = this.findViewById(R.id.j);
        RadioButton radioButton_russia = this.findViewById(R.id.k);

        if (radioButton_Auto.isChecked())
            selectedServer = 0;
        else if (radioButton_us.isChecked())
            selectedServer = 1;
        else if (radioButton_europe.isChecked())
            selectedServer = 2;
        else if (radioButton_asia.isChecked())
            selectedServer = 3;
        else if (radioButton_russia.isChecked())
            selectedServer = 4;
        else
            selectedServer = 0;



        // Only a specific region is restricted, and Auto (0) passes under every protocol. For
        // example, protocol 2 with europe checked gives code 2, shows the HttpsProxy warning,
        // checks Auto and returns early, so the screen stays open until the user taps back again.
        if (selectedServer > 0)
        {
            // A protocol that was never stored reads as 0, which matches no branch and falls
            // through to saving.
            final int protocol = sp.getInt("protocol", 0);
            if (protocol == 1)
            {
                new AlertDialog.Builder(this).setTitle("Warning")
                        .setMessage("LorveNor over TCP protocol only support USA servers")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

                selectedServer = 0;
                radioButton_Auto.setChecked(true);
                return;
            }
            else if (protocol == 2)
            {
                new AlertDialog.Builder(this).setTitle("Warning")
                        .setMessage("LorveNor over HttpsProxy protocol only support USA servers")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                selectedServer = 0;
                radioButton_Auto.setChecked(true);
                return;
            }
            else if (protocol == 3)
            {
                new AlertDialog.Builder(this).setTitle("Warning")
                        .setMessage("LorveNor over RUDP protocol only support USA servers")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

                selectedServer = 0;
                radioButton_Auto.setChecked(true);
                return;
            }
        }


        // commit() writes synchronously before the activity finishes, so the next onCreate reads
        // the new value.
        sp.edit().putInt("id30", selectedServer).commit();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("value", selectedServer); // selected position
        // The result code is 1, not RESULT_OK, so the caller has to match on 1 and read the extra
        // "value".
        this.setResult(1, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences sp = getSharedPreferences("userinfo",
                Activity.MODE_PRIVATE);

        final int protocol = sp.getInt("protocol", 0);
        // Protocol 5 gets layout c. Every other value, including a missing one (0), gets layout b.
        if (protocol == 5)
            setContentView(R.layout.c);
        else
            setContentView(R.layout.b);

        RadioButton radioButton_Auto = this.findViewById(R.id.g);
        RadioButton radioButton_us = this.findViewById(R.id.h);
        RadioButton radioButton_europe = this.findViewById(R.id.i);
        RadioButton radioButton_asia = this.findViewById(R.id.j);
        RadioButton radioButton_russia = this.findViewById(R.id.k);


        // Tapping the row with id u opens a store details page for a fixed package id through the
        // market scheme.
        RelativeLayout storeRow = this
                .findViewById(R.id.u);
        storeRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ "com.ovpnspider"));
                startActivity(intent);
            }

        });


        // permitAll turns off StrictMode detection for this thread, so disk or network work on the
        // UI thread is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Stored codes outside 0 to 4 fall to the last branch and show Auto checked.
        // selectedServer keeps the odd value until login_back reassigns it.
        selectedServer = sp.getInt("id30", 0);
        if (selectedServer == 0)
            radioButton_Auto.setChecked(true);
        else if (selectedServer == 1)
            radioButton_us.setChecked(true);
        else if (selectedServer == 2)
            radioButton_europe.setChecked(true);
        else if (selectedServer == 3)
            radioButton_asia.setChecked(true);
        else if (selectedServer == 4)
            radioButton_russia.setChecked(true);
        else
            radioButton_Auto.setChecked(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
