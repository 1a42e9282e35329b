// Stand-in for the Firebase Realtime Database reference (com.google.firebase.database.DatabaseReference):
// reads its node from the local JSON file named by FirebaseDatabase.FILE_PROPERTY.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** The file is read every time, so there is nothing to keep in sync. */
    public void keepSynced(boolean keep) {
    }

    /**
     * A single read of this node. The answer is posted to the main thread: onDataChange with the
     * node (absent nodes give a snapshot whose value is null), or onCancelled when the property is
     * unset or the file can't be read or parsed.
     */
    public void a(final ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (file == null) {
            final DatabaseError error = new DatabaseError("No database file: system property " + FirebaseDatabase.FILE_PROPERTY + " is not set");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        JsonElement node;
        try (Reader reader = new FileReader(file)) {
            node = JsonParser.parseReader(reader);
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Can't read " + file + ": " + e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(node);
        for (String name : path.split("/"))
            snapshot = snapshot.child(name);
        final DataSnapshot result = snapshot;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(result);
            }
        });
    }
}
