package com.lorleto.provider.chat.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.chat.common.ImageLoader;
import com.lorleto.provider.chat.common.models.IMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a MessagesList, newest first (shown at the bottom). A message whose user id equals the
 * sender id is outgoing, any other is incoming and shows its avatar. Messages are kept by
 * position only, never by id.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    private static final int VIEW_TYPE_INCOMING = 1;
    private static final int VIEW_TYPE_OUTGOING = 2;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> messages = new ArrayList<>();
    /**
     * Parallel to messages: whether each row is selected.
     */
    private final List<Boolean> selected = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault());
    private SelectionListener selectionListener;
    private int selectedCount;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        return senderId.equals(messages.get(position).getUser().getId()) ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_OUTGOING ? R.layout.chat_item_outgoing_message : R.layout.chat_item_incoming_message;
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        MESSAGE message = messages.get(position);
        holder.text.setText(message.getText());
        holder.time.setText(timeFormat.format(message.getCreatedAt()));
        if (holder.avatar != null && imageLoader != null) {
            imageLoader.loadImage(holder.avatar, message.getUser().getAvatar());
        }
        holder.itemView.setSelected(selected.get(position));

        // A long click starts selecting; while anything is selected a click toggles its row.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    return false;
                }
                toggleSelection(holder.getAdapterPosition());
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCount > 0) {
                    toggleSelection(holder.getAdapterPosition());
                }
            }
        });

        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            listener.onMessageViewClick(v, messages.get(adapterPosition));
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Turns on selection by long click. The listener hears of every later change of the count,
     * but is not called here.
     */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Calls the listener when the view with this id inside a row is clicked. Rows without such a
     * view are left alone.
     */
    public void registerViewClickListener(@IdRes int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    /**
     * Adds the newest message, shown at the bottom, and scrolls to it when scroll is true.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        selected.add(0, false);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages above those already shown. The list is read newest first, or oldest
     * first when reverse is true; it is not changed.
     */
    public void addToEnd(List<MESSAGE> list, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(list);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = messages.size();
        messages.addAll(older);
        selected.addAll(Collections.nCopies(older.size(), false));
        notifyItemRangeInserted(start, older.size());
    }

    /**
     * Clears the selection and reports a count of 0 if anything was selected.
     */
    public void unselectAllItems() {
        if (selectedCount == 0) {
            return;
        }
        Collections.fill(selected, false);
        selectedCount = 0;
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    /**
     * Puts the selected messages on the clipboard, one formatted message a line, newest first or,
     * when reverse is true, oldest first; then clears the selection.
     */
    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean reverse) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            if (selected.get(i)) {
                MESSAGE message = messages.get(i);
                lines.add(formatter != null ? formatter.format(message) : message.getText());
            }
        }
        if (reverse) {
            Collections.reverse(lines);
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.chat_clipboard_label),
                TextUtils.join("\n", lines)));
        unselectAllItems();
    }

    private void toggleSelection(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean nowSelected = !selected.get(position);
        selected.set(position, nowSelected);
        selectedCount += nowSelected ? 1 : -1;
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(selectedCount);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        final TextView text;
        final TextView time;
        /**
         * Only incoming rows have an avatar; null for outgoing ones.
         */
        final ImageView avatar;

        MessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.chat_message_text);
            time = itemView.findViewById(R.id.chat_message_time);
            avatar = itemView.findViewById(R.id.messageUserAvatar);
        }
    }

    /**
     * Hears the number of selected messages whenever it changes.
     */
    public interface SelectionListener {

        void onSelectionChanged(int count);
    }

    /**
     * Hears clicks on a view registered with registerViewClickListener.
     */
    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {

        void onMessageViewClick(View view, MESSAGE message);
    }

    /**
     * Turns a message into the text copied for it.
     */
    public interface Formatter<MESSAGE> {

        String format(MESSAGE message);
    }
}
