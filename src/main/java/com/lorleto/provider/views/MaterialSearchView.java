/*
 * Inflates the search layout into this FrameLayout and wires its parts. The back arrow calls
 * closeSearch, and the clear button empties the text. Every text change, whether typed or set in
 * code, passes through one TextWatcher that shows or hides the clear button and the suggestions
 * and then reports the text. The searchOpen flag makes openSearch and closeSearch tell the
 * visibility listener only when the state really changes.
 */
package com.lorleto.provider.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorleto.provider.R;

/**
 * Search bar with a back arrow, a text field, a clear button and a suggestions list. It starts
 * hidden; openSearch and closeSearch show and hide it and tell the visibility listener.
 */
public class MaterialSearchView extends FrameLayout {

    /**
     * Told about searches: the keyboard's search action or Enter submits, every edit is a change.
     */
    public interface OnQueryTextListener {
        /**
         * The returned value is ignored by this view, as it is for every listener method here.
         */
        boolean onSearchSubmit(String query);

        boolean onSearchTextChanged(String text);
    }

    /**
     * Told when the search bar opens and closes.
     */
    public interface SearchViewListener {
        boolean onSearchOpened();

        boolean onSearchClosed();
    }

    private EditText editText;
    private View clearButton;
    private RecyclerView recyclerView;

    /**
     * Only openSearch and closeSearch write this, so calling setVisibility from outside leaves it
     * out of step.
     */
    private boolean searchOpen;

    private OnQueryTextListener queryTextListener;
    private SearchViewListener visibilityListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this view is what lets the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_material_search, this, true);

        editText = findViewById(R.id.search_view_text);
        clearButton = findViewById(R.id.search_view_clear);
        recyclerView = findViewById(R.id.search_view_suggestions);
        // RecyclerView lays nothing out without a layout manager, so one is set before any adapter
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        findViewById(R.id.search_view_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fires onTextChanged, which hides the clear button and the suggestions and
                // reports "" to the query listener.
                editText.setText("");
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboard actions usually come with a null event, so actionId alone decides
                // for them.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    // Enter arrives as a down and an up event; only the down one submits.
                    if ((!enter || event.getAction() == KeyEvent.ACTION_DOWN) && queryTextListener != null) {
                        queryTextListener.onSearchSubmit(editText.getText().toString());
                    }
                    // Both the down and the up Enter event, and the search action, are marked
                    // handled whether or not a listener is set.
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "a" shows both views, and deleting it hides both again.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (queryTextListener != null) {
                    queryTextListener.onSearchTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The bar starts hidden, which matches searchOpen starting false.
        setVisibility(View.GONE);
    }

    public void setSearchRecyclerAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnVisibilityListener(SearchViewListener listener) {
        this.visibilityListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void openSearch() {
        // Returning early keeps a second open from notifying the listener twice.
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        setVisibility(View.VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onSearchOpened();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        // Focus is dropped before hiding, so a gone field does not keep it.
        editText.clearFocus();
        setVisibility(View.GONE);
        if (visibilityListener != null) {
            visibilityListener.onSearchClosed();
        }
    }

    public void setSearchText(String text) {
        editText.setText(text);
        // The cursor goes to the end of the new text, and setText has already reported the text as
        // a change.
        editText.setSelection(editText.length());
    }

    /**
     * Hides the suggestions list until the text changes again.
     */
    public void dismissSuggestions() {
        // A later non-empty edit shows the list again through onTextChanged.
        recyclerView.setVisibility(View.GONE);
    }
}
