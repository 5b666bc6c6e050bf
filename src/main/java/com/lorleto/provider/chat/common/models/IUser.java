package com.lorleto.provider.chat.common.models;

/**
 * Author of a chat message as the messages list sees it.
 */
public interface IUser {

    /**
     * Compared with the adapter's sender id to tell own messages from others'.
     */
    String getId();

    String getName();

    /**
     * Url of the avatar picture, handed to the ImageLoader.
     */
    String getAvatar();
}
