/*
 * Shows one service request, loaded from the server by the id in the launching intent, and lets
 * the provider act on it through two buttons. The labels and handlers of both buttons depend on
 * the state that getStatus derives from the status code, on the request type, and on whether the
 * stored user is an admin. onCreate wires the views and calls loadRequest. The activity is itself
 * the callback for that load, so onSuccess stores serviceRequest and bindRequest fills every view
 * from it. Most action flows confirm through dialogs, call ApiRepository while the shared
 * loadingDialog shows, and on success set RESULT_OK and then either reload the request or finish.
 */
package com.lorleto.provider.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.lorleto.provider.R;
import com.lorleto.provider.adapter.CancelReasonsAdapter;
import com.lorleto.provider.adapter.ImagesAdapter;
import com.lorleto.provider.adapter.PersonnelAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.CancelReasonsPage;
import com.lorleto.provider.response.EmployeesPage;
import com.lorleto.provider.constants.RequestStatuses;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.Personnel;
import com.lorleto.provider.models.PromoCode;
import com.lorleto.provider.models.RequestAttribute;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.models.User;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.CurrencyFormat;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementing ApiCallback<ServiceRequest> directly makes this activity the receiver of the main
 * load only. loadRequest is the one call that passes the activity itself, and every action call
 * passes its own anonymous callback.
 */
public class RequestDetailsActivity extends AppCompatActivity
		implements View.OnClickListener,
		ApiCallback<ServiceRequest> {

	/**
	 * Used as the log tag when startService catches an exception while showing its success alert.
	 */
	public static final String TAG = "RequestDetailsActivity";
	/**
	 * When a result with this code comes back as RESULT_OK, onActivityResult reloads only the
	 * personnel strip, not the whole request.
	 */
	public static int REQUEST_CODE_REFRESH = 1001;
	/**
	 * openChangePrice starts ChangePriceActivity with this code. An OK result marks this screen's
	 * own result OK and reloads the whole request.
	 */
	public static int REQUEST_CODE_CHANGE_PRICE = 1002;
	private NestedScrollView scrollView;
	private ProgressBar progressBar;
	/**
	 * bindRequest fills these views from serviceRequest. promoCodeButton, openInMapsButton and
	 * phoneNumber are TextViews that act as buttons through onClick.
	 */
	private TextView titleText,
			requestedIn,
			requestedOptions,
			paymentAmount,
			discount,
			address,
			commentsCount,
			comments,
			ticketsCount,
			tickets,
			promoCodeButton,
			openInMapsButton,
			instructions,
			serialNumber,
			extraComment,
			paymentType,
			customer,
			phoneNumber,
			serviceIdText;

	/**
	 * Null until the first load succeeds, then replaced by each successful loadRequest. onClick,
	 * onPrimaryAction and onNegativeAction check it for null before reading it.
	 */
	private ServiceRequest serviceRequest;
	/**
	 * Read from the "service_request_id" extra. Bundle.getLong gives 0 when the key is absent.
	 * loadRequest and markAssetGathered send this value; the other calls use
	 * serviceRequest.getId().
	 */
	private long requestId;
	/**
	 * One dialog shared by every action call. Each flow shows it before its request and hides it
	 * in onSuccess, onFinish or showActionError.
	 */
	private LoadingDialog loadingDialog;
	private RelativeLayout commentsLayout, ticketsLayout;
	private ImageView shareLocationButton;

	//personnel
	private RecyclerView personnelRecyclerView;
	/**
	 * Visible only while loadPersonnel waits for the employee list.
	 */
	private ProgressBar personnelProgressBar;
	/**
	 * Built in bindRequest around personnelList, with the admin flag that loadPersonnel also
	 * receives.
	 */
	private PersonnelAdapter personnelAdapter;
	/**
	 * The adapter holds this same list object, so loadPersonnel changes it in place and calls
	 * notifyDataSetChanged instead of giving the adapter a new list.
	 */
	private List<Personnel> personnelList;
	private LinearLayout personnelLayout;

	//photos
	private LinearLayout photosLayout;
	private RecyclerView imagesRecyclerView;

 	/**
 	 * Holds both action buttons. bindRequest hides the whole row for the status codes listed above
 	 * that check.
 	 */
 	private LinearLayout actionsLayout;
	/**
	 * bindRequest sets their labels and icons, and onPrimaryAction and onNegativeAction branch on
	 * the same status, type and admin rules to pick what a tap does.
	 */
	private Button positiveButton, negativeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below can find its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_details);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The title starts blank. bindRequest sets it to the request number once the data arrives.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// When there is no intent or no extras, requestId keeps its default of 0.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				requestId = bundle.getLong("service_request_id");
			}
		}

		// Created here so it exists before any click can reach an action flow.
		loadingDialog = new LoadingDialog(this);
		scrollView = findViewById(R.id.nested_scroll_view);
		progressBar = findViewById(R.id.progress_bar);
		titleText = findViewById(R.id.tv_service_title);
		paymentAmount = findViewById(R.id.tv_payment_amount);
		customer = findViewById(R.id.tv_customer);
		phoneNumber = findViewById(R.id.tv_phone_number);
		requestedIn = findViewById(R.id.tv_requested_in);
		discount = findViewById(R.id.tv_discount);
		requestedOptions = findViewById(R.id.tv_requested_options);
		address = findViewById(R.id.tv_address);
		commentsCount = findViewById(R.id.tv_comments_count);
		comments = findViewById(R.id.tv_comments);
		ticketsCount = findViewById(R.id.tv_tickets_count);
		tickets = findViewById(R.id.tv_tickets);
		promoCodeButton = findViewById(R.id.btn_view_promo_code);
		openInMapsButton = findViewById(R.id.btn_open_in_maps);
		instructions = findViewById(R.id.tv_instructions);
		serialNumber = findViewById(R.id.tv_serial_number);
		extraComment = findViewById(R.id.tv_extra_comment);
		shareLocationButton = findViewById(R.id.btn_share_location);

		personnelLayout = findViewById(R.id.ll_personnel);
		personnelProgressBar = findViewById(R.id.personnel_progress_bar);
		personnelRecyclerView = findViewById(R.id.personnel_recycler_view);

		photosLayout = findViewById(R.id.ll_photos);
		imagesRecyclerView = findViewById(R.id.images_recycler_view);

		commentsLayout = findViewById(R.id.rl_comments);
		ticketsLayout = findViewById(R.id.rl_tickets);
		actionsLayout = findViewById(R.id.ly_actions);

		positiveButton = findViewById(R.id.btn_positive_action);
		negativeButton = findViewById(R.id.btn_negative_action);

		paymentType = findViewById(R.id.tv_payment_type);
		serviceIdText = findViewById(R.id.tv_service_id);

		// Adds the underline flag to the existing paint flags to mark the number as tappable.
		// onClick dials it.
		phoneNumber.setPaintFlags(phoneNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Every clickable view sends its taps to this activity's onClick, which switches on the
		// view id.
		shareLocationButton.setOnClickListener(this);
		commentsLayout.setOnClickListener(this);
		ticketsLayout.setOnClickListener(this);
		promoCodeButton.setOnClickListener(this);
		openInMapsButton.setOnClickListener(this);
		phoneNumber.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);

		// Runs last, so every field is already found before a response can reach bindRequest.
		loadRequest();
	}

	/**
	 * Hides the content and shows the spinner. onSuccess reverses this after binding, and onError
	 * removes the spinner. Many action flows call it again after a successful change to redraw the
	 * screen.
	 */
	private void loadRequest() {
		scrollView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Passes this activity as the callback, so the result arrives in onSuccess, onError or
		// onFinish below.
		ApiRepository.getInstance().getRequestById(requestId, RequestDetailsActivity.this);
	}

	/**
	 * Runs after every successful load. It fills the views and picks the labels, icons and
	 * visibility of the two buttons. It reads the logged-in user from the JSON stored under
	 * "provider_user", and the admin flag changes the personnel adapter, the in-progress label and
	 * which buttons are hidden.
	 */
	@SuppressLint("DefaultLocale")
	private void bindRequest() {
		if (serviceRequest != null) {
			Gson gson = new Gson();
			// The user is parsed again on every bind rather than cached, so the admin flag
			// reflects the value stored at bind time.
			User user = gson.fromJson(Prefs.getString("provider_user"), User.class);

			if (getSupportActionBar() != null) {
				// The %d format gives, for example, "# 123" for id 123. The subtitle is the
				// server's status label.
				getSupportActionBar().setTitle(String.format("# %d", serviceRequest.getId()));
				getSupportActionBar().setSubtitle(serviceRequest.getStatusLabel());
			}

			// The personnel strip appears only for requests that are not collect-and-return and
			// whose status is not one of the PENDING codes 20, 50, 60 or 80. The status check
			// further down can hide it again.
			if ((!isCollectAndReturn(serviceRequest.getRequestType())) &&
					getStatus(serviceRequest.getStatus()) != RequestStatuses.ItemState.PENDING) {
				personnelLayout.setVisibility(View.VISIBLE);
				// A fresh list and adapter on each bind, so the strip never keeps entries from an
				// earlier load.
				personnelList = new ArrayList<>();
				personnelAdapter = new PersonnelAdapter(this, personnelList, user.isAdmin());
				personnelRecyclerView.setLayoutManager(new LinearLayoutManager(RequestDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
				personnelRecyclerView.setAdapter(personnelAdapter);
				// A tap on any item, whatever its position, opens the add-personnel screen with
				// the request id and the current list.
				personnelAdapter.setOnItemClickListener(new ItemClickListener() {
					@Override
					public void onItemClick(int position, Object result) {
						Navigator.openAddPersonnel(RequestDetailsActivity.this, serviceRequest.getId(), (ArrayList) personnelList);
					}
				});
				// Admins get an extra blank entry at the front of the list; see loadPersonnel.
				loadPersonnel(serviceRequest.getId(), user.isAdmin());
			} else {
				personnelLayout.setVisibility(View.GONE);
			}

			titleText.setText(serviceRequest.getServiceName());
			serviceIdText.setText(String.format("# %d", serviceRequest.getId()));
			// A free request shows only the free-of-charge text, and paymentType is not set in
			// that case.
			if (serviceRequest.getFreeOfCharge() == 1) {
				paymentAmount.setText(getResources().getString(R.string.free_of_charge));
			} else {
				// For example, currency "usd" becomes "USD", then comes the cost as formatted by
				// CurrencyFormat and a trailing space. The payment type label goes in parentheses
				// in its own view.
				String currency = serviceRequest.getCurrency().toUpperCase();
				String cost = CurrencyFormat.format(serviceRequest.getCost());
				paymentAmount.setText(currency + " " + cost + " ");
				paymentType.setText("(" + serviceRequest.getPaymentTypeLabel() + ")");
			}

			// Free requests and requests with payment type 20 get the ic_payment_amount icon.
			// Every other payment type gets ic_credit_card.
			if (serviceRequest.getFreeOfCharge() == 1 ) {
				paymentAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_payment_amount, 0, 0, 0);
			} else if (serviceRequest.getPaymentType() == 20) {
				paymentAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_payment_amount, 0, 0, 0);
			} else {
				paymentAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0);
			}

			// Both parts are trimmed, so a full name " A B " with username "ab" shows as "A B
			// (ab)".
			String username = serviceRequest.getCustomerUsername().trim();
			String name = serviceRequest.getCustomerFullname().trim() + " (" + username + ")";
			customer.setText(name);
			phoneNumber.setText(serviceRequest.getCustomerPhone());

			// Collect-and-return requests show a fixed label in place of the selected time.
			if (isCollectAndReturn(serviceRequest.getRequestType())) {
				requestedIn.setText(getResources().getString(R.string.collect_and_return));
			} else {
				requestedIn.setText(AppUtils.formatTicketDate(serviceRequest.getSelectedTime()));
			}

			//images
			if (serviceRequest.getRequestImages() != null && serviceRequest.getRequestImages().size() > 0) {
				photosLayout.setVisibility(View.VISIBLE);
				ImagesAdapter imagesAdapter = new ImagesAdapter(this, serviceRequest.getRequestImages());
				imagesRecyclerView.setLayoutManager(new LinearLayoutManager(RequestDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
				imagesRecyclerView.setAdapter(imagesAdapter);
			} else {
				photosLayout.setVisibility(View.GONE);
			}

			// The discount is joined as a raw double, so currency "usd" and 5 show as "USD 5.0". A
			// free request hides the promo button even when it has a discount, and with no
			// discount both views are hidden.
			if (serviceRequest.getDiscountAmount() > 0) {
				String currency = serviceRequest.getCurrency().toUpperCase();
				double discountAmount = serviceRequest.getDiscountAmount();
				discount.setText(currency + " " + discountAmount);
				if (serviceRequest.getFreeOfCharge() == 1) {
					promoCodeButton.setVisibility(View.GONE);
				}
			} else {
				discount.setVisibility(View.GONE);
				promoCodeButton.setVisibility(View.GONE);
			}

			// Null and empty instructions both hide the view.
			if (serviceRequest.getInstructions() != null && serviceRequest.getInstructions().length() > 0) {
				instructions.setText(serviceRequest.getInstructions());
			} else {
				instructions.setVisibility(View.GONE);
			}

			// Both branches set visibility, so the serial number view follows the current data on
			// every reload.
			if (serviceRequest.getExtraSerialNumber() != null && serviceRequest.getExtraSerialNumber().length() > 0) {
				serialNumber.setVisibility(View.VISIBLE);
				serialNumber.setText(serviceRequest.getExtraSerialNumber());
			} else {
				serialNumber.setVisibility(View.GONE);
			}

			if (serviceRequest.getExtraComment() != null && serviceRequest.getExtraComment().length() > 0) {
				extraComment.setVisibility(View.VISIBLE);
				extraComment.setText(serviceRequest.getExtraComment());
			} else {
				extraComment.setVisibility(View.GONE);
			}

			// no personnel and no actions for these status codes
			if (serviceRequest.getStatus() == 40
					|| serviceRequest.getStatus() == 45
					|| serviceRequest.getStatus() == 71
					|| serviceRequest.getStatus() == 72
					|| serviceRequest.getStatus() == 73
					|| serviceRequest.getStatus() == 74) {
				personnelLayout.setVisibility(View.GONE);
				actionsLayout.setVisibility(View.GONE);
			}

			// Joins the attributes one per line, as "key - value", or just the value when the key
			// is null. For example, (Color, Red) and (null, Large) give "Color - Red\nLarge". HTML
			// is stripped from the joined text afterwards.
			StringBuilder requestedOptionsString = new StringBuilder();
			for (RequestAttribute attribute : serviceRequest.getAttributes()) {
				if (requestedOptionsString.length() > 0) {
					requestedOptionsString.append("\n");
				}
				requestedOptionsString.append(attribute.getKey() != null ? attribute.getKey() + " - "  : "").append(attribute.getValue());
			}
			requestedOptions.setText(AppUtils.stripHtml(requestedOptionsString.toString()));

			// Only a count of exactly 1 takes the singular word, so 0 shows the plural.
			commentsCount.setText(String.valueOf(serviceRequest.getCommentsCount()));
			comments.setText(serviceRequest.getCommentsCount() == 1 ? getResources().getString(R.string.comment) : getResources().getString(R.string.comments));

			ticketsCount.setText(String.valueOf(serviceRequest.getTicketsCount()));
			tickets.setText(serviceRequest.getTicketsCount() == 1 ? getResources().getString(R.string.ticket) : getResources().getString(R.string.tickets));

			// The first address line is the location, or the locality when location is null.
			String province;
			if (serviceRequest.getLocation() != null) {
				province = serviceRequest.getLocation();
			} else {
				province = serviceRequest.getLocality();
			}
			String block = serviceRequest.getBuilding();
			String unit = serviceRequest.getFlatNumber();
			String street = serviceRequest.getAdditional();

			// Each non-empty part goes on its own line, in the order province, block, unit,
			// street. For example, "P", "B", no unit and "S" give "P\nB\nS".
			StringBuilder addressText = new StringBuilder();
			if (province != null && province.length() > 0) {
				addressText.append(province);
			}
			if (block.length() > 0) {
				if (addressText.length() > 0) {
					addressText.append("\n");
				}
				addressText.append(block);
			}
			if (unit != null && unit.length() > 0) {
				addressText.append("\n").append(unit);
			}
			if (street != null && street.length() > 0) {
				addressText.append("\n").append(street);
			}
            address.setText(addressText.toString());

			// These defaults hold when no case matches: empty labels, no positive icon, and the
			// cancel icon on the negative button.
			String positiveButtonText = "";
			String negativeButtonText = "";
			int positiveButtonDrawable = 0;
			int negativeButtonDrawable = R.drawable.ic_cancel;
			// The state comes from getStatus, so several raw codes share one case. The raw codes
			// 50 and 80 are then checked again inside PENDING.
			switch (getStatus(serviceRequest.getStatus())) {
				case PENDING:
					// A PENDING request that is not collect-and-return keeps this "actions" label.
					// Its tap opens showPendingActions.
					positiveButtonText = getResources().getString(R.string.actions);
					if (isCollectAndReturn(serviceRequest.getRequestType())) {
						positiveButtonText = getResources().getString(R.string.accept);
						// For collect-and-return, codes 50 and 80 label the negative button
						// "cancel request" and the other PENDING codes label it "reject". The
						// handler in onNegativeAction follows the same split.
						negativeButtonText =  serviceRequest.getStatus() == 50
								|| serviceRequest.getStatus() == 80 ?
								getResources().getString(R.string.cancel_request)
								: getResources().getString(R.string.reject);
						positiveButtonDrawable = R.drawable.ic_accept;
					} else if (serviceRequest.getStatus() == 50
							|| serviceRequest.getStatus() == 80) {
						// A PENDING service request offers cancel for codes 50 and 80 and
						// reschedule with its own icon for 20 and 60.
						negativeButtonText = getResources().getString(R.string.cancel);
					} else {
						negativeButtonText = getResources().getString(R.string.reschedule);
						negativeButtonDrawable = R.drawable.ic_reschedule;
					} 
					break;
				case IN_PROGRESS:
					// Admins get "respond", which opens a dialog offering cancel or finish. Other
					// users get "finish" directly. The negative button opens the change-price
					// screen.
					positiveButtonText = user.isAdmin() ? getResources().getString(R.string.respond) : getResources().getString(R.string.finish);
					negativeButtonText = getResources().getString(R.string.change_price);
					positiveButtonDrawable = R.drawable.ic_finish;
					negativeButtonDrawable = R.drawable.ic_change_price;
					break;
				case ACCEPTED:
					// An accepted collect-and-return request asks to record the collected item.
					// Any other accepted request asks to start the service.
					positiveButtonText = isCollectAndReturn(serviceRequest.getRequestType()) ? getResources().getString(R.string.item_collected) : getResources().getString(R.string.start);
					negativeButtonText = getResources().getString(R.string.cancel);
					positiveButtonDrawable = R.drawable.ic_start;
					break;
			}
			// Labels and icons are always applied, so a case that sets nothing leaves an empty
			// label and no positive icon.
			negativeButton.setText(negativeButtonText);
			negativeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(negativeButtonDrawable, 0, 0, 0);
			positiveButton.setText(positiveButtonText);
			positiveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(positiveButtonDrawable, 0, 0, 0);


			// Each bind starts with both buttons shown, as a fresh screen does; the rules below hide them.
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
			// For example, a non-admin on status 50 sees neither button, and on status 30 sees
			// only the positive one. An admin on status 80 keeps only the negative cancel button.
			if (!user.isAdmin()) {
				if (getStatus(serviceRequest.getStatus()) == RequestStatuses.ItemState.PENDING && isCancellable(serviceRequest.getStatus())) {
					negativeButton.setVisibility(View.GONE);
					positiveButton.setVisibility(View.GONE);
				}
				if (getStatus(serviceRequest.getStatus()) == RequestStatuses.ItemState.ACCEPTED) {
					negativeButton.setVisibility(View.GONE);
				}
			} else {
				if (getStatus(serviceRequest.getStatus()) == RequestStatuses.ItemState.PENDING && isCancellable(serviceRequest.getStatus())) {
					positiveButton.setVisibility(View.GONE);
				}
			}

			// Codes 71 and 72 hide both buttons whatever the role. This runs after the role rules,
			// so it always wins.
			if (serviceRequest.getStatus() == 71
					|| serviceRequest.getStatus() == 72) {
				positiveButton.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Clears the current entries first so a reload does not duplicate them. It needs the
	 * personnelList and personnelAdapter that bindRequest creates. The progress bar is hidden on
	 * success, on error and on finish.
	 */
	private void loadPersonnel(long serviceRequestId, final boolean addSelf) {
		personnelProgressBar.setVisibility(View.VISIBLE);
		if (personnelList != null && personnelList.size() > 0) {
			personnelList.clear();
			personnelAdapter.notifyDataSetChanged();
		}
		ApiRepository.getInstance().getWorkingEmployees(serviceRequestId, new ApiCallback<EmployeesPage>() {
			@Override
			public void onSuccess(EmployeesPage data) {
				if (addSelf) {
					// When addSelf is true, an empty Personnel goes in at index 0 ahead of the
					// server's entries. The adapter, built with the same admin flag, receives it
					// as its first item.
					personnelList.add(new Personnel());
				}
				// The server's employees follow in the order the page returns them.
				personnelList.addAll(data.getData());
				personnelAdapter.notifyDataSetChanged();
				personnelProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(ApiResponse error) {
				personnelProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				personnelProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled child screen changes nothing
		// here.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_REFRESH) {
				Gson gson = new Gson();
				// The stored user is read again because loadPersonnel needs the current admin flag
				// to decide on the leading blank entry.
				User user = gson.fromJson(Prefs.getString("provider_user"), User.class);
				loadPersonnel(serviceRequest.getId(), user.isAdmin());
			} else if (requestCode == REQUEST_CODE_CHANGE_PRICE) {
				// Marks this screen's own result OK before reloading, so the caller also learns
				// that the price changed.
				setResult(Activity.RESULT_OK);
				loadRequest();
			}
		}
	}

	/**
	 * An exact, case-sensitive match on "collect_and_return". requestType must be non-null.
	 */
	private boolean isCollectAndReturn(String requestType) {
		return requestType.equals("collect_and_return");
	}

	// maps the raw status code to the state that decides the available actions
	private RequestStatuses.ItemState getStatus(int status) {
		// For example, 20, 50, 60 and 80 give PENDING, 30 gives ACCEPTED, and any other code, such
		// as 40 or 71, falls through to IN_PROGRESS.
		if (status == 20
				|| status == 50
				|| status == 60
				|| status == 80) {
			return RequestStatuses.ItemState.PENDING;
		} else if (status == 30) {
			return RequestStatuses.ItemState.ACCEPTED;
		}
		return RequestStatuses.ItemState.IN_PROGRESS;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_share_location:
				// Expects the coordinates as "lat,lng". "25.1,55.2" splits into "25.1" and "55.2".
				// Nothing is trimmed, and a value with no comma does nothing.
				if (serviceRequest != null) {
					String coords = serviceRequest.getCoordinates();
					if (coords != null && coords.contains(",")) {
						String[] latlng = coords.split(",");
						Navigator.shareCustomerLocation(this,
								serviceRequest.getCustomerFullname(), serviceRequest.getCustomerPhone(), latlng[0], latlng[1]);
					}
				}
				break;

			case R.id.rl_comments:
				if (serviceRequest != null) {
					// The comments screen gets the request id and the service name.
					Navigator.openRequestComments(this, serviceRequest.getId(), serviceRequest.getServiceName());
				}
				break;
			case R.id.rl_tickets:
				// The tickets screen opens only when the count is above zero. It gets the ticket
				// list itself, not an id.
				if (serviceRequest != null && serviceRequest.getTicketsCount() > 0) {
					Navigator.openServiceRequestTickets(this, serviceRequest.getTickets());
				}
				break;
			case R.id.btn_view_promo_code:
				// Fetches the promo code by the request's promotion id and shows it in an alert.
				applyPromoCode();
				break;
			case R.id.btn_open_in_maps:
				if (serviceRequest != null) {
					String coordinates = serviceRequest.getCoordinates();
					// Same "lat,lng" parsing as the share button, but opens a map instead of
					// sharing.
					if (coordinates != null && coordinates.contains(",")) {
						String[] latlng = coordinates.split(",");
						Navigator.openMap(this, serviceRequest.getCustomerFullname(), latlng[0], latlng[1]);
					}
				}
				break;
			case R.id.tv_phone_number:
				if (serviceRequest != null) {
					// This local string shadows the phoneNumber field. Null or empty numbers are
					// not dialled.
					String phoneNumber = serviceRequest.getCustomerPhone();
					if (phoneNumber != null && phoneNumber.length() > 0) {
						Navigator.dialPhone(this, phoneNumber);
					}
				}
				break;
			case R.id.btn_positive_action:
				onPrimaryAction();
				break;
			case R.id.btn_negative_action:
				onNegativeAction();
				break;
		}
	}

	/**
	 * The branches here mirror the positive-button labels set in bindRequest. For a PENDING
	 * collect-and-return request, getIsSwitched() == 1 chooses confirmReassignedOrder
	 * (acceptPendingRequest) over confirmOrder (acceptRequest).
	 */
	private void onPrimaryAction() {
		if (serviceRequest != null) {
			switch (getStatus(serviceRequest.getStatus())) {
				// PENDING collect-and-return requests are accepted directly. Any other PENDING
				// request opens the accept-or-reject choice.
				case PENDING:
					if (isCollectAndReturn(serviceRequest.getRequestType())) {
						if (serviceRequest.getIsSwitched() == 1) {
							acceptPendingRequest();
						} else {
							acceptRequest();
						}
					} else {
						showPendingActions();
					}
					break;
				case IN_PROGRESS:
					// Reads the stored user again. An empty stored string is treated like an admin
					// and gets the respond dialog.
					String userJson = Prefs.getString("provider_user");
					if (userJson.length() > 0) {
						Gson gson = new Gson();
						User user = gson.fromJson(userJson, User.class);
						if (user.isAdmin()) {
							showRespondDialog();
						} else {
							showFinishDialog();
						}
					} else {
						showRespondDialog();
					}
					break;
				case ACCEPTED:
					// Collect-and-return requests record the collected item, and any other request
					// starts the service.
					if (isCollectAndReturn(serviceRequest.getRequestType())) {
						showItemCollectedDialog();
					} else {
						startService();
					}
					break;
			}
		}
	}

	/**
	 * Three buttons: Close only dismisses, Cancel request opens the reason dialog in
	 * showCancelDialog, and Mark as finish opens showFinishDialog. The request id fills the
	 * message as a string.
	 */
	private void showRespondDialog() {
		if (serviceRequest != null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
			alertDialog.setTitle(getResources().getString(R.string.respond));
			alertDialog.setMessage(String.format(getResources().getString(R.string.msg_respond_service), serviceRequest.getId() + ""));
			alertDialog.setNeutralButton(getResources().getString(R.string.close), null);
			alertDialog.setNegativeButton(getResources().getString(R.string.cancel_request), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showCancelDialog();
				}
			});
			alertDialog.setPositiveButton(getResources().getString(R.string.markas_finish), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showFinishDialog();
				}
			});
			alertDialog.create();
			alertDialog.show();
		}
	}

	private void onNegativeAction() {
		if (serviceRequest != null) {
			// The branches match the negative-button labels that bindRequest set for the same
			// state.
			switch (getStatus(serviceRequest.getStatus())) {
				case PENDING:
					// Codes 50 and 80 always open the cancel dialog. Otherwise a switched request
					// is rejected with no reason, and any other request is rejected with a reason
					// picked from the server's list.
					if (isCollectAndReturn(serviceRequest.getRequestType())) {
						if (serviceRequest.getStatus() == 50
							|| serviceRequest.getStatus() == 80) {
							showCancelDialog();
						} else if (serviceRequest.getIsSwitched() == 1) {
							rejectWithoutReason();
						} else {
							rejectRequest();
						}

					} else {
						// A PENDING service request is cancelled for codes 50 and 80. For the
						// other PENDING codes it goes to a new date and then a time.
						if (serviceRequest.getStatus() == 50 
						|| serviceRequest.getStatus() == 80) {
							showCancelDialog();
						} else {
							showDatePicker();
						}
					}
					break;
				case IN_PROGRESS:
					// Opens ChangePriceActivity. The reply comes back through onActivityResult.
					openChangePrice();
					break;
				case ACCEPTED:
					// An accepted request is cancelled with a reason, like codes 50 and 80 above.
					showCancelDialog();
					break;
			}
		}
	}

	private void applyPromoCode() {
		loadingDialog.show();
		// On success the message is the applied-code text, a space, and the code the server
		// returned.
		ApiRepository.getInstance().getPromoCode(serviceRequest.getPromotionId(), new ApiCallback<PromoCode>() {
			@Override
			public void onSuccess(PromoCode result) {
				loadingDialog.hide();
				String message = getResources().getString(R.string.msg_promo_code_applied);
				message += " " + result.getCode();
				AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.promo_code), message, null);
			}

			@Override
			public void onError(ApiResponse error) {
				showActionError(R.string.promo_code, error);
			}

			@Override
			public void onFinish() {
				loadingDialog.hide();
			}
		});
	}

	/**
	 * Opens a date picker that starts on today. The chosen date is passed to showTimePicker as
	 * "year-month-day".
	 */
	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(RequestDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1. Nothing is zero-padded, so month
                // index 2 and day 5 give "<year>-3-5".
                String date = String.valueOf(year)+"-"+ String.valueOf(month + 1)+"-"+ String.valueOf(dayOfMonth);
				showTimePicker(date);
			}
		}, year, month, day);

		// The minimum is the current moment, so days before today cannot be picked.
		datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
		datePickerDialog.show();
	}

    /**
     * A 24-hour time picker that starts at the current time and shows the chosen date as its
     * title. The final string is confirmed in a dialog before it is sent.
     */
    private void showTimePicker(final String date) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(RequestDetailsActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hours and minutes are not zero-padded. Picking 9:05 gives "<date> 9:5", and
				// changeOrderTime sends that string unchanged.
				final String selected = date + " " + hourOfDay + ":" + minute;
				// Yes sends the new time to changeOrderTime, and No just closes the prompt.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
				alertDialog.setTitle(getResources().getString(R.string.reschedule));
				alertDialog.setMessage(String.format(getResources().getString(R.string.msg_reschedule_service), selected));
				alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.show();
						ApiRepository.getInstance().changeOrderTime(serviceRequest.getId(), selected, new ApiCallback<ServiceRequest>() {
							@Override
							public void onSuccess(ServiceRequest result) {
								loadingDialog.hide();
								AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.reschedule), getResources().getString(R.string.msg_date_changed), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// After the user acknowledges, the caller is told of the
										// change and the request reloads with its new time.
										setResult(RESULT_OK);
										loadRequest();
									}
								});
							}

							@Override
							public void onError(ApiResponse error) {
								showActionError(R.string.reschedule, error);
							}

							@Override
							public void onFinish() {
								loadingDialog.hide();
							}
						});
					}
				});
				alertDialog.setNegativeButton(getResources().getString(R.string.no), null);
				alertDialog.create();
				alertDialog.show();
            }
        }, hour, minute, true);
        timePickerDialog.setTitle(date);

        timePickerDialog.show();
    }

	/**
	 * Internal providers on collect-and-return requests get a second question whose answer is sent
	 * with confirmOrder. Everyone else sends false. On success the caller is marked OK and the
	 * request is reloaded, so the buttons move on to the next state.
	 */
	private void acceptRequest() {
		// The internal-provider flag is read from preferences each time, not once when the screen
		// opens.
		if (Prefs.getBoolean("is_internal_provider") && isCollectAndReturn(serviceRequest.getRequestType())) {
			AlertDialogs.showConfirm(this, getResources().getString(R.string.accept),
					getResources().getString(R.string.msg_accept_service_request),
					false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							askConfirmation(new ConfirmationCallback() {
								@Override
								public void confirm(boolean generateAwb) {
									loadingDialog.show();
									ApiRepository.getInstance().confirmOrder(serviceRequest.getId(), generateAwb, new ApiCallback<ServiceRequest>() {
										@Override
										public void onSuccess(ServiceRequest result) {
											loadingDialog.hide();
											AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.accept),
													getResources().getString(R.string.msg_service_request_accepted), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															setResult(RESULT_OK);
															loadRequest();
														}
													});
										}

										@Override
										public void onError(ApiResponse error) {
											showActionError(R.string.accept, error);
										}

										@Override
										public void onFinish() {
											loadingDialog.hide();
										}
									});
								}
							});
						}
					});
		} else {
			// Same prompt as the branch above, but the flag goes out as false and no second
			// question is asked.
			AlertDialogs.showConfirm(this, getResources().getString(R.string.accept),
					getResources().getString(R.string.msg_accept_service_request),
					false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadingDialog.show();
							ApiRepository.getInstance().confirmOrder(serviceRequest.getId(), false, new ApiCallback<ServiceRequest>() {
								@Override
								public void onSuccess(ServiceRequest result) {
									loadingDialog.hide();
									AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.accept),
											getResources().getString(R.string.msg_service_request_accepted), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													setResult(RESULT_OK);
													loadRequest();
												}
											});
								}

								@Override
								public void onError(ApiResponse error) {
									showActionError(R.string.accept, error);
								}

								@Override
								public void onFinish() {
									loadingDialog.hide();
								}
							});
						}
					});
		}
	}

	/**
	 * Three steps: a yes/no confirm, then a fetch of the cancel reasons, then a dialog with a
	 * reason spinner and a comment field. The dialog cannot be dismissed except by its buttons,
	 * because setCancelable(false) is set.
	 */
	private void rejectRequest() {
		AlertDialogs.showConfirm(this, getResources().getString(R.string.reject),
				getResources().getString(R.string.msg_reject_service_request),
				false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadingDialog.show();
						ApiRepository.getInstance().getCancelReasons(new ApiCallback<CancelReasonsPage>() {
							@SuppressLint("InflateParams")
							@Override
							public void onSuccess(final CancelReasonsPage data) {
								// The loading dialog is hidden before the reason dialog is built
								// so the two do not overlap.
								loadingDialog.hide();
								final AlertDialog.Builder cancelRequestDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
								cancelRequestDialog.setCancelable(false);
								View rootView = LayoutInflater.from(RequestDetailsActivity.this).inflate(R.layout.dialog_cancel_request, null);
								cancelRequestDialog.setView(rootView);
								final Spinner reasonsSpinner = rootView.findViewById(R.id.sp_reasons);
								final EditText commentEditText = rootView.findViewById(R.id.et_comment);
								CancelReasonsAdapter adapter = new CancelReasonsAdapter(RequestDetailsActivity.this, data.getCancelReasons());
								reasonsSpinner.setAdapter(adapter);
								cancelRequestDialog.setTitle(getResources().getString(R.string.cancellation_request));
								cancelRequestDialog.setMessage(getResources().getString(R.string.msg_cancellation_request));
								cancelRequestDialog.setPositiveButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										loadingDialog.show();
										// The spinner position indexes the same list the adapter
										// shows. Position 2 sends the id of the third reason. The
										// comment is trimmed before it is sent.
										ApiRepository.getInstance().cancelOrder(serviceRequest.getId(), data.getCancelReasons().get(reasonsSpinner.getSelectedItemPosition()).getId(), commentEditText.getText().toString().trim(), new ApiCallback<ServiceRequest>() {
											@Override
											public void onSuccess(ServiceRequest result) {
												loadingDialog.hide();
												AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.reject), getResources().getString(R.string.msg_service_request_rejected), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														setResult(RESULT_OK);
														// A rejected request ends this screen rather than
														// reloading it.
														finish();
													}
												});
											}

											@Override
											public void onError(ApiResponse error) {
												showActionError(R.string.reject, error);
											}

											@Override
											public void onFinish() {
												loadingDialog.hide();
											}
										});
									}
								});
								cancelRequestDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
								cancelRequestDialog.create();
								cancelRequestDialog.show();
							}

							@Override
							public void onError(ApiResponse error) {
								showActionError(R.string.reject, error);
							}

							@Override
							public void onFinish() {
								loadingDialog.hide();
							}
						});
					}
				});
	}

	/**
	 * This has the same flow as acceptRequest but uses confirmReassignedOrder. onPrimaryAction and
	 * showPendingActions choose it when getIsSwitched() is 1.
	 */
	private void acceptPendingRequest() {
		if (Prefs.getBoolean("is_internal_provider") && isCollectAndReturn(serviceRequest.getRequestType())) {
			AlertDialogs.showConfirm(this, getResources().getString(R.string.accept),
					getResources().getString(R.string.msg_accept_service_request),
					false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							askConfirmation(new ConfirmationCallback() {
								@Override
								public void confirm(boolean generateAwb) {
									loadingDialog.show();
									// Sends the same generateAwb answer as acceptRequest, to
									// confirmReassignedOrder.
									ApiRepository.getInstance().confirmReassignedOrder(serviceRequest.getId(), generateAwb, new ApiCallback<ServiceRequest>() {
										@Override
										public void onSuccess(ServiceRequest result) {
											loadingDialog.hide();
											AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.accept),
													getResources().getString(R.string.msg_service_request_accepted), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															loadRequest();
															setResult(RESULT_OK);
														}
													});
										}

										@Override
										public void onError(ApiResponse error) {
											showActionError(R.string.accept, error);
										}

										@Override
										public void onFinish() {
											loadingDialog.hide();
										}
									});
								}
							});
						}
					});
		} else {
			AlertDialogs.showConfirm(this, getResources().getString(R.string.accept),
					getResources().getString(R.string.msg_accept_service_request),
					false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadingDialog.show();
							ApiRepository.getInstance().confirmReassignedOrder(serviceRequest.getId(), false, new ApiCallback<ServiceRequest>() {
								@Override
								public void onSuccess(ServiceRequest result) {
									loadingDialog.hide();
									AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.accept),
											getResources().getString(R.string.msg_service_request_accepted),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													setResult(RESULT_OK);
													loadRequest();
												}
											});
								}

								@Override
								public void onError(ApiResponse error) {
									showActionError(R.string.accept, error);
								}

								@Override
								public void onFinish() {
									loadingDialog.hide();
								}
							});
						}
					});
		}
	}

	/**
	 * Used for switched collect-and-return requests. After one confirm it calls
	 * cancelReassignedOrder with no reason or comment. On success the alert closes the screen with
	 * RESULT_OK.
	 */
	private void rejectWithoutReason() {
		AlertDialogs.showConfirm(this, getResources().getString(R.string.reject),
				getResources().getString(R.string.msg_reject_service_request),
				false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApiRepository.getInstance().cancelReassignedOrder(serviceRequest.getId(), new ApiCallback<ServiceRequest>() {
							@Override
							public void onSuccess(ServiceRequest result) {
								loadingDialog.hide();
								AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this,
										getResources().getString(R.string.reject),
										getResources().getString(R.string.msg_service_request_rejected),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												setResult(RESULT_OK);
												finish();
											}
										});
							}

							@Override
							public void onError(ApiResponse error) {
								showActionError(R.string.reject, error);
							}

							@Override
							public void onFinish() {

							}
						});
					}
				});
	}

	@SuppressLint("InflateParams")
	private void openChangePrice() {
		// Passes the request id and the original price under "last_cost". The reply arrives in
		// onActivityResult under REQUEST_CODE_CHANGE_PRICE.
		Intent intent = new Intent(RequestDetailsActivity.this, ChangePriceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("service_request_id", serviceRequest.getId());
		bundle.putDouble("last_cost", serviceRequest.getOriginalPrice());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_CHANGE_PRICE);
	}

	/**
	 * The single answer from askConfirmation. It is forwarded to the server as the
	 * generate-AWB flag.
	 */
	private interface ConfirmationCallback {
		void confirm(boolean generateAwb);
	}

	/**
	 * No calls back with false and Yes with true. The builder is left cancelable, so closing the
	 * dialog any other way calls neither, and the pending server call is never made.
	 */
	private void askConfirmation(final ConfirmationCallback callback) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
		alertDialog.setTitle(getResources().getString(R.string.please_confirm));
		alertDialog.setMessage(getResources().getString(R.string.msg_awb));
		alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.confirm(false);
			}
		});
		alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.confirm(true);
			}
		});
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Accept follows the same isSwitched split as onPrimaryAction. Reject here always takes the
	 * reason-based rejectRequest path.
	 */
	private void showPendingActions() {
		AlertDialogs.showConfirmWithButtons(this, getResources().getString(R.string.actions),
				getResources().getString(R.string.msg_dialog_respond_to_pending_service),
				true,
				getResources().getString(R.string.accept),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (serviceRequest.getIsSwitched() == 1) {
							acceptPendingRequest();
						} else {
							acceptRequest();
						}
					}
				},
				getResources().getString(R.string.reject),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						rejectRequest();
					}
				});
	}

	@SuppressLint("InflateParams")
	private void showItemCollectedDialog() {
		// setCancelable(false) means only the two buttons can close this dialog.
		AlertDialog.Builder collectedItemDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
		collectedItemDialog.setCancelable(false);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_item_collected, null);
		collectedItemDialog.setView(rootView);
		final EditText serialNumberEditText = rootView.findViewById(R.id.et_serial);
		final EditText commentEditText = rootView.findViewById(R.id.et_comment);
		collectedItemDialog.setTitle(getResources().getString(R.string.item_collected));
		collectedItemDialog.setMessage(getResources().getString(R.string.msg_dialog_item_collected));
		// The positive listener is null here and replaced in onShow, because a listener set
		// through the builder always closes the dialog after a tap.
		collectedItemDialog.setPositiveButton(getResources().getString(R.string.item_collected), null);
		collectedItemDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		final AlertDialog dialog = collectedItemDialog.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialogInterface) {
				// The button exists only once the dialog is shown, so it is looked up in onShow.
				Button okButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only emptiness is checked. The serial is sent as typed, while the
						// comment is trimmed.
						String serialNumber = serialNumberEditText.getText().toString();

						// the dialog stays open until a serial number is entered
						if (serialNumber.length() > 0) {
							dialogInterface.dismiss();
							loadingDialog.show();
							// Sends requestId, the id from the launching intent. The success text
							// is filled with the serial and comment that the server returned.
							ApiRepository.getInstance().markAssetGathered(requestId, serialNumber, commentEditText.getText().toString().trim(), new ApiCallback<ServiceRequest>() {
								@Override
								public void onSuccess(ServiceRequest result) {
									loadingDialog.hide();
									AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this,
											getResources().getString(R.string.item_collected),
											String.format(getResources().getString(R.string.msg_item_collected), result.getExtraSerialNumber(), result.getExtraComment()), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													setResult(RESULT_OK);
													loadRequest();
												}
											});
								}

								@Override
								public void onError(ApiResponse error) {
									showActionError(R.string.item_collected, error);
								}

								@Override
								public void onFinish() {
									loadingDialog.hide();
								}
							});
						}
					}
				});
			}
		});
		dialog.show();
	}

	private void startService() {
		// One confirm, then beginOrder. On success the alert names the request id, and its button
		// reloads the request.
		AlertDialogs.showConfirm(this, getResources().getString(R.string.start_service),
				getResources().getString(R.string.msg_start_service),
				true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadingDialog.show();
						ApiRepository.getInstance().beginOrder(serviceRequest.getId(), new ApiCallback<ServiceRequest>() {
							@SuppressLint("StringFormatMatches")
							@Override
							public void onSuccess(ServiceRequest result) {
								loadingDialog.hide();
								// If building or showing the alert throws, the message is logged
								// and the screen finishes instead of reloading.
								try {
									AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this,
											getResources().getString(R.string.start_service),
											String.format(getResources().getString(R.string.msg_service_started),
													String.valueOf(serviceRequest.getId())),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													setResult(RESULT_OK);
													loadRequest();
												}
											});
								} catch (Exception exception) {
									Logger.error(TAG, exception.getMessage());
									finish();
								}
							}

							@Override
							public void onError(ApiResponse error) {
								showActionError(R.string.start_service, error);
							}

							@Override
							public void onFinish() {
								loadingDialog.hide();
							}
						});
					}
				});
	}

	/**
	 * This uses the same reason list and layout as rejectRequest but calls
	 * completeOrderWithCategory. Only a true result shows the confirmation.
	 */
	@SuppressLint("InflateParams")
	private void showCancelDialog() {
		// Unlike rejectRequest, there is no yes/no step first. The reasons are fetched at once.
		loadingDialog.show();
		ApiRepository.getInstance().getCancelReasons(new ApiCallback<CancelReasonsPage>() {
			@Override
			public void onSuccess(final CancelReasonsPage data) {
				loadingDialog.hide();
				final AlertDialog.Builder cancelRequestDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
				cancelRequestDialog.setCancelable(false);
				View rootView = LayoutInflater.from(RequestDetailsActivity.this).inflate(R.layout.dialog_cancel_request, null);
				cancelRequestDialog.setView(rootView);
				final Spinner reasonsSpinner = rootView.findViewById(R.id.sp_reasons);
				final EditText commentEditText = rootView.findViewById(R.id.et_comment);
				CancelReasonsAdapter adapter = new CancelReasonsAdapter(RequestDetailsActivity.this, data.getCancelReasons());
				reasonsSpinner.setAdapter(adapter);
				cancelRequestDialog.setTitle(getResources().getString(R.string.cancellation_request));
				cancelRequestDialog.setMessage(getResources().getString(R.string.msg_cancellation_request));
				cancelRequestDialog.setPositiveButton(getResources().getString(R.string.cancel_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadingDialog.show();
						// The reason is chosen by spinner position, as in rejectRequest. The
						// server answers with a Boolean, not a request.
						ApiRepository.getInstance().completeOrderWithCategory(serviceRequest.getId(), data.getCancelReasons().get(reasonsSpinner.getSelectedItemPosition()).getId(), commentEditText.getText().toString().trim(), new ApiCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean result) {
								loadingDialog.hide();
								// A false result only hides the loading dialog. No message is
								// shown and the request is not reloaded.
								if (result) {
									AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.cancellation_request), getResources().getString(R.string.msg_service_cancelled), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											setResult(RESULT_OK);
											loadRequest();
										}
									});
								}
							}

							@Override
							public void onError(ApiResponse error) {
								showActionError(R.string.cancellation_request, error);
							}

							@Override
							public void onFinish() {
								loadingDialog.hide();
							}
						});
					}
				});
				cancelRequestDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
				cancelRequestDialog.create();
				cancelRequestDialog.show();
			}

			@Override
			public void onError(ApiResponse error) {
				showActionError(R.string.cancellation_request, error);
			}

			@Override
			public void onFinish() {
				loadingDialog.hide();
			}
		});
	}

	/**
	 * Both branches ask for the same yes/no. Internal providers on collect-and-return requests
	 * also answer the confirmation question, whose answer is sent to completeOrder, and the
	 * activity then finishes. The other branch always sends false and reloads the request.
	 */
	@SuppressLint("StringFormatInvalid")
	private void showFinishDialog() {
		if (Prefs.getBoolean("is_internal_provider") && isCollectAndReturn(serviceRequest.getRequestType())) {
			AlertDialog.Builder finishRequestDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
			finishRequestDialog.setCancelable(false);
			finishRequestDialog.setTitle(getResources().getString(R.string.finish));
			finishRequestDialog.setMessage(String.format(getResources().getString(R.string.msg_finish_service), String.valueOf(serviceRequest.getId())));
			finishRequestDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					askConfirmation(new ConfirmationCallback() {
						@Override
						public void confirm(boolean generateAwb) {
							loadingDialog.show();
							// The generateAwb answer from askConfirmation is passed through
							// unchanged.
							ApiRepository.getInstance().completeOrder(serviceRequest.getId(), generateAwb, new ApiCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean result) {
									loadingDialog.hide();
									if (result) {
										AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.finish), getResources().getString(R.string.msg_service_finished), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												setResult(RESULT_OK);
												// This branch closes the screen after finishing,
												// instead of reloading the request.
												finish();
											}
										});
									}
								}

								@Override
								public void onFinish() {
									loadingDialog.hide();
								}

								@Override
								public void onError(ApiResponse error) {
									showActionError(R.string.finish, error);
								}
							});
						}
					});
				}
			});
			finishRequestDialog.setNegativeButton(getResources().getString(R.string.no), null);
			finishRequestDialog.create();
			finishRequestDialog.show();
		} else {
			AlertDialog.Builder finishRequestDialog = new AlertDialog.Builder(new ContextThemeWrapper(RequestDetailsActivity.this, R.style.AlertDialogCustom));
			finishRequestDialog.setCancelable(false);
			finishRequestDialog.setTitle(getResources().getString(R.string.finish));
			finishRequestDialog.setMessage(String.format(getResources().getString(R.string.msg_finish_service), String.valueOf(serviceRequest.getId())));
			finishRequestDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					loadingDialog.show();
					ApiRepository.getInstance().completeOrder(serviceRequest.getId(), false, new ApiCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							loadingDialog.hide();
							// As in showCancelDialog, a false result hides the loading dialog and
							// does nothing more.
							if (result) {
								AlertDialogs.showAlertNoCancel(RequestDetailsActivity.this, getResources().getString(R.string.finish), getResources().getString(R.string.msg_service_finished), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										setResult(RESULT_OK);
										loadRequest();
									}
								});
							}
						}

						@Override
						public void onFinish() {
							loadingDialog.hide();
						}

						@Override
						public void onError(ApiResponse error) {
							showActionError(R.string.finish, error);
						}
					});
				}
			});
			finishRequestDialog.setNegativeButton(getResources().getString(R.string.no), null);
			finishRequestDialog.create();
			finishRequestDialog.show();
		}
	}

	@Override
	public void onSuccess(ServiceRequest result) {
		// The field is set before binding, so bindRequest and every later click see the new data.
		serviceRequest = result;
		bindRequest();
		// The content is shown only after binding, so its first visible frame already holds this
		// request.
		scrollView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow closes the screen. The super call still runs and supplies the
			// return value.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/** A failed load takes the spinner away and offers to load again. */
	@Override
	public void onError(ApiResponse error) {
		progressBar.setVisibility(View.GONE);
		// A null error or a null message falls back to the no-connection text. Retry calls
		// loadRequest, which shows the spinner again. Cancel leaves the content hidden, because
		// loadRequest hid it.
		String message = error != null && error.getMessage() != null ? error.getMessage() : getResources().getString(R.string.error_msg_no_connection);
		AlertDialogs.showConfirmWithButtons(this, getResources().getString(R.string.error_title_something_went_wrong), message, true,
				getResources().getString(R.string.list_retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadRequest();
					}
				}, getResources().getString(R.string.cancel), null);
	}

	/**
	 * Codes 50 and 80, both of which getStatus also maps to PENDING. bindRequest uses this to hide
	 * buttons.
	 */
	private boolean isCancellable(int status) {
		return status == 50 
		|| status == 80;
	}

	@Override
	public void onFinish() {
		onError(null);
	}

	/** A failed action takes the loading dialog away and shows the server's message under the action's title. */
	private void showActionError(int titleId, ApiResponse error) {
		loadingDialog.hide();
		// A null error or message gives an empty message, so the alert still shows, with only the
		// action's title.
		String message = error != null && error.getMessage() != null ? error.getMessage() : "";
		AlertDialogs.showAlert(this, getResources().getString(titleId), message, null);
	}
}
