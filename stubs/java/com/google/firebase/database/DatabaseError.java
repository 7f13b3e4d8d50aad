// Stand-in for Firebase Realtime Database's error (see FirebaseDatabase.java).
package com.google.firebase.database;

public class DatabaseError {
}
