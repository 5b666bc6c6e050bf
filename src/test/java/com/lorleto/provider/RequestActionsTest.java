/*
 * Walks a request through the actions its status allows on the details screen (accept, start,
 * reject, cancel, reschedule, item collected, finish) and through the separate change-price
 * screen. Each step presses an action button. answer then waits for a dialog with a given text,
 * after any LoadingDialog is gone, and presses one of its buttons. Results are checked both on
 * screen and in the server's order record through order(id). Several tests change an order's
 * status on the server after the screen has loaded, so that the server refuses the action;
 * assertNoSpinner then checks that no loading dialog was left showing.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorleto.provider.ui.activities.ChangePriceActivity;
import com.lorleto.provider.views.LoadingDialog;
import com.lorleto.provider.views.currency_edit_text.CurrencyEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import apphost.Host;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.lorleto.provider.RequestDetailsTest.open;
import static com.lorleto.provider.RequestDetailsTest.order;
import static com.lorleto.provider.RequestDetailsTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The actions on a request by its status, and changing a running request's price. */
public class RequestActionsTest extends AppTestSupport {

    /** A new order is accepted from the actions menu, then started; the reload shows the personnel strip. */
    @Test
    public void acceptThenStart() {
        // Order 1001 starts out new, so the positive button opens the accept-or-reject choice.
        Activity details = open(signIn("admin", "admin123"), 1001);
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to accept or reject", BUTTON_POSITIVE);
        answer(details, "Do you want to accept this service request?", BUTTON_POSITIVE);
        answer(details, "The service request has been accepted.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Confirmed\n") && shown(details).contains("Start"));
        // Status 30 goes with the Confirmed label shown above.
        assertEquals(30, order(1001).get("status").getAsInt());
        // After accepting, the screen reloads and shows the personnel strip with its add row.
        waitFor(() -> shown(details).contains("Add personnel"));

        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to start this service now?", BUTTON_POSITIVE);
        answer(details, "Service request #1001 has been started.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("In progress\n"));
        // Status 35 goes with the In progress label.
        assertEquals(35, order(1001).get("status").getAsInt());
    }

    /** A start the server refuses (the order changed meanwhile) shows its error and frees the screen. */
    @Test
    public void refusedStartShowsTheError() {
        Activity details = open(signIn("admin", "admin123"), 1011);
        // The status changes only on the server, so the screen still offers Start while the server
        // answers with its refusal.
        order(1011).addProperty("status", 35);
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to start this service now?", BUTTON_POSITIVE);
        answer(details, "Only an accepted order can be started.", BUTTON_POSITIVE);
        assertNoSpinner();
    }

    /** A refused accept, and reject reasons that fail to load, show the error and free the screen. */
    @Test
    public void refusedAcceptAndFailedReasonsShowTheError() {
        Activity details = open(signIn("admin", "admin123"), 1001);
        // Setting 30 on the server after the screen loaded as new makes the accept come back
        // refused.
        order(1001).addProperty("status", 30);
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to accept or reject", BUTTON_POSITIVE);
        answer(details, "Do you want to accept this service request?", BUTTON_POSITIVE);
        answer(details, "Only a new order can be accepted.", BUTTON_POSITIVE);
        assertNoSpinner();

        // With cancel_reasons gone from the server state, loading reasons fails. The message of
        // that failure is what the next dialog shows.
        server.state().remove("cancel_reasons");
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to accept or reject", BUTTON_NEGATIVE);
        answer(details, "Do you want to reject this service request?", BUTTON_POSITIVE);
        answer(details, "NullPointerException", BUTTON_POSITIVE);
        assertNoSpinner();
    }

    /** A cancel the server refuses shows its error and frees the screen. */
    @Test
    public void refusedCancelShowsTheError() {
        Activity details = open(signIn("admin", "admin123"), 1021);
        details.findViewById(R.id.btn_positive_action).performClick();
        // On a running order an admin is offered finish or cancel; the negative button chooses
        // cancel.
        answer(details, "mark it as finished or cancel it", BUTTON_NEGATIVE);
        waitFor(() -> shown(details).contains("Customer not reachable"));
        // The order becomes finished on the server only after the reasons have loaded, so the
        // confirmation that follows is refused.
        order(1021).addProperty("status", 40);
        click(dialog(), BUTTON_POSITIVE);
        answer(details, "This order can't be cancelled.", BUTTON_POSITIVE);
        assertNoSpinner();
    }

    @Test
    public void rejectSendsTheChosenReasonAndCloses() {
        Activity details = open(signIn("admin", "admin123"), 1001);
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to accept or reject", BUTTON_NEGATIVE);
        answer(details, "Do you want to reject this service request?", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Customer not reachable"));
        Dialog reasons = dialog();
        ((Spinner) reasons.findViewById(R.id.sp_reasons)).setSelection(1);
        ((EditText) reasons.findViewById(R.id.et_comment)).setText("Fully booked");
        click(reasons, BUTTON_POSITIVE);
        answer(details, "The service request has been rejected.", BUTTON_POSITIVE);
        // A rejected request closes its details screen.
        assertTrue(details.isFinishing());
        assertEquals(72, order(1001).get("status").getAsInt());
        assertEquals("2", order(1001).get("cancellation_category").getAsString());
        assertEquals("Fully booked", order(1001).get("provider_cancel_reason").getAsString());
    }

    /** An internal provider accepting a collect-and-return order is asked for the AWB. */
    @Test
    public void internalProviderIsAskedForTheAwb() {
        // The agent flag marks the provider as internal, which is what brings up the air waybill
        // question for this order.
        server.state().getAsJsonObject("agent").addProperty("is_internal", true);
        Activity details = open(signIn("admin", "admin123"), 1003);
        details.findViewById(R.id.btn_positive_action).performClick();
        // For this order the accept question comes directly, without the accept-or-reject choice.
        answer(details, "Do you want to accept this service request?", BUTTON_POSITIVE);
        answer(details, "air waybill", BUTTON_POSITIVE);
        answer(details, "The service request has been accepted.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Confirmed\n"));
        assertEquals("AWB-C-1003", order(1003).get("shipment_collect").getAsString());
    }

    @Test
    public void rescheduleSendsThePickedDateAndTime() {
        Activity details = open(signIn("admin", "admin123"), 1001);
        details.findViewById(R.id.btn_negative_action).performClick();
        Calendar day = Calendar.getInstance();
        // Two days ahead keeps the picked date in the future.
        day.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog datePicker = (DatePickerDialog) dialog();
        // DatePickerDialog takes a zero-based month, as Calendar.MONTH returns it, so the value
        // passes through unchanged.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(datePicker, BUTTON_POSITIVE);
        waitFor(() -> Host.dialog() instanceof TimePickerDialog);
        TimePickerDialog timePicker = (TimePickerDialog) dialog();
        timePicker.updateTime(9, 5);
        click(timePicker, BUTTON_POSITIVE);
        answer(details, "Do you want to reschedule the service to", BUTTON_POSITIVE);
        answer(details, "The service date has been changed.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Awaiting time approval"));
        // %tF formats the calendar as year-month-day, so a day of 2024-03-07 would expect
        // 2024-03-07 09:05:00.
        assertEquals(String.format("%tF 09:05:00", day), order(1001).get("_proposed_time").getAsString());
    }

    /** The collected item needs a serial: without one the dialog stays and nothing is sent. */
    @Test
    public void itemCollectedNeedsASerial() {
        Activity details = open(signIn("admin", "admin123"), 1012);
        details.findViewById(R.id.btn_positive_action).performClick();
        waitFor(() -> shown(details).contains("Enter the serial number"));
        Dialog collected = dialog();
        // The first press has an empty serial. After idling 300 ms the dialog must still be up and
        // the order still at status 30.
        click(collected, BUTTON_POSITIVE);
        Host.idleUntil(() -> false, 300);
        assertTrue(collected.isShowing());
        assertEquals(30, order(1012).get("status").getAsInt());

        ((EditText) collected.findViewById(R.id.et_serial)).setText("SN-2209");
        click(collected, BUTTON_POSITIVE);
        answer(details, "Serial number: SN-2209", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("SN-2209\n") && shown(details).contains("Item collected\n"));
        // Status 36 goes with the Item collected label.
        assertEquals(36, order(1012).get("status").getAsInt());
    }

    /** A staff user's start re-binds the screen with both of the running order's actions. */
    @Test
    public void staffStartShowsChangePriceAndFinish() {
        Activity details = open(signIn("staff", "staff123"), 1011);
        // A staff user is not offered the second action on this order.
        assertFalse(details.findViewById(R.id.btn_negative_action).isShown());
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "Do you want to start this service now?", BUTTON_POSITIVE);
        answer(details, "Service request #1011 has been started.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("In progress\n"));
        assertTrue(shown(details).contains("Change price") && shown(details).contains("Finish"));
    }

    @Test
    public void staffFinishARunningOrder() {
        Activity details = open(signIn("staff", "staff123"), 1021);
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "mark service request #1021 as finished", BUTTON_POSITIVE);
        answer(details, "The service request has been finished.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Completed\n"));
        // Status 40 goes with the Completed label.
        assertEquals(40, order(1021).get("status").getAsInt());
    }

    /** An admin's respond on a running order cancels it with a reason. */
    @Test
    public void adminRespondCancelsWithAReason() {
        Activity details = open(signIn("admin", "admin123"), 1021);
        details.findViewById(R.id.btn_positive_action).performClick();
        answer(details, "mark it as finished or cancel it", BUTTON_NEGATIVE);
        waitFor(() -> shown(details).contains("Customer not reachable"));
        Dialog reasons = dialog();
        ((Spinner) reasons.findViewById(R.id.sp_reasons)).setSelection(3);
        ((EditText) reasons.findViewById(R.id.et_comment)).setText("Customer left");
        click(reasons, BUTTON_POSITIVE);
        answer(details, "The service request has been cancelled.", BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Not completed\n"));
        assertEquals("4", order(1021).get("cancellation_category").getAsString());
        // The comment typed into the reasons dialog is stored under uncomplete_reason, not
        // provider_cancel_reason as for a reject.
        assertEquals("Customer left", order(1021).get("uncomplete_reason").getAsString());
    }

    /**
     * A new price is calculated and submitted (not without a reason); details then show the
     * new state. No spinner is left over the confirmation.
     */
    @Test
    public void changedPriceIsSubmittedAndShown() {
        Activity details = open(signIn("admin", "admin123"), 1021);
        details.findViewById(R.id.btn_negative_action).performClick();
        // Taking the started intent and launching it by hand keeps the request intent, which
        // returnResult needs later to deliver the result.
        Intent request = Host.nextStarted(5000);
        Activity price = Host.launch(request);
        assertTrue(price instanceof ChangePriceActivity);
        waitFor(() -> shown(price).contains("The price is unchanged."));
        assertFalse(price.findViewById(R.id.btn_submit).isEnabled());

        CurrencyEditText field = price.findViewById(R.id.et_new_price);
        field.getText().clear();
        // The field has two implied decimals, so typing 30000 means 300.00, which shows as AED
        // 300.00 below.
        field.getText().append("30000");
        price.findViewById(R.id.btn_calculate).performClick();
        waitFor(() -> shown(price).contains("The new price is higher"));
        assertTrue(shown(price).contains("Payable by customer\n  AED 300.00"));
        price.findViewById(R.id.btn_submit).performClick();
        // A submit without a justification only raises this prompt; the status check that follows
        // shows nothing was sent.
        answer(price, "Please give the reason for the new price.", BUTTON_POSITIVE);
        assertEquals(35, order(1021).get("status").getAsInt());
        ((EditText) price.findViewById(R.id.et_justification_price_change)).setText("Extra part");
        price.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shown(price).contains("The customer will pay AED 300.00."));
        // The spinner must be gone by the time the confirmation dialog is up.
        assertNoSpinner();
        click(dialog(), BUTTON_POSITIVE);
        assertTrue(price.isFinishing());

        // Passing the result back makes the details screen reload, which shows status 50 with the
        // awaiting-price-approval label.
        returnResult(price, details, request);
        waitFor(() -> shown(details).contains("Awaiting price approval") && shown(details).contains("AED 300.00"));
        assertEquals(50, order(1021).get("status").getAsInt());
    }

    /** A price edited while its calculation runs submits the price that calculation shows. */
    @Test
    public void priceEditedDuringItsCalculationSubmitsTheCalculatedOne() {
        Activity details = open(signIn("admin", "admin123"), 1021);
        details.findViewById(R.id.btn_negative_action).performClick();
        Activity price = next();
        waitFor(() -> shown(price).contains("The price is unchanged."));
        CurrencyEditText field = price.findViewById(R.id.et_new_price);
        field.getText().clear();
        field.getText().append("30000");
        price.findViewById(R.id.btn_calculate).performClick();
        // Appending 0 after the calculation starts changes the field to 300000, which means
        // 3000.00. The submit must still send the 300.00 that the calculation showed.
        field.getText().append("0");
        waitFor(() -> shown(price).contains("Payable by customer\n  AED 300.00"));
        ((EditText) price.findViewById(R.id.et_justification_price_change)).setText("Extra part");
        price.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shown(price).contains("The customer will pay AED 300.00."));
        assertEquals(300.0, order(1021).get("cost").getAsDouble(), 0.001);
    }

    static void assertNoSpinner() {
        // This checks every dialog Robolectric recorded as shown. Dismissed loading dialogs pass;
        // only one still showing fails.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("spinner left up", shown instanceof LoadingDialog && shown.isShowing());
        }
    }

    /** Waits for a dialog showing the text, then presses its button. */
    private static void answer(Activity activity, String text, int button) {
        // Waiting for the spinner to leave as well as for the text keeps the click from landing on
        // the loading dialog instead of the message.
        waitFor(() -> shown(activity).contains(text) && !(Host.dialog() instanceof LoadingDialog));
        click(dialog(), button);
    }
}
