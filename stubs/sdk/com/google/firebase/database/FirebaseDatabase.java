// Stand-in for Firebase Realtime Database's FirebaseDatabase: the database at a URL, read over its
// REST interface (see DatabaseReference).
package com.google.firebase.database;

public class FirebaseDatabase {
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(url.replaceAll("/+$", ""));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(url);
    }
}
