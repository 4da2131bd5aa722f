// Stand-in for the Play services GcmPubSub: topic (un)subscriptions kept in a static in-memory set; talks to no server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class GcmPubSub {

    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9_.~%-]{1,900}");

    private static final Set<String> subscribedTopics = new TreeSet<String>();

    private static GcmPubSub instance;

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /** Topics must read "/topics/NAME" (IllegalArgumentException otherwise); the token must be non-empty. */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        check(registrationToken, topic);
        synchronized (subscribedTopics) {
            subscribedTopics.add(topic);
        }
    }

    public void unsubscribe(String registrationToken, String topic) throws IOException {
        check(registrationToken, topic);
        synchronized (subscribedTopics) {
            subscribedTopics.remove(topic);
        }
    }

    /** Stand-in extra: a sorted copy of the topics subscribed now (as given, e.g. "/topics/NoticiasAndroid"). */
    public static Set<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return new TreeSet<String>(subscribedTopics);
        }
    }

    private static void check(String registrationToken, String topic) {
        if (registrationToken == null || registrationToken.length() == 0) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }
}
