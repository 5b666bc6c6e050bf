/*
 * Binds each url string to a centre-cropped thumbnail in row_image via GlideApp with a cross-fade.
 * A tap starts ImageViewActivity with a copy of the whole url list and the tapped row's position
 * as extras.
 */
package com.lorleto.provider.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorleto.provider.R;
import com.lorleto.provider.ui.activities.ImageViewActivity;
import com.lorleto.provider.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of a request's images. A tap opens the full-screen viewer on all of them, at the
 * tapped one.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    private Context context;
    private List<String> urls;
    private LayoutInflater inflater;

    public ImagesAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.row_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(urls.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return urls == null ? 0 : urls.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }

        void bind(String url) {
            GlideApp.with(context)
                    .loadString(url)
                    .transitionOption(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    // putStringArrayListExtra needs an ArrayList, so the list is copied into one,
                    // a snapshot taken at click time.
                    intent.putStringArrayListExtra("bundle_images", new ArrayList<>(urls));
                    // The position is read at tap time and indexes into that snapshot; both extra
                    // keys must match the names ImageViewActivity reads.
                    intent.putExtra("bundle_position", getAdapterPosition());
                    // No new-task flag is added, so context must be one that can start an
                    // activity.
                    context.startActivity(intent);
                }
            });
        }
    }
}
