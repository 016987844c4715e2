// Stand-in for Google Play services (a program on the device, absent here): the result of
// connecting a GoogleApiClient. Only the members the tracker uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
