/*
 * Provides the attention tab on top of LiveAttentionFragment, using its own layout and the
 * inherited list setup. Once the host activity exists, it broadcasts the attention action with the
 * fail toast turned off.
 */
package com.cn.melritia.fragment.offbeat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melritia.fragment.LiveAttentionFragment;
import com.cn.melritia.util.AppInfoUtil;
import com.ymts.wwzb.R;

public class OffbeatTwoAttentionTabFragment extends LiveAttentionFragment{

    /**
     * The extra tells whatever handles the attention action whether to show a failure toast; this
     * class only ever passes false.
     */
    private void sendShowFailBroadcast(boolean isShowFailMsg){
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getAttentionAction(getActivity()));
        intent.putExtra("isShowFailToast", isShowFailMsg);
        getActivity().sendBroadcast(intent);
    }

    public static OffbeatTwoAttentionTabFragment newInstance(){
        return new OffbeatTwoAttentionTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.tab_layout_my_attention, container, false);
        initListView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        sendShowFailBroadcast(false);
    }
}
