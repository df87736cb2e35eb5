/*
 * Declares only the hooks each tab fragment must supply, with getFragmentName naming it; it adds
 * no behaviour of its own.
 */
package com.ralrorix.livestream.client.common;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments; each calls initData, initView and setListener from onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getFragmentName();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void setListener();
}
