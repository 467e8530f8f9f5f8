// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions only, kept in a
// process-wide set that tests can read; every subscribe/unsubscribe task succeeds.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (subscribedTopics) {
            // Kept only in this process's memory; nothing reaches Firebase Cloud Messaging.
            subscribedTopics.add(topic);
        }
        return new Task<>(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (subscribedTopics) {
            subscribedTopics.remove(topic);
        }
        return new Task<>(null);
    }

    /** Test hook (not part of the real API): a copy of the topics currently subscribed. */
    public static Set<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(subscribedTopics));
        }
    }

    /** Test hook (not part of the real API): forget all subscriptions. */
    public static void clearSubscribedTopics() {
        synchronized (subscribedTopics) {
            subscribedTopics.clear();
        }
    }
}
