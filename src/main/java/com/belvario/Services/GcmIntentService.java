/*
 * Handles each request on the IntentService worker thread. It fetches this install's instance-ID
 * token for SENDER_ID, then subscribes or unsubscribes that token for "/topics/" plus the topic
 * extra. Any other key value does nothing once the token is fetched. An IOException from either
 * the token fetch or pub/sub is logged with the key and topic.
 */
package com.belvario.Services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Subscribes or unsubscribes this install to a GCM topic. Extras: "key" ("subscribe" or
 * "unsubscribe") and "topic".
 */
public class GcmIntentService extends IntentService {
    private static final String SENDER_ID = "belvario";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String key = intent.getStringExtra("key");
        String topic = "/topics/" + intent.getStringExtra("topic");
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            if ("subscribe".equals(key)) {
                pubSub.subscribe(token, topic, null);
            } else if ("unsubscribe".equals(key)) {
                pubSub.unsubscribe(token, topic);
            }
        } catch (IOException e) {
            Log.e("GcmIntentService", key + " " + topic, e);
        }
    }
}
