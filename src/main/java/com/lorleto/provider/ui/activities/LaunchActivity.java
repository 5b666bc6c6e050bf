/*
 * Entry screen with no layout of its own. It settles the saved language and, for a logged-in user,
 * re-registers the push token. On every resume it then checks the app version before routing on.
 * openMainOrLogin opens MainActivity or LoginActivity and finishes this activity. It is reached
 * when no update is needed, when the user cancels an optional update, or when the version request
 * fails. A forced update dialog offers only the update button, so the user cannot move past this
 * screen.
 */
package com.lorleto.provider.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorleto.provider.R;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.VersionInfo;
import com.lorleto.provider.utils.CurrencyFormat;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.LoadingDialog;

import java.util.Locale;

public class LaunchActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        loadingDialog = new LoadingDialog(this);

        String language = Prefs.getString("provider_language");

        // First launch: store the device language as it is, e.g. "en", the lower case every reader
        // compares with. The currency language is applied only when a saved value already existed.
        if (language.equals("") )
        {
            language = Locale.getDefault().getLanguage();
            Prefs.saveString("provider_language",language);
        }
        else
        {
            Prefs.saveString("provider_language",language);
            CurrencyFormat.setLanguage(this,language);
        }

        // Push registration runs only for a logged-in user. A saved token is preferred, and the
        // Firebase token is fetched only when none is saved. A null or empty token skips
        // registration, and the null callback means the result is ignored.
        if (Prefs.getBoolean("is_user_logged_in")) {

            String pushToken = Prefs.getString("push_token");

            if (pushToken.length() == 0)
                pushToken = FirebaseInstanceId.getInstance().getToken();

            if (pushToken != null && pushToken.length() > 0) {

                Prefs.saveString("push_token", pushToken);

                String deviceInfo = "Android " + Build.MODEL + " OS: " + Build.VERSION.RELEASE;
                String os = "android";

                ApiRepository.getInstance().registerForPush(pushToken,
                        os,
                        11,
                        deviceInfo,
                        null);
            }
        }
    }

    /**
     * Chooses the next screen from the same login flag LoginActivity sets, then finishes so that
     * back does not return here.
     */
    private void  openMainOrLogin() {

        if (Prefs.getBoolean("is_user_logged_in")) {

            Intent homeIntent = new Intent(this, MainActivity.class);
            startActivity(homeIntent);
        } else {

            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }

        finish();
    }

    /**
     * The version check repeats on every resume, so returning from the update link shows the
     * dialog again if an update is still required.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkForUpdate();
    }

    private void checkForUpdate() {

        // The loading dialog is not shown while the activity is already finishing.
        if (!isFinishing())
            loadingDialog.show();

        ApiRepository.getInstance().getAppVersion(new ApiCallback<VersionInfo>() {
            @Override
            public void onSuccess (final VersionInfo versionInfo) {

                // The callback may arrive after the activity is finishing or destroyed, so the
                // dismiss is guarded.
                if (loadingDialog != null && loadingDialog.isShowing()) {

                    if (!isFinishing() && !isDestroyed())
                        loadingDialog.dismiss();

                }

                if (versionInfo.getUpdate()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LaunchActivity.this, R.style.AlertDialogCustom));

                    builder.setTitle(getResources().getString(R.string.check_for_update));
                    if (versionInfo.getUpdate())
                        builder.setMessage(getResources().getString(R.string.msg_update));
                    else
                        builder.setMessage(getResources().getString(R.string.msg_no_update));


                    builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the update link. The activity does not finish here, and the
                            // check runs again on the next resume.
                            Navigator.openUri(LaunchActivity.this, versionInfo.getLink());
                        }
                    });

                    // A forced update offers no way to skip it
                    if (!versionInfo.getForce()) {
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                openMainOrLogin();
                            }
                        });
                    }

                    builder.create();
                    builder.show();

                } else {
                    openMainOrLogin();
                }
            }

            // onFinish and onError both continue to the next screen, so a failed version check
            // never blocks the user.
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                openMainOrLogin();
            }

            @Override
            public void onError(ApiResponse errorApiResponse) {
                loadingDialog.dismiss();
                openMainOrLogin();
            }
        });
    }
}
