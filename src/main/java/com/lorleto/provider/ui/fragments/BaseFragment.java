/*
 * Base class for the app's fragments. A subclass supplies only a layout resource, which
 * onCreateView inflates. Each instance turns on its options menu in onCreate.
 */
package com.lorleto.provider.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public interface Host {
    }

    protected abstract int getLayoutId();

    Host host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Does nothing here; a fragment overrides it to act when it is shown.
     */
    public void onFragmentShown() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host stays null when the attaching context does not implement Host, so subclasses have
        // to check it before using it.
        if (context instanceof Host) {
            host = (Host) context;
        }
    }
}
