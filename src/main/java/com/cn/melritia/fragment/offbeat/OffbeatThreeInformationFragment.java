/*
 * Reuses InformationFragment's behaviour with a different layout. It inflates its own layout and
 * passes the root to the inherited initRecyclerView, which sets up the list inside it.
 */
package com.cn.melritia.fragment.offbeat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melritia.fragment.InformationFragment;
import com.ymts.wwzb.R;

public class OffbeatThreeInformationFragment extends InformationFragment {
    public static OffbeatThreeInformationFragment newInstance() {
        OffbeatThreeInformationFragment fragment = new OffbeatThreeInformationFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offbeat_three_layout_information, container, false);
        initRecyclerView(rootView);
        return rootView;
    }
}
