/*
 * Shows each Personnel as a round avatar and a full name in row_added_personnel, keeping the
 * caller's list by reference. Clicks go to the ItemClickListener set by setOnItemClickListener,
 * which is read when the click happens, so setting it after binding still takes effect.
 */
package com.lorleto.provider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorleto.provider.R;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.Personnel;
import com.lorleto.provider.utils.GlideApp;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

/**
 * Horizontal strip of the personnel already assigned to a request: avatar and name. The caller's
 * list is kept, so its changes show after notifyDataSetChanged.
 */
public class AddedPersonnelAdapter extends RecyclerView.Adapter<AddedPersonnelAdapter.PersonnelViewHolder> {

    private Context context;
    private List<Personnel> items;
    private LayoutInflater inflater;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private ItemClickListener<Personnel> itemClickListener;

    public AddedPersonnelAdapter(Context context, List<Personnel> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public PersonnelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonnelViewHolder(inflater.inflate(R.layout.row_added_personnel, parent, false));
    }

    @Override
    public void onBindViewHolder(PersonnelViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the strip shows nothing.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(ItemClickListener<Personnel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class PersonnelViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView imageView;
        private TextView nameView;

        PersonnelViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_added_personnel_image);
            nameView = itemView.findViewById(R.id.tv_added_personnel_name);
        }

        void bind(final Personnel personnel) {
            String image = personnel.getProfileImage();
            // Null or empty image strings skip Glide and show the default avatar at once;
            // placeholder and error use the same drawable, so a slow or failed load looks the
            // same.
            if (image != null && image.length() > 0) {
                GlideApp.with(context)
                        .loadString(image)
                        .placeholderRes(R.drawable.ic_default_avatar)
                        .errorRes(R.drawable.ic_default_avatar)
                        .transitionOption(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(imageView);
            } else {
                // A recycled holder needs this explicit reset, as the branch above is the only
                // other place the image is set.
                imageView.setImageResource(R.drawable.ic_default_avatar);
            }

            // First and last name are joined by one space, so Ann and Lee show as Ann Lee.
            nameView.setText(String.format("%s %s", personnel.getFirstName(), personnel.getLastName()));

            // The position is read at click time; the caller removes the entry by it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition is NO_POSITION (-1) while the row is being removed;
                        // the listener receives the value unchanged.
                        itemClickListener.onItemClick(getAdapterPosition(), personnel);
                    }
                }
            });
        }
    }
}
