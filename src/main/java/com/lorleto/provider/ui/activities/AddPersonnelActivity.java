/*
 * Lets the user choose which staff are assigned to one service request, then sends the final
 * choice to the server. The starting list of assigned staff and the request id come from the
 * launching intent. The staff who can still be added are fetched from the server when the screen
 * opens. Tapping a person in either list asks for confirmation and then moves them to the other
 * list. The Done menu item sends the ids of everyone in the assigned list and closes the screen
 * with RESULT_OK when the server accepts them.
 */
package com.lorleto.provider.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.AddedPersonnelAdapter;
import com.lorleto.provider.adapter.PersonnelAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.EmployeesPage;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.Personnel;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AddPersonnelActivity extends AppCompatActivity {

    private RecyclerView alreadyAddedRecycler;
    private RecyclerView availableRecycler;
    /**
     * Server id of the service request, read from the intent. It is used both to fetch the staff
     * who can be added and to assign the final selection.
     */
    private long requestId;
    /**
     * Staff currently chosen for the request, shown in the horizontal list. It is never null after
     * onCreate, because the else branch there replaces a missing or empty list with a new one.
     */
    private List<Personnel> alreadyAddedPersonnel;
    /**
     * Staff who can still be added, filled from the server response. People removed from the
     * assigned list are appended here.
     */
    private List<Personnel> availablePersonnel;
    private LoadingDialog loadingOverlay;
    private AddedPersonnelAdapter alreadyAddedAdapter;
    private PersonnelAdapter availableAdapter;
    private ProgressBar progressBar;
    private TextView noPersonnelText;
    /**
     * Set by either confirm callback. The Up button reads it to decide whether leaving needs a
     * discard prompt.
     */
    private boolean hasChanges = false;
    private boolean availableLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_personnel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // These two keys must match what the launching screen puts in the extras. A
                // missing key leaves the list null and requestId at 0.
                alreadyAddedPersonnel = bundle.getParcelableArrayList("already_added_personnel");
                requestId = bundle.getLong("service_request_id");

                // the admin's empty "add personnel" row (no id) is not shown in the list
                if (alreadyAddedPersonnel != null && alreadyAddedPersonnel.size() > 0 && alreadyAddedPersonnel.get(0).getId() == null) {
                    alreadyAddedPersonnel.remove(0);
                }
            }
        }

        loadingOverlay = new LoadingDialog(this);
        alreadyAddedRecycler = findViewById(R.id.recycler_view_already_added_personnel);
        availableRecycler = findViewById(R.id.recycler_view_available_personnel);
        noPersonnelText = findViewById(R.id.tv_no_personnel);
        progressBar = findViewById(R.id.progress_bar);

        // Both branches attach the same adapter and click handling. The else branch also hides the
        // strip and gives it an empty list, so the add and remove callbacks always have a list to
        // change.
        if (alreadyAddedPersonnel != null && alreadyAddedPersonnel.size() > 0) {
            alreadyAddedRecycler.setLayoutManager(new LinearLayoutManager(AddPersonnelActivity.this, LinearLayoutManager.HORIZONTAL, false));
            alreadyAddedAdapter = new AddedPersonnelAdapter(AddPersonnelActivity.this, alreadyAddedPersonnel);
            alreadyAddedRecycler.setAdapter(alreadyAddedAdapter);
            alreadyAddedAdapter.setOnItemClickListener(new ItemClickListener<Personnel>() {
                @Override
                public void onItemClick(int position, Personnel data) {
                    removePersonnel(position, data);
                }
            });
        } else {
            alreadyAddedRecycler.setVisibility(View.GONE);
            alreadyAddedPersonnel = new ArrayList<>();
            alreadyAddedRecycler.setLayoutManager(new LinearLayoutManager(AddPersonnelActivity.this, LinearLayoutManager.HORIZONTAL, false));
            alreadyAddedAdapter = new AddedPersonnelAdapter(AddPersonnelActivity.this, alreadyAddedPersonnel);
            alreadyAddedRecycler.setAdapter(alreadyAddedAdapter);
            alreadyAddedAdapter.setOnItemClickListener(new ItemClickListener<Personnel>() {
                @Override
                public void onItemClick(int position, Personnel data) {
                    removePersonnel(position, data);
                }
            });
        }

        // The adapter is given this list and is notified after every change to it. The list
        // therefore starts empty and fills in when loadAvailablePersonnel gets its response.
        availablePersonnel = new ArrayList<>();
        availableRecycler.setLayoutManager(new LinearLayoutManager(AddPersonnelActivity.this));
        availableAdapter = new PersonnelAdapter(AddPersonnelActivity.this, availablePersonnel);
        availableRecycler.setAdapter(availableAdapter);
        availableRecycler.setNestedScrollingEnabled(false);
        // Hides both lists and shows the progress bar until the server answers.
        loadAvailablePersonnel();

        availableAdapter.setOnItemClickListener(new ItemClickListener<Personnel>() {
            @Override
            public void onItemClick(int position, Personnel data) {
                addPersonnel(position, data);
            }
        });
    }

    /**
     * Asks first. Only on confirmation does the person move from the assigned list to the end of
     * the available list. index is the adapter position passed in by the click listener, so both
     * lists must still match their adapters when the dialog is confirmed.
     */
    private void removePersonnel(final int index, final Personnel data) {
        AlertDialogs.showConfirm(AddPersonnelActivity.this, getResources().getString(R.string.remove_personnel), String.format(getResources().getString(R.string.msg_remove_personnel), data.getFirstName() + " " + data.getLastName()), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flags the edit so that leaving through Up asks whether to discard it.
                hasChanges = true;
                alreadyAddedPersonnel.remove(index);
                availablePersonnel.add(data);
                alreadyAddedAdapter.notifyDataSetChanged();
                availableAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of removePersonnel: after confirmation the person is appended to the assigned list
     * and taken out of the available list at the clicked position.
     */
    private void addPersonnel(final int index, final Personnel data) {
        AlertDialogs.showConfirm(AddPersonnelActivity.this, getResources().getString(R.string.add_personnel), String.format(getResources().getString(R.string.msg_add_personnel), data.getFirstName() + " " + data.getLastName()), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasChanges = true;
                alreadyAddedPersonnel.add(data);
                availablePersonnel.remove(index);
                alreadyAddedAdapter.notifyDataSetChanged();
                availableAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the staff who can be added for requestId. Both lists become visible again only when
     * the response has at least one person. An empty response or a failure leaves both lists
     * hidden, including the already-assigned strip, and shows the no-personnel text.
     */
    private void loadAvailablePersonnel() {
        availableRecycler.setVisibility(View.GONE);
        alreadyAddedRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ApiRepository.getInstance().getStandbyEmployees(requestId, new ApiCallback<EmployeesPage>() {
            @Override
            public void onSuccess(EmployeesPage data) {
                // An empty page, for example zero people, keeps the already-assigned list hidden
                // as well, since only the else branch shows it again.
                if (data.getData().size() == 0) {
                    noPersonnelText.setVisibility(View.VISIBLE);
                } else {
                    availableLoaded = true;
                    availablePersonnel.addAll(data.getData());
                    availableAdapter.notifyDataSetChanged();
                    availableRecycler.setVisibility(View.VISIBLE);
                    alreadyAddedRecycler.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ApiResponse response) {
                noPersonnelText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // onFinish is handled here the same way as onError.
            @Override
            public void onFinish() {
                noPersonnelText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when no one is assigned. Otherwise, after confirmation, it sends the ids in the
     * order the assigned list holds them. For example, a list of three people gives a
     * three-element ids array with index 0 holding the first person's id.
     */
    private void submitPersonnel() {
        if (alreadyAddedPersonnel.size() > 0) {
            AlertDialogs.showConfirm(AddPersonnelActivity.this, getResources().getString(R.string.assign_personnel), getResources().getString(R.string.msg_assign_personnel), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirm dialog is dismissed before the loading overlay is shown, so the
                    // two are never on screen together.
                    dialog.dismiss();
                    loadingOverlay.show();
                    String[] ids = new String[alreadyAddedPersonnel.size()];

                    for (int i = 0; i < alreadyAddedPersonnel.size(); i++) {
                        ids[i] = alreadyAddedPersonnel.get(i).getId();
                    }

                    ApiRepository.getInstance().assignEmployees(requestId, ids, new ApiCallback<EmployeesPage>() {
                        @Override
                        public void onSuccess(EmployeesPage data) {
                            loadingOverlay.dismiss();
                            // RESULT_OK lets the launching screen know the assignment went
                            // through. Closing by any other path leaves the result unset.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(ApiResponse response) {
                            loadingOverlay.dismiss();
                            AlertDialogs.showAlert(AddPersonnelActivity.this, getResources().getString(R.string.error_title_something_went_wrong), response.getMessage(), null);
                        }

                        @Override
                        public void onFinish() {
                            // Treated as a connection failure and reported with the no-connection
                            // message rather than a server message.
                            loadingOverlay.dismiss();
                            AlertDialogs.showAlert(AddPersonnelActivity.this, getResources().getString(R.string.error_title_something_went_wrong), getResources().getString(R.string.error_msg_no_connection), null);
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up either leaves at once or, when there are unsaved moves, asks before discarding them.
        // Choosing "no" simply closes the dialog. Done hands off to submitPersonnel, which does
        // nothing when the assigned list is empty.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (hasChanges) {
                    AlertDialogs.showConfirmWithButtons(AddPersonnelActivity.this, getResources().getString(R.string.discard_changes), getResources().getString(R.string.msg_discard_changes), false, getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, getResources().getString(R.string.no), null);
                } else {
                    finish();
                }
                break;
            case R.id.action_done:
                submitPersonnel();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
