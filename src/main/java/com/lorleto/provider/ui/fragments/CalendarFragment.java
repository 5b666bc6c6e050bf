/*
 * Shows a month calendar with coloured markers for the provider's scheduled requests, and below it
 * the requests for one chosen day. onActivityCreated wires the month buttons and the calendar
 * listener, then loadRequests fetches all working-day requests. On success, setupContent turns
 * every grouped request whose selected time parses into a CalendarEvent, with one colour per
 * status group. It then builds the list adapter and shows today's requests. Tapping a day runs
 * showRequestsForDate, which fetches that day's orders separately, tags each one with its state
 * and refills the shared requests list. The refresh menu item clears markers and list and runs the
 * whole load again.
 */
package com.lorleto.provider.ui.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.EventsAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.constants.RequestStatuses;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.OrderList;
import com.lorleto.provider.models.RequestsByStatus;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.views.calendar_view.CalendarView;
import com.lorleto.provider.views.calendar_view.model.CalendarEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = CalendarFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private CalendarView calendarView;
    private RecyclerView eventsList;
    private ProgressBar servicesProgressBar;
    private TextView noContentText;
    private TextView monthText;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Backing list handed to the adapter. showRequestsForDate and reload clear and refill it in
     * place so the adapter sees changes after notifyDataSetChanged. It is null until setupContent
     * first runs.
     */
    private List<ServiceRequest> requests;
    private EventsAdapter adapter;

    /**
     * Last working-days response. The add*Indicators methods read it without a null check, so they
     * run only from setupContent after onSuccess has stored it.
     */
    private OrderList requestsData;
    /**
     * Month title text, built with the device locale so month names follow the user's language.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
    /**
     * Must match the server's selectedTime text exactly. A mismatch throws ParseException, and
     * that one request gets no marker.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Only used to write the chosen day into the no-requests message.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    /**
     * Query format sent to the server for one day, in Latin digits whatever the device's locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** The day whose requests the list is to show; an answer for an earlier tapped day is dropped. */
    private Date shownDate;


    /**
     * Markers handed to the calendar. A fresh list is built on every setupContent, and reload
     * clears the current one.
     */
    private List<CalendarEvent> calendarEvents;
    /**
     * Stops a second working-days fetch while one is running. Both onSuccess and onError clear it.
     */
    private boolean loading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    /**
     * Stores the number in the arguments only. Nothing in this class reads it back.
     */
    public static CalendarFragment newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("com.lorleto.provider.argsInstance", instance);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views used here were bound in onViewCreated, which the fragment lifecycle runs
        // before onActivityCreated.
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        eventsList.setNestedScrollingEnabled(false);
        // The calendar listener and month title are set up before loading, so markers added later
        // land in a configured calendar.
        setupCalendar();
        loadRequests();
    }

    /**
     * Clears list and markers at once so stale entries are not shown during the fetch. If a load
     * is already running, the clearing still happens but loadRequests returns early, and the
     * running load's success rebuilds everything.
     */
    private void reload() {
        if (calendarEvents != null) {
            calendarEvents.clear();
        }
        if (requests != null) {
            requests.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (calendarView != null) {
            calendarView.removeAllEvents();
        }
        loadRequests();
    }


    /**
     * Rebuilds markers and the day list from requestsData. If getActivity() returns null, nothing is
     * rebuilt.
     */
    private void setupContent() {
        if (getActivity() == null) return;
        // Markers start over from requestsData on each call instead of adding to the previous set.
        calendarEvents = new ArrayList<>();
        // Each add*Indicators call appends markers of its own colour to calendarEvents. All three
        // must run before calendarView.addEvents.
        addPendingIndicators();
        addAcceptedIndicators();
        addInProgressIndicators();

        // The list and adapter are created together, so requests and the adapter always share one
        // list object after this point.
        requests = new ArrayList<>();
        eventsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EventsAdapter(getActivity(), requests);
        eventsList.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener<ServiceRequest>() {
            @Override
            public void onItemClick(int position, ServiceRequest request) {
                Navigator.openRequestDetails(getActivity(), request.getId());
            }
        });

        calendarView.addEvents(calendarEvents);
        // Also moves the calendar selection back to today, including after a refresh from another
        // day.
        showRequestsForDate(Calendar.getInstance().getTime());
    }

    private void loadRequests() {
        // Only the first of overlapping calls does anything.
        if (loading) return;
        loading = true;

        // The content stays hidden behind the progress bar until onSuccess has rebuilt it.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        ApiRepository.getInstance().getWorkingDays(new ApiCallback<OrderList>() {
            @Override
            public void onSuccess(OrderList response) {
                requestsData = response;
                setupContent();
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // loading is cleared only after setupContent, so a refresh cannot start while
                // markers are being rebuilt.
                loading = false;
            }

            @Override
            public void onFinish() {
                // onFinish is handled as an error with no response, so the dialog shows the
                // no-connection text.
                onError(null);
            }

            @Override
            public void onError(ApiResponse error) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // The server's message is used when present. A null error or a null message falls
                // back to the no-connection string.
                String message = error != null && error.getMessage() != null ? error.getMessage() : getResources().getString(R.string.error_msg_no_connection);
                AlertDialogs.showAlert(getActivity(), getResources().getString(R.string.error_title_something_went_wrong), message, null);
            }
        });
    }


    /**
     * Adds an IN_PROGRESS marker at the epoch millis of each in-progress request's selected time.
     * Requests with a null or empty time are skipped. The try sits inside the loop, so one
     * unparseable time is logged and the rest still get markers.
     */
    private void addInProgressIndicators() {
        if (getActivity() == null) return;
        int color = ContextCompat.getColor(getActivity(), R.color.active_requests_indicator);
        List<ServiceRequest> active = requestsData.getInProgressRequests();
        if (active == null) return;

        for (ServiceRequest request : active) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.IN_PROGRESS);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }


    /**
     * Walks the five pending sub-lists (new, quoted, updated, waiting, other) with the same steps
     * as the other add*Indicators methods. All five get the pending colour and the PENDING state,
     * so on the calendar they look the same.
     */
    private void addPendingIndicators() {
        if (getActivity() == null) return;
        int color = ContextCompat.getColor(getActivity(), R.color.pending_requests_indicator);
        RequestsByStatus list = requestsData.getPendingRequests();
        if (list == null) return;


        for (ServiceRequest request : list.getNewRequests()) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.PENDING);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }

        for (ServiceRequest request : list.getQuotedRequests()) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.PENDING);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }

        for (ServiceRequest request : list.getUpdatedRequests()) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.PENDING);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }

        for (ServiceRequest request : list.getWaitingRequests()) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.PENDING);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }

        for (ServiceRequest request : list.getOtherRequests()) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.PENDING);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same steps as addInProgressIndicators, but for accepted requests, with the accepted colour
     * and the ACCEPTED state.
     */
    private void addAcceptedIndicators() {
        if (getActivity() == null) return;
        int color = ContextCompat.getColor(getActivity(), R.color.accepted_requests_indicator);
        List<ServiceRequest> accepted = requestsData.getAcceptedRequests();
        if (accepted == null) return;
        for (ServiceRequest request : accepted) {
            try {
                String selectedTime = request.getSelectedTime();
                if (selectedTime == null || selectedTime.length() <= 0) continue;
                Date date = dateTimeFormat.parse(selectedTime);
                CalendarEvent event = new CalendarEvent(color,
                        date.getTime(), request, RequestStatuses.ItemState.ACCEPTED);
                calendarEvents.add(event);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    private void setupCalendar() {
        calendarView.setUseThreeLetterAbbreviation(true);

        // Weeks start on Sunday whatever the device locale.
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        monthText.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
        calendarView.invalidate();
        calendarView.setListener(new CalendarView.DateSelectionListener() {
            @Override
            public void onDayClick(Date date) {
                showRequestsForDate(date);
            }


            @Override
            public void onMonthScroll(Date month) {
                // Keeps the title above the grid in step with the month the calendar has scrolled
                // to.
                monthText.setText(monthFormat.format(month));
            }

        });
    }


    /**
     * Selects the day on the calendar, records it as shownDate and empties the list at once. It
     * then asks the server for that day's orders, using dateFormat as the query. The list is
     * refilled only if no later call has replaced shownDate by the time the answer arrives.
     */
    private void showRequestsForDate(Date date) {
        try {
            calendarView.setCurrentDate(date);
            shownDate = date;
            String query = dateFormat.format(date);
            servicesProgressBar.setVisibility(View.VISIBLE);
            // requests is null until setupContent has run. In that case there is nothing to clear
            // yet.
            if (requests != null) {
                requests.clear();
                adapter.notifyDataSetChanged();
            }
            ApiRepository.getInstance().getTodaysOrders(query, new ApiCallback<OrderList>() {
                @Override
                public void onSuccess(OrderList response) {
                    // Compared by reference: each call passes its own Date object. A newer tap,
                    // even on the same day, makes every older answer return here, leaving the
                    // spinner to the newer call.
                    if (date != shownDate) return;
                    servicesProgressBar.setVisibility(View.GONE);
                    // The day counts as empty only when all seven groups are empty. Every group is
                    // dereferenced, so each is expected to be a non-null list.
                    if (response.getPendingRequests().getNewRequests().size() == 0
                            && response.getPendingRequests().getQuotedRequests().size() == 0
                            && response.getPendingRequests().getWaitingRequests().size() == 0
                            && response.getPendingRequests().getUpdatedRequests().size() == 0
                            && response.getPendingRequests().getOtherRequests().size() == 0
                            && response.getAcceptedRequests().size() == 0
                            && response.getInProgressRequests().size() == 0
                            ) {
                        // The message names the day via dayFormat, not the query format sent to
                        // the server.
                        noContentText.setText(String.format(getResources().getString(R.string.msg_no_scheduled_requests), dayFormat.format(date)));
                        noContentText.setVisibility(View.VISIBLE);
                        eventsList.setVisibility(View.GONE);
                    } else {
                        if (requests != null) {
                            requests.clear();
                        } else {
                            requests = new ArrayList<>();
                        }

                        // Each request's state is set from the group it came in, because the flat
                        // list below no longer keeps the grouping.
                        RequestsByStatus list = response.getPendingRequests();
                        for (int i = 0; i < list.getNewRequests().size(); i++) {
                            list.getNewRequests().get(i).setState(RequestStatuses.ItemState.PENDING);
                        }
                        for (int i = 0; i < list.getQuotedRequests().size(); i++) {
                            list.getQuotedRequests().get(i).setState(RequestStatuses.ItemState.PENDING);
                        }
                        for (int i = 0; i < list.getUpdatedRequests().size(); i++) {
                            list.getUpdatedRequests().get(i).setState(RequestStatuses.ItemState.PENDING);
                        }
                        for (int i = 0; i < list.getWaitingRequests().size(); i++) {
                            list.getWaitingRequests().get(i).setState(RequestStatuses.ItemState.PENDING);
                        }
                        for (int i = 0; i < list.getOtherRequests().size(); i++) {
                            list.getOtherRequests().get(i).setState(RequestStatuses.ItemState.PENDING);
                        }

                        for (int i = 0; i < response.getAcceptedRequests().size(); i++) {
                            response.getAcceptedRequests().get(i).setState(RequestStatuses.ItemState.ACCEPTED);
                        }
                        for (int i = 0; i < response.getInProgressRequests().size(); i++) {
                            response.getInProgressRequests().get(i).setState(RequestStatuses.ItemState.IN_PROGRESS);
                        }
                        // Display order is new, quoted, updated, waiting, other, accepted, in
                        // progress. For example, 2 new and 1 accepted request fill positions 0 and
                        // 1 with the new ones and position 2 with the accepted one.
                        requests.addAll(list.getNewRequests());
                        requests.addAll(list.getQuotedRequests());
                        requests.addAll(list.getUpdatedRequests());
                        requests.addAll(list.getWaitingRequests());
                        requests.addAll(list.getOtherRequests());
                        requests.addAll(response.getAcceptedRequests());
                        requests.addAll(response.getInProgressRequests());
                        servicesProgressBar.setVisibility(View.GONE);
                        eventsList.setVisibility(View.VISIBLE);
                        noContentText.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish and onError are not checked against shownDate, so any answer may
                    // hide the day spinner.
                    servicesProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(ApiResponse error) {
                    servicesProgressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }


    @Override
    public void onClick(View v) {
        // Only the two month buttons register this listener. Any other id matches no case and is
        // ignored.
        switch (v.getId()) {
            case R.id.btn_next:
                calendarView.showNextMonth();
                break;

            case R.id.btn_previous:
                calendarView.showPreviousMonth();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu shows because BaseFragment calls setHasOptionsMenu(true) in onCreate.
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            reload();
        }
        // The refresh runs, but the result comes from super, which for Fragment does not mark the
        // item as handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        scrollView = view.findViewById(R.id.nested_scroll_view);
        calendarView = view.findViewById(R.id.calendar_view);
        eventsList = view.findViewById(R.id.events);
        servicesProgressBar = view.findViewById(R.id.services_progress_bar);
        noContentText = view.findViewById(R.id.tx_no_content);
        monthText = view.findViewById(R.id.tv_month);
        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);
    }

}
