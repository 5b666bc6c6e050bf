/*
 * Lists the provider's employees in a RecyclerView. onCreate builds a PersonnelAdapter over
 * personnelList and calls loadPersonnel once. The success callback appends the fetched employees
 * to that same list and notifies the adapter. The empty-state text appears when the page has no
 * data, on error, or whenever onFinish runs.
 */
package com.lorleto.provider.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.PersonnelAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.EmployeesPage;
import com.lorleto.provider.models.Personnel;

import java.util.ArrayList;
import java.util.List;

public class ViewPersonnelActivity extends AppCompatActivity {

    private PersonnelAdapter personnelAdapter;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Passed to PersonnelAdapter in onCreate; loadPersonnel adds to this list object and then
     * calls notifyDataSetChanged, rather than replacing it.
     */
    private List<Personnel> personnelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_personnel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The toolbar keeps an empty title and shows only the up arrow.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        emptyView = findViewById(R.id.tv_no_personnel);

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);

        personnelList = new ArrayList<>();
        personnelAdapter = new PersonnelAdapter(this, personnelList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(personnelAdapter);

        loadPersonnel();
    }

    private void loadPersonnel() {

        progressBar.setVisibility(View.VISIBLE);
        ApiRepository.getInstance().getEmployees(new ApiCallback<EmployeesPage>() {
            @Override
            public void onSuccess(EmployeesPage response) {

                // A page with zero entries shows the empty text and leaves the list untouched;
                // otherwise the entries are appended without clearing anything already there.
                if (response.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    personnelList.addAll(response.getData());
                    personnelAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFinish() {
                // onFinish shows the empty text unconditionally, the same as onError.
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ApiResponse errorResponse) {
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up closes this activity directly.
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
