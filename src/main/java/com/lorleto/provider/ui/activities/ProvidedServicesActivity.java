/*
 * Shows the services fetched from the API in a pull-to-refresh list. loadServices sets a loading
 * flag and appends the fetched items to the list it shares with the adapter. A refresh clears that
 * list first, and a refresh started while a load is pending only stops the spinner.
 */
package com.lorleto.provider.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.ProvidedServicesAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.models.ProvidedService;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows list of provided services.
 */

public class ProvidedServicesActivity extends AppCompatActivity {

  private RecyclerView recyclerView;

  private ProvidedServicesAdapter servicesAdapter;

  private List<ProvidedService> services;

  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * True from the start of a fetch until one of its callbacks runs; it keeps a swipe from clearing
   * the list while a request is pending.
   */
  private boolean loading = false;

  private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_provided_services);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    progressBar = findViewById(R.id.progress_bar);
    recyclerView = findViewById(R.id.recycler_view);
    swipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    services = new ArrayList<>();
    servicesAdapter = new ProvidedServicesAdapter(this, services);
    recyclerView.setAdapter(servicesAdapter);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Clearing before the reload is needed because onSuccess appends: without it, refreshing 4
        // services would show 8.
        if (!loading) {
          services.clear();
          servicesAdapter.notifyDataSetChanged();
          loadServices();
        } else {
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
    loadServices();
  }

  private void loadServices() {
    loading = true;
    progressBar.setVisibility(View.VISIBLE);
    ApiRepository.getInstance().getProvidedServices(new ApiCallback<List<ProvidedService>>() {
      // Each callback resets the progress bar, the flag and the spinner, so the screen leaves the
      // loading state whichever of them runs.
      @Override
      public void onSuccess(List<ProvidedService> resources) {
        progressBar.setVisibility(View.GONE);
        services.addAll(resources);
        servicesAdapter.notifyDataSetChanged();
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
      }

      @Override
      public void onError(ApiResponse error) {
        progressBar.setVisibility(View.GONE);
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
      }

      @Override
      public void onFinish() {
        progressBar.setVisibility(View.GONE);
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  /**
   * Up closes this screen.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
