/*
 * Picks one of two view types from each OrderReply's account type; onCreateViewHolder inflates the
 * matching row layout, and one CommentViewHolder class binds either, looking up the same four view
 * ids in both. Avatars load through GlideApp, while the body text and the creation time are turned
 * into display text by AppUtils. The list is read at bind time, so appending to it and notifying
 * is enough to show new comments.
 */
package com.lorleto.provider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorleto.provider.R;
import com.lorleto.provider.models.OrderReply;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.GlideApp;

import java.util.List;

/**
 * Comments on a request as a chat: support's comments (account type 30) on the incoming side, the
 * provider's own on the outgoing side. The caller's list is kept, so appended comments show after
 * notifyDataSetChanged.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * Only this exact value counts as support; every other account type, unknown ones included,
     * shows on the provider's side.
     */
    private static final int ACCOUNT_TYPE_SUPPORT = 30;
    private static final int TYPE_INCOMING = 0;
    private static final int TYPE_OUTGOING = 1;

    private Context context;
    private List<OrderReply> items;
    private LayoutInflater inflater;

    public CommentsAdapter(Context context, List<OrderReply> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks this before onCreateViewHolder, so holders are only recycled between
        // rows of the same side.
        return items.get(position).getAccountType() == ACCOUNT_TYPE_SUPPORT ? TYPE_INCOMING : TYPE_OUTGOING;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_INCOMING gets the outgoing layout.
        int layoutId = viewType == TYPE_INCOMING ? R.layout.row_comment_incoming : R.layout.row_comment_outgoing;
        return new CommentViewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView bodyView;
        private TextView dateView;

        CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_comment_avatar);
            nameView = itemView.findViewById(R.id.tv_comment_name);
            bodyView = itemView.findViewById(R.id.tv_comment_body);
            dateView = itemView.findViewById(R.id.tv_comment_date);
        }

        void bind(OrderReply reply) {
            String avatar = reply.getAvatar();
            // A missing or empty avatar shows the default picture without a load; the same
            // drawable serves as placeholder and error image.
            if (avatar != null && avatar.length() > 0) {
                GlideApp.with(context)
                        .loadString(avatar)
                        .placeholderRes(R.drawable.ic_default_avatar)
                        .errorRes(R.drawable.ic_default_avatar)
                        .transitionOption(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            }

            nameView.setText(reply.getName());
            // The body may hold HTML.
            bodyView.setText(reply.getBody() != null ? AppUtils.fromHtmlCompat(reply.getBody()) : "");
            // The raw creation time goes to AppUtils, which returns the date text shown.
            dateView.setText(AppUtils.convertCommentGmtToLocalTime(reply.getCreatedAt()));
        }
    }
}
