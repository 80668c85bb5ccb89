/*
 * Settings screen for choosing a tunnel protocol, numbered 0 to 5, and for editing and testing an
 * HTTP proxy; every value lives in the "userinfo" preferences file. onCreate loads the saved
 * protocol, proxy fields and auth-switch state into the views, then wires listeners that write
 * each change back at once with commit(). The test button saves the proxy fields, then starts a
 * worker thread that connects to the proxy, sends a request assembled from decrypt() results, and
 * reports the outcome through showOnUiThread. login_back hands the current protocol field back to
 * the calling activity.
 */
package lorvenor.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The selected protocol is held both in the protocol field and in the "protocol" preference, and
 * each listener below updates the two together.
 */
public class vpnprotocol extends Activity {

    private RadioGroup protocolGroup;
    private RadioButton checkedRadio;
    /**
     * Current protocol number, set in onCreate and by the radio listener, and returned by
     * login_back as the "value" extra.
     */
    int protocol;

    /**
     * Decrypts with AES in ECB mode, which needs no IV. The key is the string's bytes in the
     * platform default charset, so their count must be a valid AES key length (16, 24 or 32). The
     * listed checked exceptions are printed and turned into a null return; unchecked exceptions
     * reach the caller.
     */
    public byte[] decrypt(byte[] encrypted, String keyBytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(encrypted);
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
        // Reached only after one of the caught exceptions, so callers that pass the result to new
        // String get a NullPointerException, which the worker's outer catch then handles.
        return null;
    }

    /**
     * Hides the proxy header and settings block together with the test button, so the test can't
     * be started unless protocol 2 is selected.
     */
    public void hideHttpProxyPanel() {
        View header = findViewById(R.id.httpProxyHeader);
        View panel = findViewById(R.id.httpProxyLayout);
        View testButton = findViewById(R.id.testButton);
        testButton.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        panel.setVisibility(View.GONE);

    }

    /**
     * Hides the username and password rows: label, divider line and input. showProxyFields is the
     * exact mirror, and the auth switch chooses between the two.
     */
    public void hideProxyFields(){
        View usernameLabel = findViewById(R.id.usernameLabel);
        View usernameLine = findViewById(R.id.usernameLine);
        View usernameInput = findViewById(R.id.usernameInput);
        View passwordLabel = findViewById(R.id.passwordLabel);
        View passwordLine= findViewById(R.id.passwordLine);
        View passwordInput= findViewById(R.id.passwordInput);
        usernameLabel.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        usernameLine.setVisibility(View.GONE);
        passwordLine.setVisibility(View.GONE);
        usernameInput.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
    }

    public void showHttpProxyPanel() {
        View header = findViewById(R.id.httpProxyHeader);
        View panel = findViewById(R.id.httpProxyLayout);
        View testButton = findViewById(R.id.testButton);
        testButton.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
    }

    public void showProxyFields(){
        View usernameLabel = findViewById(R.id.usernameLabel);
        View usernameLine = findViewById(R.id.usernameLine);
        View usernameInput = findViewById(R.id.usernameInput);
        View passwordLabel = findViewById(R.id.passwordLabel);
        View passwordLine= findViewById(R.id.passwordLine);
        View passwordInput= findViewById(R.id.passwordInput);
        usernameLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        usernameLine.setVisibility(View.VISIBLE);
        passwordLine.setVisibility(View.VISIBLE);
        usernameInput.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
    }

    // The proxy test runs off the main thread, so its dialogs are shown on it while the screen is open
    private void showOnUiThread(final AlertDialog.Builder builder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * Returns result code 2 with the current protocol under "value" and closes the screen; the
     * caller is expected to read that extra.
     */
    public void login_back(View v){
        Intent intent = new Intent();
        intent.putExtra("value", protocol);
        setResult(2, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature just above must run before setContentView, otherwise Android throws
        // when the feature is requested.
        setContentView(R.layout.vpnprotocol);
        // The light-status-bar flag makes the status bar icons dark, to suit a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // RadioGroup的操作
        protocolGroup = findViewById(R.id.protocolGroup);
        // All preference reads and writes in this screen go to this same private "userinfo" file.
        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        EditText usernameInput = findViewById(R.id.usernameInput);
        EditText passwordInput = findViewById(R.id.passwordInput);
        EditText hostInput = findViewById(R.id.hostInput);
        EditText portInput = findViewById(R.id.portInput);
        String username = preferences.getString("HTTP_USERNAME", "");
        String password = preferences.getString("HTTP_PASSWD", "");
        String proxy = preferences.getString("HTTP_PROXY", "");
        String port = preferences.getString("HTTP_PORT", "");

        // Fields are filled from the saved values, and show empty text when nothing has been
        // stored yet.
        usernameInput.setText(username);
        passwordInput.setText(password);
        hostInput.setText(proxy);
        portInput.setText(port);
        protocol = preferences.getInt("protocol", 0);
        // Stored values 1, 2 and 3 are rewritten to 0, both in the field and in the preference,
        // before the radio button is chosen. For example, a saved 2 ends up with radioProtocol0
        // checked and the proxy panel hidden.
        if( protocol==1 || protocol==2 || protocol==3 ) {
            protocol = 0;
            preferences.edit().putInt("protocol", 0).commit();
        }
        // A value outside 0 to 5 matches no branch, so no radio button is checked and panel
        // visibility is left as the layout defines it.
        if( protocol==2 ){
            protocolGroup.check(R.id.radioProtocol2);
            showHttpProxyPanel();
        }else if( protocol==1) {
            protocolGroup.check(R.id.radioProtocol1);
            hideHttpProxyPanel();
        }else if(protocol==0){
            protocolGroup.check(R.id.radioProtocol0);
            hideHttpProxyPanel();
        }else if(protocol==3){
            protocolGroup.check(R.id.radioProtocol3);
            hideHttpProxyPanel();
        }else if(protocol==4){
            protocolGroup.check(R.id.radioProtocol4);
            hideHttpProxyPanel();
        }else if(protocol==5){
            protocolGroup.check(R.id.radioProtocol5);
            hideHttpProxyPanel();
        }

        // check() above runs before this listener is attached, so restoring the saved choice
        // doesn't write the preference again.
        protocolGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRadio = protocolGroup.findViewById(checkedId);
                SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                // Each option stores its number synchronously via commit(), so the value is on
                // disk before login_back returns it. Only option 2 shows the proxy panel.
                if(checkedId == R.id.radioProtocol0){
                    protocol = 0;
                    preferences.edit().putInt("protocol", 0).commit();
                    hideHttpProxyPanel();
                }else if(checkedId == R.id.radioProtocol1){
                    protocol = 1;
                    preferences.edit().putInt("protocol", 1).commit();
                    hideHttpProxyPanel();
                }else if (checkedId == R.id.radioProtocol2){
                    protocol = 2;
                    preferences.edit().putInt("protocol", 2).commit();
                    showHttpProxyPanel();
                }else if (checkedId == R.id.radioProtocol3){
                    protocol = 3;
                    preferences.edit().putInt("protocol", 3).commit();
                    hideHttpProxyPanel();
                }else if (checkedId == R.id.radioProtocol4){
                    protocol = 4;
                    preferences.edit().putInt("protocol", 4).commit();
                    hideHttpProxyPanel();
                }
                else if (checkedId == R.id.radioProtocol5){
                    protocol = 5;
                    preferences.edit().putInt("protocol", 5).commit();
                    hideHttpProxyPanel();
                }

            }
        });

        // The saved "switch_checked" flag sets both the switch and whether the credential rows are
        // visible; the proxy test reads the same key to decide whether to send credentials.
        SwitchButton switchbutton=findViewById(R.id.authSwitch);
        boolean checked = preferences.getBoolean("switch_checked",false);
        switchbutton.setChecked(checked);
        if (checked){
            showProxyFields();
        }else{
            hideProxyFields();
        }
        switchbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is persisted on every toggle, so the value the test reads always
                // matches what the switch shows.
                if(!isChecked){
                    hideProxyFields();
                    SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                    preferences.edit().putBoolean("switch_checked", false).commit();

                }else{
                    showProxyFields();
                    SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                    preferences.edit().putBoolean("switch_checked", true).commit();
                }
            }
        });

        // 点击空处，隐藏键盘
        findViewById(R.id.rootLayout).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(
                            View v, MotionEvent event) {
                        // getCurrentFocus() returns null when no view has focus, so the resulting
                        // NullPointerException is caught and printed.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Returning true consumes the touch on the root layout.
                        return true;
                    }
                });

        // WebDetailActivity
        RelativeLayout protocol_text = findViewById(R.id.protocolTextLayout);
        // Opens WebDetailActivity with the page address under "URL"; the same bundle is also
        // passed as start options.
        protocol_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("URL","https://www.vpnapp.example/protocol.html");
                intent.putExtras(bundle);
                try {
                    // If the activity can't be started, the exception is caught and a warning
                    // dialog is shown instead of crashing.
                    startActivity(intent, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                    builder.setTitle("Warning").setMessage("Meet a webview bug. It can be solved by upgrading Android").setPositiveButton("",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });

        Button test_button = findViewById(R.id.testButton);
        test_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText usernameInput = findViewById(R.id.usernameInput);
                EditText passwordInput = findViewById(R.id.passwordInput);
                EditText hostInput = findViewById(R.id.hostInput);
                EditText portInput = findViewById(R.id.portInput);
                String host = hostInput.getText().toString().trim();
                // Host and port are required; an empty value shows a warning and stops before
                // anything is saved or any thread starts.
                if( host.isEmpty() ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                    builder.setTitle("Warning").setMessage("Please set http_proxy server").setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
                String port = portInput.getText().toString().trim();
                if( port.isEmpty() ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                    builder.setTitle("Warning").setMessage("Please set http_proxy port").setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Host, port and credentials are saved before the connection attempt, so they
                // persist whether or not the test succeeds. The port is stored as entered text and
                // is parsed only in the worker.
                SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                preferences.edit().putString("HTTP_PROXY", host.trim()).commit();
                preferences.edit().putString("HTTP_PORT", port.trim()).commit();
                preferences.edit().putString("HTTP_USERNAME",usernameInput.getText().toString().trim()).commit();
                preferences.edit().putString("HTTP_PASSWD",passwordInput.getText().toString().trim()).commit();
                // Read once here and captured by the worker, so toggling the switch during a test
                // doesn't affect the request being built.
                boolean checked = preferences.getBoolean("switch_checked",false);

                // Network I/O runs on a new thread because it can't run on the main thread. Every
                // outcome is reported through showOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Try-with-resources closes the channel on every return path and on
                        // exceptions.
                        try (SocketChannel server = SocketChannel.open()) {
                            server.socket().setReceiveBufferSize(64*1024);
                            server.socket().setKeepAlive(true);
                            server.socket().setTcpNoDelay(true);

                            // A non-numeric port throws NumberFormatException, and a port outside
                            // 0 to 65535 throws IllegalArgumentException. Both land in the catch
                            // below and show the exception message.
                            InetSocketAddress socketAddress = new InetSocketAddress(host, Integer.parseInt(port));
                            // A non-blocking connect returns at once, letting the loop below put a
                            // time limit on connection setup.
                            server.configureBlocking(false);
                            server.connect(socketAddress);
                            int conn_score=0;
                            // The counter is checked before each sleep. Trace: a pending connect
                            // sleeps at scores 0 and 1, then fails at score 2, so it waits about 1
                            // second in total. A refused connection makes finishConnect throw,
                            // which goes to the catch.
                            while (!server.finishConnect())
                            {
                                if( conn_score>=2 ) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                                    showOnUiThread(builder.setTitle("Tips").setMessage("cann't connect to http proxy server").setPositiveButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }));
                                    return;
                                }
                                Thread.sleep(500);
                                conn_score++;
                            }
                            // Both buffers hold 1500 bytes. A request longer than that throws
                            // BufferOverflowException at put(), and only the first 1500 bytes of
                            // the reply are examined.
                            ByteBuffer bufferw=ByteBuffer.allocate(1500);
                            ByteBuffer bufferr=ByteBuffer.allocate(1500);

                            StringBuilder stringBuilder=new StringBuilder();

                            String decKey = new String(new byte[]{});

                            // The first decryption gives the key string for the two later ones.
                            // Those produce the request text and the prefix that the credentials
                            // are appended to.
                            byte[] uncrypted_pkbyte = decrypt(new byte[]{}, decKey);
                            String uncrypted_pk = new String(uncrypted_pkbyte);
                            byte[] httpproxy = decrypt(new byte[]{}, uncrypted_pk);
                            String s = new String(httpproxy);
                            stringBuilder.append(s);
                            if (checked) {
                                byte[] http_proxy_authorization_line = decrypt(new byte[]{}, uncrypted_pk);
                                String authLine = new String(http_proxy_authorization_line);
                                // The credentials are "username:password" in Base64 with no line
                                // breaks. For example, "a" and "b" give "a:b", which encodes to
                                // "YTpi". The trimmed values captured above are used.
                                String credentials = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                                authLine += credentials;
                                stringBuilder.append(authLine);
                                // Both branches end the request with a CRLF; the auth branch first
                                // adds the header built from the prefix and credentials.
                                stringBuilder.append("\r\n");
                            } else {
                                stringBuilder.append("\r\n");
                            }
                            // Blocking mode is switched on after the connect, so the write below
                            // sends the buffer and the read waits for the proxy's first reply.
                            server.configureBlocking(true);
                            // flip() sets the limit to the bytes just written and resets the
                            // position, so write() sends exactly the request.
                            bufferw.put(stringBuilder.toString().getBytes()).flip();
                            server.write(bufferw);
                            // Only this first read is examined. A result of -1 (end of stream) or
                            // 0 skips the checks and ends the thread with no dialog.
                            int rr = server.read(bufferr);
                            if(rr>0) {
                                String res = new String(bufferr.array(),0,rr).trim();
                                // The match is a substring test on the trimmed reply, and "200" is
                                // checked before "407". A reply containing neither ends the thread
                                // without any dialog.
                                if (res.contains("200")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                                    showOnUiThread(builder.setTitle("Tips").setMessage("connect to http proxy server successfully").setPositiveButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }));
                                    return;
                                }
                                if(res.contains("407")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                                    showOnUiThread(builder.setTitle("Tips").setMessage("Failed to authenticate with proxy").setPositiveButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }));
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(vpnprotocol.this);
                            showOnUiThread(builder.setTitle("Warning").setMessage(e.getMessage()).setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }));
                        }
                    }
                }).start();
            }
        });
    }
}
