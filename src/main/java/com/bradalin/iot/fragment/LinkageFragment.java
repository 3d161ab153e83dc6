/*
 * Shows a placeholder tab with no data. The view is inflated once and reused. After the activity
 * is created, the title and the empty-state text are filled in from fixed string resources.
 */
package com.bradalin.iot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldavex.iotc.R;
import com.bradalin.common.fragment.base.BaseFragment;

/**
 * Tab for device linkage (MainActivity index 3, its tab is hidden). Shows its title and that
 * nothing is linked.
 */
public class LinkageFragment extends BaseFragment {

    private View rootView;

    public static LinkageFragment newInstance() {
        return new LinkageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first inflation is cached in rootView, so later onCreateView calls return that same
        // view instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_linkage, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps only set fixed strings, so running them again on each activity creation
        // leaves the same text.
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_linkage);
    }

    @Override
    public void initData() {
        ((TextView) findView(R.id.tv_linkage_empty)).setText(R.string.str_linkage_empty);
    }
}
