// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served by
// Maven Central): the result code that GooglePlayServicesUtil's availability check answers.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
