// Working replacement for Firebase Realtime Database's FirebaseDatabase: the tree is the JSON file
// firebase.json of the stub server (system property "orbit.server").
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
