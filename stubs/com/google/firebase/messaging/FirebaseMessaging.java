// Stand-in for Firebase Cloud Messaging's topic subscriptions (com.google.firebase.messaging.FirebaseMessaging):
// subscriptions are recorded in memory only.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Subscribes to topic. */
    public void subscribeToTopic(String topic) {
        // Any name is stored here; Firebase throws IllegalArgumentException for an invalid topic
        // name.
        topics.add(topic);
    }
}
