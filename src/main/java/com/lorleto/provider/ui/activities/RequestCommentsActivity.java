/*
 * Shows a service request's comment thread and lets the user post new comments. The request id and
 * name come from intent extras; they fill the toolbar and are used for every API call. The
 * activity itself is the callback for the initial load, while posting uses its own inline
 * callback. Both append the returned replies to the list shared with the adapter and scroll to the
 * end. A dialog of canned replies opens at start and sends the chosen text through the message
 * input.
 */
package com.lorleto.provider.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.CommentsAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.chat.messages.MessageInput;
import com.lorleto.provider.models.OrderReply;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.ItemsDialogHelper;
import com.lorleto.provider.utils.StringPair;
import com.lorleto.provider.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows messages in service request as a chat.
 */

public class RequestCommentsActivity extends AppCompatActivity
    implements ApiCallback<List<OrderReply>>, MessageInput.InputListener {

  private RecyclerView commentsRecyclerView;

  private CommentsAdapter commentsAdapter;

  private MessageInput messageInput;

  private LoadingDialog loadingDialog;

  /**
   * Read from the "service_request_id" extra. It stays 0 when no extras arrive, and that value is
   * then used for loading and posting.
   */
  private long requestId;

  private String requestName;

  private ProgressBar progressBar;

  private List<OrderReply> comments;

  @SuppressLint("DefaultLocale")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_request_comments);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        requestId = bundle.getLong("service_request_id");
        requestName = bundle.getString("service_request_name");
      }
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(requestName);
      // The subtitle shows the id, so 42 becomes "# 42"; the SuppressLint covers this locale-free
      // format.
      getSupportActionBar().setSubtitle(String.format("# %d", requestId));
    }

    // Each pair uses the same text for both parts. This list and the string array passed below
    // hold the same four replies in the same order.
    ArrayList<StringPair> list = new ArrayList<>();
    list.add(new StringPair("No Answer", "No Answer"));
    list.add(new StringPair("Phone OFF", "Phone OFF"));
    list.add(new StringPair("Out of Covrage", "Out of Covrage"));
    list.add(new StringPair("Customer want to cancel - Reschedule", "Customer want to cancel - Reschedule"));

    ItemsDialogHelper helper = new ItemsDialogHelper(RequestCommentsActivity.this, list);
    // Picking a reply fills the input and presses its button, so the reply goes out as if typed.
    // messageInput is looked up further down; the listener still finds it because it runs only
    // when the user picks an item.
    helper.showItemsDialog(new ItemsDialogHelper.ItemSelectionListener() {
      @Override
      public void onItemSelected(String message, String title) {
           messageInput.getInputEditText().setText(message);
           messageInput.getButton().performClick();
      }
    },"Comments",new String[]
            {"No Answer", "Phone OFF", "Out of Covrage","Customer want to cancel - Reschedule" });
    loadingDialog = new LoadingDialog(this);
    progressBar = findViewById(R.id.progress_bar);
    commentsRecyclerView = findViewById(R.id.comments_recycler_view);
    messageInput = findViewById(R.id.input);
    comments = new ArrayList<>();
    commentsAdapter = new CommentsAdapter(this, comments);
    commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    commentsRecyclerView.setAdapter(commentsAdapter);
    messageInput.setInputListener(this);
    // When the list's bottom edge moves up, for example from 1800 to 1100 pixels, and the list has
    // items, it smooth-scrolls to the last comment after 100 ms so the newest one stays in view.
    commentsRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v,
                                 int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom) {
          if (commentsRecyclerView.getAdapter() != null
              && commentsRecyclerView.getAdapter().getItemCount() > 0) {
            commentsRecyclerView.postDelayed(new Runnable() {
              @Override
              public void run() {
                commentsRecyclerView
                    .smoothScrollToPosition(commentsRecyclerView.getAdapter().getItemCount() - 1);
              }
            }, 100);
          }
        }
      }
    });
    loadComments();
  }

  /**
   * Hides the list and shows the progress bar until this activity's onSuccess, onError or onFinish
   * handles the result.
   */
  private void loadComments() {
    progressBar.setVisibility(View.VISIBLE);
    commentsRecyclerView.setVisibility(View.GONE);
    ApiRepository.getInstance().getComments(requestId, this);
  }

  /**
   * Empty input returns false and sends nothing. Otherwise it returns true at once, and the
   * comment is posted asynchronously behind a loading dialog. onSuccess appends the replies the
   * server returns, not the typed text, and then scrolls to the newest one.
   */
  @Override
  public boolean onSubmit(CharSequence input) {
    if (input.length() > 0) {
      loadingDialog.show();
      ApiRepository.getInstance().addComment(requestId, input.toString(), new ApiCallback<List<OrderReply>>() {
        @Override
        public void onSuccess(List<OrderReply> resources) {
          loadingDialog.hide();
          comments.addAll(resources);
          commentsAdapter.notifyDataSetChanged();
          commentsRecyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
        }

        @Override
        public void onError(ApiResponse error) {
          loadingDialog.hide();
          AlertDialogs.showAlert(RequestCommentsActivity.this, getResources().getString(R.string.error_title_something_went_wrong), error.getMessage(), null);
        }

        @Override
        public void onFinish() {
          loadingDialog.hide();
          AlertDialogs.showAlert(RequestCommentsActivity.this, getResources().getString(R.string.error_title_something_went_wrong), getResources().getString(R.string.error_msg_no_connection), null);
        }
      });
      return true;
    }
    return false;
  }

  /**
   * A failed load hides the progress bar but leaves the list hidden, and the alert shows the API's
   * message.
   */
  @Override
  public void onError(ApiResponse error) {
    progressBar.setVisibility(View.GONE);
    AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_something_went_wrong), error.getMessage(), null);
  }

  @Override
  public void onFinish() {
    progressBar.setVisibility(View.GONE);
    AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_something_went_wrong), getResources().getString(R.string.error_msg_no_connection), null);
  }

  /**
   * The first load appends the replies, reveals the list and jumps to the last index, so 12
   * replies scroll to position 11.
   */
  @Override
  public void onSuccess(List<OrderReply> resources) {
    comments.addAll(resources);
    commentsAdapter.notifyDataSetChanged();
    commentsRecyclerView.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    commentsRecyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
  }

  /**
   * Up goes through onBackPressed rather than calling finish directly.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
