// Stand-in for Firebase's instance id, not rebuilt: the instance gives this app install's token,
// made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    /** The instance. */
    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** The instance, under its other name. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token. */
    public String b() {
        return token;
    }
}
