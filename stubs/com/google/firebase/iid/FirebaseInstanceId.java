/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which needs a Firebase project and
 * Google Play services: this device has neither, so it gives no push token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The push token: none here, as on a device without Google Play services. */
    public String getToken() {
        return null;
    }
}
