package lorvenor.vpn;

/**
 * The app's drawable resource ids under the names its code uses.
 */
public final class DrawableIds {
    public static final int flag_asia = R.drawable.flag_asia;
    public static final int flag_auto = R.drawable.flag_auto;
    public static final int flag_europe = R.drawable.flag_europe;
    public static final int flag_korea = R.drawable.flag_korea;
    public static final int flag_russia = R.drawable.flag_russia;
    public static final int flag_russia_ssl = R.drawable.flag_russia_ssl;
    public static final int flag_thailand = R.drawable.flag_thailand;
    public static final int flag_usa = R.drawable.flag_usa;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int ic_notification_large = R.drawable.ic_notification_large;
}
