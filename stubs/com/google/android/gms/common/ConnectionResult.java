// Stand-in for Google Play services (com.google.android.gms:play-services-base), which no
// registry here serves.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
