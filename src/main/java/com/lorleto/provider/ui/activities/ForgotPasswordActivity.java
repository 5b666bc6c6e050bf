/*
 * Collects an email address and asks ApiRepository to send a password reset, reporting every
 * outcome in a non-cancelable alert. A blank email, after trimming, does nothing. If the server
 * answers true, acknowledging the alert closes the screen. If it answers false, or the request
 * ends through onFinish or onError, the same reset error message is shown and the screen stays
 * open for another try.
 */
package com.lorleto.provider.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorleto.provider.R;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.views.LoadingDialog;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailEditText;
    private Button resetButton;
    private ImageButton closeButton;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        emailEditText = findViewById(R.id.et_email);
        resetButton = findViewById(R.id.btn_reset_password);
        closeButton = findViewById(R.id.btn_close);

        loadingDialog = new LoadingDialog(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming means an email made only of spaces counts as empty and sends no
                // request.
                String email = emailEditText.getText().toString().trim();

                if (email.length() > 0) {

                    loadingDialog.show();

                    ApiRepository.getInstance().resetPassword(email, new ApiCallback<Boolean>() {
                        @Override
                        public void onSuccess(final Boolean success) {
                            loadingDialog.dismiss();

                            String message;

                            // Success and failure messages come from string resources; the
                            // server's Boolean only chooses between them.
                            if (success) {
                                message = getResources().getString(R.string.reset_password_success_message);
                            } else {
                                message = getResources().getString(R.string.reset_password_error_message);
                            }

                            AlertDialogs.showAlertNoCancel(ForgotPasswordActivity.this, getResources().getString(R.string.reset_password), message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a true result closes the activity; after false, the
                                    // alert closes and the form stays.
                                    if (success)
                                        finish();
                                }
                            });

                        }

                        // onFinish gets the same error alert as onError, so the user sees one
                        // message for any failed request.
                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                            AlertDialogs.showAlertNoCancel(ForgotPasswordActivity.this, getResources().getString(R.string.reset_password), getResources().getString(R.string.reset_password_error_message), null);
                        }

                        @Override
                        public void onError(ApiResponse errorApiResponse) {
                            loadingDialog.dismiss();
                            AlertDialogs.showAlertNoCancel(ForgotPasswordActivity.this, getResources().getString(R.string.reset_password), getResources().getString(R.string.reset_password_error_message), null);
                        }
                    });
                }

            }
        });


    }

}
