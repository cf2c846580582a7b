package com.cymevo.duyiguqin.metro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the metronome's pages: inflates getLayoutId() and calls initViews() before
 * onActivityCreated; find looks a view up in that layout.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    /**
     * Typed by the caller, as MetroActivity.find.
     */
    protected <T extends View> T find(int id) {
        return rootView.findViewById(id);
    }
}
