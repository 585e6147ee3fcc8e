/*
 * Inflates the subclass's layout, then runs initView and initData in that order, so both can
 * already look up views through findView.
 */
package com.alvevex.lcx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected void loadForUI() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return rootView;
    }

    protected View findView(int id) {
        // Works only once onCreateView has set rootView; before that rootView is null and this
        // throws.
        return rootView.findViewById(id);
    }
}
