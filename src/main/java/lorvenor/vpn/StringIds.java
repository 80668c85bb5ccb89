package lorvenor.vpn;

/**
 * The app's string resource ids under the names its code uses.
 */
public final class StringIds {
    public static final int f = R.string.f;
    public static final int server_asia = R.string.server_asia;
    public static final int server_auto = R.string.server_auto;
    public static final int server_europe = R.string.server_europe;
    public static final int server_russia = R.string.server_russia;
    public static final int server_usa = R.string.server_usa;
    public static final int state_connected = R.string.state_connected;
    public static final int state_connecting = R.string.state_connecting;
    public static final int state_disconnected = R.string.state_disconnected;
    public static final int status_connected = R.string.status_connected;
    public static final int status_connecting = R.string.status_connecting;
    public static final int status_disconnected = R.string.status_disconnected;
}
