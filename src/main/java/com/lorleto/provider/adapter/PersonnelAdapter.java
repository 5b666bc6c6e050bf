/*
 * Shows a list of Personnel in a RecyclerView, one row_personnel row per entry, with an avatar,
 * the full name, a completed-request count and a rating. onCreateViewHolder inflates a row and
 * looks up its views once. onBindViewHolder then hands the entry at that position to the holder's
 * bind, which sets every view so a recycled row keeps nothing from its last entry. With
 * addRowFirst, the entry at position 0 is bound like any other and then gets its name and count
 * text replaced, turning it into the add-personnel row. Row clicks go to the listener from
 * setOnItemClickListener with the current position and the bound entry.
 */
package com.lorleto.provider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.lorleto.provider.R;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.Personnel;
import com.lorleto.provider.utils.GlideApp;
import com.lorleto.provider.utils.Logger;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class PersonnelAdapter extends RecyclerView.Adapter<PersonnelAdapter.PersonnelViewHolder> {
    private static final String TAG = PersonnelAdapter.class.getSimpleName();
    /**
     * Null until setOnItemClickListener is called; until then row clicks do nothing.
     */
    private ItemClickListener<Personnel> itemClickListener;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so later changes to this list show only after the adapter is
     * notified; null counts as zero rows.
     */
    private List<Personnel> personnel;
    private Context context;
    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean addRowFirst;

    public PersonnelAdapter(Context context, List<Personnel> personnel) {
        this.context = context;
        this.personnel = personnel;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With addRowFirst, the empty Personnel at position 0 is shown as the "add personnel" row.
     */
    public PersonnelAdapter(Context context, List<Personnel> personnel, boolean addRowFirst) {
        // Runs the two-argument constructor first so context, list and inflater are set before the
        // flag.
        this(context, personnel);
        this.addRowFirst = addRowFirst;
    }

    @Override
    public PersonnelViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The parent is passed so the row's XML layout params apply, and attachToRoot is false
        // because RecyclerView adds the row itself.
        return new PersonnelViewHolder(inflater.inflate(R.layout.row_personnel, viewGroup, false));
    }

    class PersonnelViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, completedRequestsText, ratingText;
        private CircularImageView profileImage;
        private MaterialRatingBar ratingBar;

        public PersonnelViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.iv_profile_image);
            nameText = view.findViewById(R.id.tv_name);
            completedRequestsText = view.findViewById(R.id.tv_gender);
            ratingText = view.findViewById(R.id.tv_rating);
            ratingBar = view.findViewById(R.id.rating_bar);
        }

        @SuppressLint("DefaultLocale")
        void bind(final Personnel personnel) {
            // Glide shows the default avatar while loading and if the load fails; a null or empty
            // URL skips Glide and sets the default directly, so a recycled row never keeps the
            // previous person's picture.
            if (personnel.getProfileImage() != null && personnel.getProfileImage().length() > 0) {
                GlideApp.with(context)
                        .loadString(personnel.getProfileImage())
                        .placeholderRes(R.drawable.ic_default_avatar)
                        .errorRes(R.drawable.ic_default_avatar)
                        .transitionOption(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(R.drawable.ic_default_avatar);
            }

            // A null name part is formatted as the text null, e.g. first name Ann with a null last
            // name gives "Ann null".
            String name = String.format("%s %s", personnel.getFirstName(), personnel.getLastName());

            // Only the exact string "1" marks a suggested person; the bracketed label is appended
            // with no space, giving "Ann Lee(" + label + ")".
            if (personnel.getSuggested() != null && personnel.getSuggested().equals("1")) {
                name += "(" + context.getResources().getString(R.string.suggested) + ")";
            }

            nameText.setText(name);
            String completedRequests = String.format("%s: %s", context.getResources().getString(R.string.completed_requests),
                    personnel.getCompletedRequests());
            completedRequestsText.setText(completedRequests);

            // Indicator mode makes the bar display-only, so a tap on the row cannot change the
            // shown rating.
            ratingBar.setIsIndicator(true);

            String rates = personnel.getRating();

            // A rating of "4.5" sets the bar to 4.5 and shows the text 4.5 as given; blank or
            // unparsable text resets the bar to 0 and clears the text, so a recycled row never
            // shows an old rating.
            if (rates != null && rates.trim().length() > 0) {
                try {
                    float rate = Float.parseFloat(rates);
                    ratingBar.setRating(rate);
                    ratingText.setText(rates);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, e.getMessage());
                    ratingBar.setRating(0);
                    ratingText.setText("");
                }
            } else {
                ratingBar.setRating(0);
                ratingText.setText("");
            }

            // The listener is replaced on each bind so a click carries this row's current entry;
            // getAdapterPosition is read at click time, so it follows moves made after binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition(), personnel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return personnel == null ? 0 : personnel.size();
    }

    public void setOnItemClickListener(ItemClickListener<Personnel> listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PersonnelViewHolder viewHolder, int position) {
        // bind runs first so the add-row text overrides it; in the other order bind would write
        // the empty entry's name back. The avatar and rating still come from bind.
        viewHolder.bind(personnel.get(position));
        if (addRowFirst && position == 0) {
            viewHolder.nameText.setText(R.string.add_personnel);
            viewHolder.completedRequestsText.setText("");
        }
    }
}
