package lorvenor.vpn;

/**
 * The app's raw resource ids under the names its code uses.
 */
public final class RawIds {
    public static final int trust_store = R.raw.trust_store;
}
