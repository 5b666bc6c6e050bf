/*
 * Shows a full-screen, swipeable set of zoomable images. The URLs and starting page come from the
 * "bundle_images" and "bundle_position" extras. ImagePagerAdapter creates one ZoomImageView per
 * page, adds it to the pager, loads its image with Glide and uses the view itself as the page key.
 * The pager then opens at the requested position.
 */
package com.lorleto.provider.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorleto.provider.R;
import com.lorleto.provider.views.ExtendedViewPager;
import com.lorleto.provider.views.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends AppCompatActivity {

    private ExtendedViewPager viewPager;
    private List<String> imageUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        imageUrls = new ArrayList<>();

        // Defaults to the first page when the intent carries no extras.
        int position = 0;

        Intent i = getIntent();
        if (i != null) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                imageUrls = bundle.getStringArrayList("bundle_images");
                position = bundle.getInt("bundle_position");
            }
        }

        viewPager = findViewById(R.id.viewpager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls);

        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter whose page key is the page's own view; instantiateItem, destroyItem and
     * isViewFromObject all rely on that.
     */
    static class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<String> imageUrls;

        public ImagePagerAdapter(Context context, List<String> imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // One page per URL, so the list size sets how far the user can swipe.
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return createImageView(container, position);
        }

        /**
         * The view is added to the container right away and stays blank until Glide delivers the
         * drawable to the target.
         */
        public View createImageView(ViewGroup container, int position) {
            final ZoomImageView imageView = new ZoomImageView(container.getContext());

            // Load the image and show it once it is ready
            Glide.with(context).load(imageUrls.get(position)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(drawable);
                }
            });

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, because that view is the key
            // the pager hands back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because the key object and the page view are the same
            // instance.
            return view == object;
        }


    }

}
