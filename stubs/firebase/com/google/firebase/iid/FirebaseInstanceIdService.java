/*
 * Stand-in for Firebase's token-refresh service (firebase-iid 17.x is not served). Nothing calls
 * onTokenRefresh by itself: the host (a test) calls it when a token is refreshed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
