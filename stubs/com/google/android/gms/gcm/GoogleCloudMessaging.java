// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served
// by Maven Central): the scope of GCM tokens that InstanceID issues.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
