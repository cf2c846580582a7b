/*
 * Supplies BaseFragment with the secondfrm layout and sets up no views of its own.
 */
package com.cymevo.duyiguqin.metro;

import com.cymevo.duyiguqin.R;

public class SecondFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.secondfrm;
    }

    @Override
    protected void initViews() {

    }
}
