/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): a custom token signs in as the user
 * that the device API stand-in issued it for; any other token fails.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import stubs.DeviceApiServer;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid = DeviceApiServer.userOfToken(token);
        if (uid == null) {
            return new Task<>(null);
        }
        FirebaseUser user = currentUser = new FirebaseUser(uid);
        return new Task<>(() -> user);
    }
}
