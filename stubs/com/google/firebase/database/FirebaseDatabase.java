// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase).
// There is no server: the data is the JSON file named by the system property firebase.database.file,
// whose root object is the database root. It is read anew on every read; nothing is written or cached.
package com.google.firebase.database;

public class FirebaseDatabase {

    /** The system property naming the local JSON file that holds the database. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Nothing is cached here, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** The reference to the node at path, such as "app_config" or "a/b". */
    public DatabaseReference getReference(String path) {
        // This stub accepts any path unchecked, unlike Firebase, which throws a DatabaseException
        // for characters such as '.', '#' or '$'.
        return new DatabaseReference(path);
    }
}
