/*
 * Request body that wraps an email address in a "PasswordResetRequestForm" object; the caller
 * builds PasswordResetForm, sets the email, then attaches it with setForm.
 */
package com.lorleto.provider.request;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    @SerializedName("PasswordResetRequestForm")
    private PasswordResetForm form;

    public void setForm(PasswordResetForm form) {
        this.form = form;
    }

    public static class PasswordResetForm {

        @SerializedName("email")
        private String email;

        public void setEmail(String email) {
            this.email = email;
        }
    }

}
