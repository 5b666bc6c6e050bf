/*
 * Stores each refreshed Firebase push token under the "push_token" preference and, only while the
 * "is_user_logged_in" flag is set, registers it with the server through ApiRepository along with a
 * short device description.
 */
package com.lorleto.provider.fcm;

import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.utils.Prefs;

public class FirebaseInstanceIDService extends com.google.firebase.iid.FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        String refreshedToken  = FirebaseInstanceId.getInstance().getToken();
        Log.d("onTokenRefresh: " , refreshedToken);
        // Saved before the login check, so the token is stored whether or not it is sent now.
        Prefs.saveString("push_token",refreshedToken);
        if(Prefs.getBoolean("is_user_logged_in")){
            sendRegistrationToServer(refreshedToken);
        }
    }

    private void sendRegistrationToServer(String refreshedToken){
        // Built from the device model and OS release, for example "Android Pixel 3 OS: 10".
        String deviceInfo = "Android " + Build.MODEL + " OS: " + Build.VERSION.RELEASE;
        ApiRepository.getInstance().registerForPush(refreshedToken, "android", 11 , deviceInfo ,null );
    }

}
