package lorvenor.vpn;

/**
 * The app's id resource ids under the names its code uses.
 */
public final class ViewIds {
    public static final int B = R.id.B;
    public static final int C = R.id.C;
    public static final int a = R.id.a;
    public static final int ad_container = R.id.ad_container;
    public static final int authSwitch = R.id.authSwitch;
    public static final int b = R.id.b;
    public static final int connect_switch = R.id.connect_switch;
    public static final int connection_status = R.id.connection_status;
    public static final int g = R.id.g;
    public static final int h = R.id.h;
    public static final int hostInput = R.id.hostInput;
    public static final int httpProxyHeader = R.id.httpProxyHeader;
    public static final int httpProxyLayout = R.id.httpProxyLayout;
    public static final int i = R.id.i;
    public static final int j = R.id.j;
    public static final int k = R.id.k;
    public static final int l = R.id.l;
    public static final int passwordInput = R.id.passwordInput;
    public static final int passwordLabel = R.id.passwordLabel;
    public static final int passwordLine = R.id.passwordLine;
    public static final int portInput = R.id.portInput;
    public static final int premium_badge = R.id.premium_badge;
    public static final int promo_layout = R.id.promo_layout;
    public static final int protocolGroup = R.id.protocolGroup;
    public static final int protocolTextLayout = R.id.protocolTextLayout;
    public static final int protocol_layout = R.id.protocol_layout;
    public static final int protocol_name = R.id.protocol_name;
    public static final int radioProtocol0 = R.id.radioProtocol0;
    public static final int radioProtocol1 = R.id.radioProtocol1;
    public static final int radioProtocol2 = R.id.radioProtocol2;
    public static final int radioProtocol3 = R.id.radioProtocol3;
    public static final int radioProtocol4 = R.id.radioProtocol4;
    public static final int radioProtocol5 = R.id.radioProtocol5;
    public static final int radio_asia = R.id.radio_asia;
    public static final int radio_auto = R.id.radio_auto;
    public static final int radio_europe = R.id.radio_europe;
    public static final int radio_russia = R.id.radio_russia;
    public static final int radio_usa = R.id.radio_usa;
    public static final int rootLayout = R.id.rootLayout;
    public static final int server_icon = R.id.server_icon;
    public static final int server_list_layout = R.id.server_list_layout;
    public static final int server_name = R.id.server_name;
    public static final int settings_button = R.id.settings_button;
    public static final int subscribe_button = R.id.subscribe_button;
    public static final int testButton = R.id.testButton;
    public static final int time_info = R.id.time_info;
    public static final int u = R.id.u;
    public static final int usernameInput = R.id.usernameInput;
    public static final int usernameLabel = R.id.usernameLabel;
    public static final int usernameLine = R.id.usernameLine;
    public static final int v = R.id.v;
    public static final int w = R.id.w;
    public static final int x = R.id.x;
    public static final int z = R.id.z;
}
