// Stand-in for the Play services GoogleCloudMessaging: only the Instance ID scope constant.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
