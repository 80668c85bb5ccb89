package lorvenor.vpn;

/**
 * The app's layout resource ids under the names its code uses.
 */
public final class LayoutIds {
    public static final int activity_main = R.layout.activity_main;
    public static final int b = R.layout.b;
    public static final int c = R.layout.c;
    public static final int d = R.layout.d;
    public static final int e = R.layout.e;
    public static final int vpnprotocol = R.layout.vpnprotocol;
}
