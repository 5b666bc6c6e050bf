/*
 * Sign-in screen. signIn sends the credentials through ApiRepository with this activity as the
 * ApiCallback<User>. On success it saves the "is_user_logged_in" flag and the user JSON in Prefs,
 * which LaunchActivity uses for routing and ChangePriceActivity uses for locale, and replaces
 * itself with MainActivity. Failures show an alert and keep the form open. Separate buttons open
 * the forgot-password screen and an external provider sign-up page.
 */
package com.lorleto.provider.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorleto.provider.R;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.models.User;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.KeyboardDismisser;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.LoadingDialog;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ApiCallback<User> {

    private ImageView logoView;
    private ScrollView formScrollView;
    private EditText usernameEditText, passwordEditText;
    private Button signInButton, forgotPasswordButton, becomeProviderButton;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        KeyboardDismisser.attachTo(this);

        logoView = findViewById(R.id.logo);
        formScrollView = findViewById(R.id.ly_login_form);
        signInButton = findViewById(R.id.btn_sign_in);
        forgotPasswordButton = findViewById(R.id.btn_forgot_password);
        becomeProviderButton = findViewById(R.id.btn_become_a_provider);
        formScrollView.setVisibility(View.VISIBLE);

        usernameEditText = findViewById(R.id.et_username);
        passwordEditText = findViewById(R.id.et_password);

        loadingDialog = new LoadingDialog(this);

        signInButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        becomeProviderButton.setOnClickListener(this);

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action signs in straight from the password field.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    signIn();
                    return true;
                }
                return false;
            }
        });

        initViews();
    }

    private void signIn() {

        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The validation alert appears only when both fields are empty. If either field has text,
        // for example a username alone, the login request is sent.
        if (username.length() == 0 && password.length() == 0) {

            AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_login), getResources().getString(R.string.error_msg_login), null);
        } else {

            loadingDialog.show();

            ApiRepository.getInstance().loginUser(username, password, this);
        }
    }

    @Override
    public void onSuccess(User user) {
        Logger.debug("Login successful");
        loadingDialog.dismiss();

        Prefs.saveBoolean("is_user_logged_in", true);
        Prefs.saveString("provider_user", new Gson().toJson(user));

        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * onFinish is treated as a connection failure and shows the no-connection alert.
     */
    @Override
    public void onFinish() {
        loadingDialog.dismiss();
        AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_something_went_wrong), getResources().getString(R.string.error_msg_no_connection), null);
    }

    @Override
    public void onError(ApiResponse errorApiResponse) {

        loadingDialog.dismiss();

        // Shows the server's message when there is one, otherwise the generic no-connection text.
        String errorMessage = getResources().getString(R.string.error_msg_no_connection);

        if (errorApiResponse.getMessage() != null)
            errorMessage = errorApiResponse.getMessage();

        AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_something_went_wrong), errorMessage, null);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_sign_in:

                signIn();

                break;

            case R.id.btn_forgot_password:

                openForgotPassword();

                break;

            case R.id.btn_become_a_provider:

                // Opens the provider sign-up page in whichever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://provider-portal.example/"));
                startActivity(intent);

                break;
        }
    }

    private void openForgotPassword() {

        Intent forgotIntent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(forgotIntent);
    }

    private void initViews() {

    }
}
