// Stand-in for the Firebase Realtime Database error (com.google.firebase.database.DatabaseError):
// why a read of the local file failed.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
