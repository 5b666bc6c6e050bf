/*
 * Lets a provider propose a new cost for a service request: the server first previews the price's
 * effect, then the provider submits it with a justification. onCreate reads the request id and
 * last cost from the launching intent, prefills the price field and runs a first calculation.
 * calculatePrice asks ApiRepository for a PriceChangeEffect, fills the breakdown card, and stores
 * the result and the parsed price in priceChangeResult and newPrice. submitPriceChange sends only
 * those stored values, so a calculation must succeed before submitting does anything. Editing the
 * price hides the card and submit button until the next calculation.
 */
package com.lorleto.provider.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorleto.provider.R;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.models.PriceChangeEffect;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.models.User;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.LoadingDialog;
import com.lorleto.provider.views.currency_edit_text.CurrencyEditText;

import java.text.ParseException;
import java.util.Locale;

public class ChangePriceActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ChangePriceActivity";
    private ProgressBar progressBar;
    private CurrencyEditText priceEditText;
    private TextView priceChangeStatus;
    private TextView serviceCostView;
    private TextView discountView;
    private TextView subtotalView;
    private TextView codFeeView;
    private TextView payableView;
    private EditText justificationEditText;
    private Button submitButton;
    private Button calculateButton;
    private CardView cardView;

    private LoadingDialog loadingDialog;
    /**
     * Null until the first successful calculation; while it is null, submitPriceChange does
     * nothing.
     */
    private PriceChangeEffect priceChangeResult;
    /**
     * Stays 0 when the intent carries no id, because Bundle.getLong defaults to 0; a 0 id also
     * skips the initial calculation in onCreate.
     */
    private long serviceRequestId;
    /**
     * Current cost passed in by the caller. The first calculation sends it, and submit is disabled
     * when a calculated price equals it.
     */
    private double lastCost;
    /**
     * Cleared in the first successful calculation's callback. From then on, calculations read the
     * text field instead of lastCost.
     */
    private boolean useInitialPrice = true;

    /**
     * Price sent in the last successful calculation; this is the value submitted.
     */
    private double newPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_price);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent i = getIntent();
        if (i != null) {

            Bundle bundle = i.getExtras();

            if (bundle != null) {
                serviceRequestId = bundle.getLong("service_request_id");
                lastCost = bundle.getDouble("last_cost");
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadingDialog = new LoadingDialog(this);

        bindViews();

        applyUserLocale();

        hideResults();

        priceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes it, so Done
                // recalculates instead of only closing the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    calculatePrice();

                    return true;
                }
                return false;
            }
        });


        // Any edit clears the status text and icon and hides the card and submit button, so a
        // breakdown for an older price is not left next to the edited value. priceChangeResult and
        // newPrice keep their last values.
        priceEditText.setOnPriceDidChangeListener(new CurrencyEditText.OnPriceChangeListener() {
            @Override
            public void onPriceChange() {
                priceChangeStatus.setText("");
                priceChangeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                submitButton.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        });


        // Only a real request id prefills the field and starts a calculation; with id 0 the screen
        // waits for the user to press Calculate.
        if (serviceRequestId != 0)
        {

            // Show the last cost with two decimal places
            String temp = String.valueOf(lastCost);

            // String.valueOf(150.0) gives "150.0", which becomes "150.00". A whole number without
            // a dot gets ".00" appended, and a value such as 150.5 is left as "150.5".
            if (temp.endsWith(".0")) {
                temp = temp.replace(".0", ".00");
            } else if (!temp.contains(".")) {
                temp = temp + ".00";
            }

            priceEditText.setText(temp);

            calculatePrice();
        }

        submitButton.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
    }


    /**
     * Routes both buttons by view id; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_submit:

                submitPriceChange();

                break;

            case R.id.btn_calculate:

                calculatePrice();

                break;
        }
    }

    /**
     * Sends the stored newPrice, not the field's current text, so the submitted price is the one
     * last calculated. The increase flag is true only when the stored change type is 1.
     */
    private void submitPriceChange() {

        if (priceChangeResult != null) {
            loadingDialog.show();

            ApiRepository.getInstance().changeOrderCost(serviceRequestId,
                    justificationEditText.getText().toString(),
                    newPrice,
                    priceChangeResult.getChangeType() == 1,
                    new ApiCallback<ServiceRequest>() {
                        @Override
                        public void onSuccess(ServiceRequest response) {

                            loadingDialog.dismiss();

                            // The confirmation shows the payable amount from the stored
                            // calculation, not a value returned by this request.
                            String newCost = String.format(getResources().getString(R.string.msg_price_changed_successfully), priceChangeResult.getPayable());

                            AlertDialogs.showAlertNoCancel(ChangePriceActivity.this, getResources().getString(R.string.change_price), newCost, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                    // RESULT_OK is set only after the user acknowledges the alert,
                                    // so the caller sees success only once this screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        // onFinish is treated as a connection failure and gets the no-connection
                        // alert.
                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                            AlertDialogs.showAlert(ChangePriceActivity.this,
                                    getResources().getString(R.string.error_title_something_went_wrong),
                                    getResources().getString(R.string.error_msg_no_connection),
                                    null);
                        }

                        @Override
                        public void onError(ApiResponse errorApiResponse) {
                            loadingDialog.dismiss();
                            AlertDialogs.showAlert(ChangePriceActivity.this,
                                    getResources().getString(R.string.error_title_something_went_wrong),
                                    errorApiResponse.getMessage(),
                                    null);
                        }
                    });

        }
    }

    /**
     * Builds the price string, strips grouping commas (e.g. "1,250.00" becomes "1250.00") and
     * requests the effect from the server. An empty result returns before any view changes. A
     * ParseException from getCurrencyText is only logged, so nothing is shown or requested.
     */
    private void calculatePrice() {

        try {

            String newPriceString;

            // The first calculation uses the last cost, later ones use the entered price
            if (useInitialPrice) {

                newPriceString = String.valueOf(lastCost);

                if (newPriceString.endsWith(".0")) {
                    newPriceString = newPriceString.replace(".0", ".00");
                } else if (!newPriceString.contains(".")) {
                    newPriceString = newPriceString + ".00";
                }
            } else {

                newPriceString = priceEditText.getCurrencyText();
            }

            final String newPrice = newPriceString.replaceAll(",", "");

            Logger.debug(TAG, "New Price: " + newPrice);

            if (TextUtils.isEmpty(newPrice))
                return;


            // Old results are hidden while the request runs, so only the progress bar is visible
            // until a response arrives.
            submitButton.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            ApiRepository.getInstance().getPriceChangeEffect(serviceRequestId, newPrice, new ApiCallback<PriceChangeEffect>() {
                @Override
                public void onSuccess(PriceChangeEffect response) {

                    // Set only on success, so a failed first request leaves the next calculation
                    // still using lastCost.
                    useInitialPrice = false;

                    priceChangeResult = response;

                    try {
                        // Stores the price sent to the server for submission. If parsing fails,
                        // the error is logged and the previous newPrice is kept.
                        ChangePriceActivity.this.newPrice = Double.parseDouble(newPrice);
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e.getMessage());
                    }

                    serviceCostView.setText(response.getServiceCost());
                    discountView.setText(response.getDiscount());
                    subtotalView.setText(response.getSubtotal());
                    codFeeView.setText(response.getCodFee());
                    payableView.setText(response.getPayable());

                    // Change type 1 gets the increase icon and colour, 0 gets neutral text with no
                    // icon, and -1 gets the decrease icon. Any other value keeps the previous
                    // styling.
                    if (response.getChangeType() == 1) {

                        priceChangeStatus.setTextColor(android.support.v4.content.ContextCompat.getColor(ChangePriceActivity.this, R.color.finish_action_color));
                        priceChangeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_increase, 0, 0, 0);

                    } else if (response.getChangeType() == 0) {

                        priceChangeStatus.setTextColor(android.support.v4.content.ContextCompat.getColor(ChangePriceActivity.this, R.color.secondary_text_color));
                        priceChangeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                    } else if (response.getChangeType() == -1) {

                        priceChangeStatus.setTextColor(android.support.v4.content.ContextCompat.getColor(ChangePriceActivity.this, R.color.change_price_action_color));
                        priceChangeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_decrease, 0, 0, 0);
                    }

                    try {
                        // Example: with lastCost 150.0, a sent "150.00" parses to 150.0, so submit
                        // is shown but disabled; "160.00" enables it.
                        if (Double.parseDouble(newPrice) == lastCost) {
                            submitButton.setEnabled(false);
                        } else {
                            submitButton.setEnabled(true);
                        }
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e.getMessage());
                    }

                    priceChangeStatus.setText(response.getStatusText());

                    submitButton.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                // Failure paths only stop the progress bar, so the card and submit button stay
                // hidden from before the request.
                @Override
                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(ApiResponse errorApiResponse) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (ParseException ex) {
            Logger.error(TAG,ex.getMessage());
        }
    }

    private void hideResults() {
        submitButton.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
    }

    /**
     * Reads the user JSON that LoginActivity saves under "provider_user". Country "SA" in any case
     * gives the price field an en-SA locale, and every other country gives en-AE. An empty string
     * leaves the field's locale unchanged.
     */
    private void applyUserLocale() {

        String userJson = Prefs.getString("provider_user");

        if (userJson.length() > 0) {

            Gson gson = new Gson();
            User user = gson.fromJson(userJson, User.class);

            String userCountryISO = user.getCountry();

            if (userCountryISO.equalsIgnoreCase("SA")) {
                priceEditText.setLocale(new Locale("en", "SA"));
            } else {
                priceEditText.setLocale(new Locale("en", "AE"));
            }
        }
    }

    /**
     * Must run before applyUserLocale, hideResults and the listener setup in onCreate, because
     * they all use these fields.
     */
    private void bindViews() {

        progressBar = findViewById(R.id.progress_bar);

        priceEditText = findViewById(R.id.et_new_price);
        priceChangeStatus = findViewById(R.id.tv_price_change_status);

        serviceCostView = findViewById(R.id.tv_service_cost);
        discountView = findViewById(R.id.tv_discount);
        subtotalView = findViewById(R.id.tv_subtotal);
        codFeeView = findViewById(R.id.tv_cod_fee);
        payableView = findViewById(R.id.tv_payable_by_customer);

        justificationEditText = findViewById(R.id.et_justification_price_change);

        submitButton = findViewById(R.id.btn_submit);
        calculateButton = findViewById(R.id.btn_calculate);

        cardView = findViewById(R.id.card_view);
    }

    /**
     * The toolbar's up arrow closes the screen without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
