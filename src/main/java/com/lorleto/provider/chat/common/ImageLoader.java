package com.lorleto.provider.chat.common;

import android.widget.ImageView;

/**
 * Loads a picture from a url into a chat view; the messages list uses it for avatars.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
