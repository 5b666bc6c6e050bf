/*
 * Builds intents and starts in-app screens or outside apps from static helpers. In-app screens get
 * their ids, names and lists as Bundle extras under fixed string keys, which the target activities
 * have to read under the same names. Outside actions go through ACTION_VIEW, ACTION_DIAL and
 * ACTION_SEND. openMap first calls isGoogleMapsInstalled and shows an alert instead when the Maps
 * app is missing. Only openAddPersonnel starts its screen for a result.
 */
package com.lorleto.provider.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.lorleto.provider.R;
import com.lorleto.provider.models.Personnel;
import com.lorleto.provider.models.ServiceRequestTicket;
import com.lorleto.provider.ui.activities.AddPersonnelActivity;
import com.lorleto.provider.ui.activities.RequestCommentsActivity;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.ui.activities.ServiceRequestTicketsActivity;
import com.lorleto.provider.ui.activities.TicketsChatActivity;

import java.util.ArrayList;
import java.util.List;

public class Navigator {
    public static void openWebsite(Context context, String url) {
        if (url == null) {
            return;
        }
        if (url.trim().length() == 0) {
            return;
        }
        String preparedUrl = "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            preparedUrl = "http://" + url;
        } else {
            preparedUrl = url;
        }
        // If no app handles the intent, startActivity throws ActivityNotFoundException, which is
        // not caught here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preparedUrl)));
    }

    public static void openAddPersonnel(Activity activity, long serviceRequestId, ArrayList<Personnel> alreadyAddedPersonnels) {
        Intent addPersonnelIntent = new Intent(activity, AddPersonnelActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("already_added_personnel", alreadyAddedPersonnels);
        extras.putLong("service_request_id", serviceRequestId);
        addPersonnelIntent.putExtras(extras);
        // Needs an Activity because the result comes back to its onActivityResult with
        // REQUEST_CODE_REFRESH.
        activity.startActivityForResult(addPersonnelIntent, RequestDetailsActivity.REQUEST_CODE_REFRESH);
    }

    public static void openUri(Context context, String uriString) {
        // Unlike openWebsite, the string is parsed as given, with no null, blank or scheme check.
        Intent openIntent = new Intent(android.content.Intent.ACTION_VIEW);

        openIntent.setData(Uri.parse(uriString));
        context.startActivity(openIntent);
    }

    public static void openRequestComments(Context context, long serviceRequestId, String serviceRequestName) {
        Intent openIntent = new Intent(context, RequestCommentsActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("service_request_id", serviceRequestId);
        extras.putString("service_request_name", serviceRequestName);
        openIntent.putExtras(extras);
        context.startActivity(openIntent);
    }

    public static void dialPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
        // call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        context.startActivity(callIntent);
    }

    public static void openMap(Context context, String name, String latitude, String longitude) {
        if (isGoogleMapsInstalled(context)) {
            // Coordinates go in as the given strings: latitude 12.5, longitude 77.1 and name Site
            // A make the query q=loc:12.5,77.1 (Site A).
            String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + name + ")";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // Pinning the Maps activity keeps the link out of a browser. This is why the installed
            // check must come first, since without the package startActivity would fail.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        } else {
            AlertDialogs.showAlert(context, context.getResources().getString(R.string.error_title_google_maps_not_installed), context.getResources().getString(R.string.error_msg_google_maps_not_installed), null);
        }

    }

    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            // Flag 0 asks for no extra info. The lookup throws NameNotFoundException when the
            // package is absent, which maps to false.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openRequestDetails(Context context, long serviceRequestId) {
        Intent openIntent = new Intent(context, RequestDetailsActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("service_request_id", serviceRequestId);
        openIntent.putExtras(extras);
        context.startActivity(openIntent);
    }

    public static void openTicketsChat(Context context, long ticketId, long serviceRequestId, String ticketTitle, int expectedStatus) {
        Intent openIntent = new Intent(context, TicketsChatActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("ticket_id", ticketId);
        // The request id travels under ticket_request_id and the title under ticket_type, so the
        // chat screen must read these keys.
        extras.putLong("ticket_request_id", serviceRequestId);
        extras.putString("ticket_type", ticketTitle);
        extras.putInt("ticket_status", expectedStatus);
        openIntent.putExtras(extras);
        context.startActivity(openIntent);
    }

    public static void shareCustomerLocation(Context context, String customerName, String customerPhone, String latitude, String longitude) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, customerName);
        // The body is three lines: name, phone, then a directions link built from the coordinates.
        // Each line comes from a string resource formatted with one value.
        String shareBody = String.format(context.getString(R.string.share_customer_name), customerName) + "\n" + String.format(context.getString(R.string.share_customer_phone), customerPhone);
        String preparedUrl = "https://www.google.com/maps/dir/?api=1&destination=" + latitude + "," + longitude;
        shareBody = shareBody + "\n" + String.format(context.getString(R.string.share_customer_location), preparedUrl);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // The chooser shows the app picker every time instead of a remembered default.
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_customer_location_via)));
    }

    /**
     * Opens the service request tickets screen for the given tickets.
     */
    public static void openServiceRequestTickets(Context context, List<ServiceRequestTicket> tickets) {
        Intent openIntent = new Intent(context, ServiceRequestTicketsActivity.class);
        Bundle extras = new Bundle();
        // The cast needs the list to really be an ArrayList, or ClassCastException is thrown, and
        // its items must be Parcelable for the bundle.
        extras.putParcelableArrayList("tickets", (ArrayList<? extends Parcelable>) tickets);
        openIntent.putExtras(extras);
        context.startActivity(openIntent);
    }
}
