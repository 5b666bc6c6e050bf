package com.lorleto.provider.chat.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorleto.provider.R;

/**
 * Input bar of a chat: a text field and a send button. A send click hands the text to the
 * InputListener and clears the field when the listener returns true.
 */
public class MessageInput extends LinearLayout {

    private EditText inputEditText;
    private ImageButton sendButton;
    private InputListener inputListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.chat_message_input, this);
        inputEditText = findViewById(R.id.chat_input_text);
        sendButton = findViewById(R.id.chat_input_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener nothing is sent and the text stays.
                if (inputListener != null && inputListener.onSubmit(inputEditText.getText())) {
                    inputEditText.setText("");
                }
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public ImageButton getButton() {
        return sendButton;
    }

    /**
     * Receives the text when send is clicked.
     */
    public interface InputListener {

        /**
         * Returns true when the text was taken, which clears the field.
         */
        boolean onSubmit(CharSequence input);
    }

    /**
     * Asked to add attachments to the next message.
     */
    public interface AttachmentsListener {

        void onAddAttachments();
    }
}
