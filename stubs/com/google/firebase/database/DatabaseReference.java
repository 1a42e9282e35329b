// Stand-in for the Firebase Realtime Database reference (com.google.firebase.database.DatabaseReference):
// reads its node from the local JSON file named by FirebaseDatabase.FILE_PROPERTY.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** The file is read every time, so there is nothing to keep in sync. */
    public void keepSynced(boolean keep) {
    }

    /**
     * A single read of this node, answered on the main thread: onDataChange with the node (an
     * absent node gives a snapshot whose value is null), or onCancelled when the property is unset
     * or the file can't be read or parsed.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        Runnable answer;
        try {
            if (file == null)
                throw new IOException("system property " + FirebaseDatabase.FILE_PROPERTY + " is not set");
            DataSnapshot snapshot;
            // Unlike Firebase, which reads away from the caller's thread, this read blocks the
            // caller while it reads and parses the whole file.
            try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
                snapshot = new DataSnapshot(JsonParser.parseReader(reader));
            }
            for (String name : path.split("/"))
                snapshot = snapshot.child(name);
            final DataSnapshot node = snapshot;
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(node);
                }
            };
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Can't read the database file: " + e);
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
