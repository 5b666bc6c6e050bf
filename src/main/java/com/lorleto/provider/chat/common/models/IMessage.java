package com.lorleto.provider.chat.common.models;

import java.util.Date;

/**
 * Chat message as the messages list sees it. The list never relies on getId.
 */
public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
