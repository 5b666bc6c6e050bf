/*
 * Shows one support ticket's conversation and lets the user post replies to it. onCreate reads the
 * ticket fields from the launching intent, fills the toolbar, builds the message list with a
 * Glide-backed avatar loader, wires the input box and then calls loadTicket. The activity is
 * itself the callback for that load, so onSuccess, onError and onFinish complete it, while
 * onSubmit sends each reply through its own anonymous callback. Message selection links the
 * adapter, the options menu and the back button through selectedCount and optionsMenu.
 */
package com.lorleto.provider.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorleto.provider.R;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.ComplaintDetail;
import com.lorleto.provider.chat.common.ImageLoader;
import com.lorleto.provider.chat.messages.MessageInput;
import com.lorleto.provider.chat.messages.MessagesList;
import com.lorleto.provider.chat.messages.MessagesListAdapter;
import com.lorleto.provider.models.ChatMessage;
import com.lorleto.provider.models.ServiceRequestTicket;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.GlideApp;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.views.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the ApiCallback for the ticket load, the MessageInput listener for sending, and the
 * adapter's SelectionListener, which toggles the copy action.
 */
public class TicketsChatActivity extends AppCompatActivity implements ApiCallback<ComplaintDetail>, MessageInput.AttachmentsListener, MessageInput.InputListener, MessagesListAdapter.SelectionListener {

    protected ImageLoader imageLoader;
    /**
     * The adapter's sender id: "20", the user id ChatMessage gives every message not written by
     * support. Set once in the constructor and handed to the adapter in setupMessagesList.
     */
    protected String senderId;
    protected MessagesListAdapter<ChatMessage> messagesAdapter;
    /**
     * Assigned in onCreateOptionsMenu, and onSelectionChanged dereferences it, so selection
     * callbacks depend on the menu having been created first.
     */
    private Menu optionsMenu;
    /**
     * Latest count reported to onSelectionChanged; onBackPressed reads it to decide between
     * clearing the selection and leaving the screen.
     */
    private int selectedCount;
    private MessagesList messagesList;
    private ProgressBar progressBar;
    /**
     * ticketId keys both the comment load and reply posting; ticketRequestId starts from the
     * intent but is replaced by the server value in onSuccess.
     */
    private long ticketId;
    private long ticketRequestId;
    private String ticketType;
    private int ticketStatus;
    private LoadingDialog loader;

    public TicketsChatActivity() {
        super();
        senderId = String.valueOf(20);
    }


    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                // Bundle getters fall back to 0 or null for missing keys, so a bare intent leaves
                // ticketId 0, no title and input enabled.
                ticketId = args.getLong("ticket_id");
                ticketRequestId = args.getLong("ticket_request_id");
                ticketType = args.getString("ticket_type");
                ticketStatus = args.getInt("ticket_status");
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(ticketType != null ? ServiceRequestTicket.getReasonLabel(this, ticketType) : "");
            // The subtitle only appears when the intent carries a request id; for example, 1234
            // gives "# 1234".
            if (ticketRequestId != 0) {
                getSupportActionBar().setSubtitle(String.format("# %d", ticketRequestId));
            }
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progress_bar);
        loader = new LoadingDialog(this);

        // Must exist before setupMessagesList runs, because the adapter receives imageLoader in
        // its constructor.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                // A failed avatar load shows ic_default_avatar; this chain only compiles because
                // GlideApp returns the app's own request manager and builder types.
                GlideApp.with(TicketsChatActivity.this).loadString(url).errorRes(R.drawable.ic_default_avatar).transitionOption(DrawableTransitionOptions.withCrossFade()).centerCrop().into(imageView);
            }
        };

        messagesList = findViewById(R.id.messagesList);
        // Needs messagesList to have been found just above, since the new adapter is attached to
        // it.
        setupMessagesList();
        MessageInput input = findViewById(R.id.input);
        input.setInputListener(this);
        // A ticket status of 20 disables both the text field and the send button, although the
        // input listener is still registered.
        if (ticketStatus == 20) {

            input.getInputEditText().setEnabled(false);
            input.getButton().setEnabled(false);
        }

        loadTicket();
    }

    private void setupMessagesList() {

        messagesAdapter = new MessagesListAdapter<>(senderId, imageLoader);
        // Passing this makes the adapter report selection changes to onSelectionChanged.
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.registerViewClickListener(R.id.messageUserAvatar,
                new MessagesListAdapter.OnMessageViewClickListener<ChatMessage>() {
                    @Override
                    public void onMessageViewClick(View view, ChatMessage message) {
                        onAvatarClick(view, message);
                    }

                    public void onAvatarClick(View view, ChatMessage message) {

                    }
                });

        messagesList.setAdapter(messagesAdapter);

    }

    @Override
    public boolean onSubmit(CharSequence input) {
        // Empty input sends nothing and returns false; otherwise the request is started and true
        // is returned before the server answers.
        if (input.length() > 0) {
            loader.showLoader();
            ApiRepository.getInstance().commentOnComplaint(ticketId, input.toString(), new ApiCallback<List<ChatMessage>>() {
                @Override
                public void onSuccess(List<ChatMessage> messages) {
                    Logger.log("Reply To Ticket", "Reply Success");
                    loader.hideLoader();
                    // Each message the server returns is added at the start of the list, with the
                    // scroll flag set to true.
                    for (ChatMessage message : messages) {
                        messagesAdapter.addToStart(message, true);
                    }
                }

                @Override
                public void onError(ApiResponse errorResponse) {
                    loader.hideLoader();
                    AlertDialogs.showAlert(TicketsChatActivity.this, getResources().getString(R.string.error_title_something_went_wrong), errorResponse.getMessage(), null);
                }

                @Override
                public void onFinish() {
                    // Besides hiding the loader, onFinish always shows the no-connection alert.
                    loader.hideLoader();
                    AlertDialogs.showAlert(TicketsChatActivity.this, getResources().getString(R.string.error_title_something_went_wrong), getResources().getString(R.string.error_msg_no_connection), null);
                }
            });
            return true;
        }
        return false;
    }

    private void loadTicket() {
        // The progress bar stays visible until one of this activity's own callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiRepository.getInstance().getComplaintComments(ticketId, this);
    }

    @Override
    public void onAddAttachments() {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onSuccess(ComplaintDetail response) {

        progressBar.setVisibility(View.GONE);
        // The server's service request id overwrites the intent value, so the subtitle, which is
        // now set even when the id is 0 ("# 0"), and the service-info action both use it.
        ticketRequestId = response.getServiceRequestId();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(ticketType != null ? ServiceRequestTicket.getReasonLabel(this, ticketType) : "");
            getSupportActionBar().setSubtitle(String.format("# %d", ticketRequestId));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        List<ChatMessage> replies = response.getReplies();
        // Loaded replies are appended at the end, whereas replies posted here go to the start.
        messagesAdapter.addToEnd(replies, true);
    }

    @Override
    public void onError(ApiResponse errorResponse) {
        progressBar.setVisibility(View.GONE);
        AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_something_went_wrong), errorResponse.getMessage(), null);
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(View.GONE);
        AlertDialogs.showAlert(this, getResources().getString(R.string.error_title_something_went_wrong), getResources().getString(R.string.error_msg_no_connection), null);
    }

    @Override
    public void onBackPressed() {
        // While any message is selected, back clears the selection instead of closing the
        // activity.
        if (selectedCount == 0)
            super.onBackPressed();
        else
            messagesAdapter.unselectAllItems();
    }

    @Override
    public void onSelectionChanged(int count) {
        this.selectedCount = count;
        // The copy action is visible only while at least one message is selected.
        optionsMenu.findItem(R.id.action_copy).setVisible(count > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored and inflated before onSelectionChanged(0) runs, because that call
        // looks up action_copy in it and hides it.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        onSelectionChanged(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up goes through onBackPressed, so it also clears an active selection before
                // leaving.
                onBackPressed();
                break;
            }
            case R.id.action_copy: {
                // Copies the selected messages, formatted one at a time by createMessageFormatter.
                messagesAdapter.copySelectedMessagesText(this, createMessageFormatter(), true);
                Toast.makeText(this,
                        getResources().getString(R.string.msg_copied_message),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.action_service_info: {
                // Request details open only once a non-zero request id is known.
                if (ticketRequestId != 0)
                    Navigator.openRequestDetails(this, ticketRequestId);

            }
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private MessagesListAdapter.Formatter<ChatMessage> createMessageFormatter() {
        return new MessagesListAdapter.Formatter<ChatMessage>() {
            @Override
            public String format(ChatMessage message) {
                // A new SimpleDateFormat is built per message, in the device locale; an English
                // locale yields something like "Mar 5, Tue at 3:07 PM".
                String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                        .format(message.getCreatedAt());

                String text = message.getText();
                // Messages without text are labelled "[attachment]", giving for example "Anna:
                // [attachment] (Mar 5, Tue at 3:07 PM)".
                if (text == null) text = "[attachment]";

                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.buildUser().getName(), text, createdAt);
            }
        };
    }
}
