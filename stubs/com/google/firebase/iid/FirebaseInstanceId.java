// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): the token is a
// random UUID made on first use and kept in memory for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** This install's token. */
    public String getToken() {
        // This token is never null, while Firebase's getToken returns null until a token exists.
        if (token == null)
            token = UUID.randomUUID().toString();
        return token;
    }
}
