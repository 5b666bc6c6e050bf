/*
 * Lists the tickets of one service request, which the caller passes in the "tickets" extra.
 * Nothing is fetched here, so swipe-to-refresh is turned off. Tapping a ticket opens its chat with
 * the ticket's id, request id, type and status.
 */
package com.lorleto.provider.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.TicketsAdapter;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.ServiceRequestTicket;
import com.lorleto.provider.utils.Navigator;

import java.util.List;

/**
 * Shows all tickets for service request in list.
 */

public class ServiceRequestTicketsActivity extends AppCompatActivity {

  private static final String TAG = ServiceRequestTicketsActivity.class.getSimpleName();

  private TicketsAdapter ticketsAdapter;
  private RecyclerView recyclerView;

  // swipe to refresh
  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Set only from the intent extras, and this same list is handed to the adapter.
   */
  private List<ServiceRequestTicket> tickets;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_request);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        tickets = bundle.getParcelableArrayList("tickets");
      }
    }
    swipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
    recyclerView = findViewById(R.id.recycler_view);
    // The layout wraps the list in a refresh view, but this screen has no reload, so pulling is
    // disabled.
    swipeRefreshLayout.setEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    // define divider
    Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    // Separators are added only when the divider drawable resolves.
    if (divider != null) {
      itemDecoration.setDrawable(divider);
      recyclerView.addItemDecoration(itemDecoration);
    }

    ticketsAdapter = new TicketsAdapter(this, tickets, false);
    recyclerView.setAdapter(ticketsAdapter);

    // Each tap passes the tapped ticket's own fields to the chat screen, so no lookup by position
    // is needed.
    ticketsAdapter.setItemClickListener(new ItemClickListener<ServiceRequestTicket>() {
      @Override
      public void onItemClick(int position, ServiceRequestTicket resource) {
        Navigator.openTicketsChat(ServiceRequestTicketsActivity.this,
            resource.getId(), resource.getServiceRequestId(),
            resource.getType(), resource.getStatus());
      }
    });
  }

  /**
   * Up closes the screen and returns to the caller.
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
