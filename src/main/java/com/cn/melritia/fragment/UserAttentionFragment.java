/*
 * Shows whom a user follows, split into an anchor tab (isAnchor 1) and a user tab (any other
 * value). The rows come from the application-wide MelritiaApplication anchorList, which reloadData
 * splits into anchorList and userList. A refresh or load-more on the viewer's own list sends the
 * attention broadcast. On another user's list it only completes, and the empty view stays shown.
 * showingUsers picks which list the adapter, empty view, click handler and row rendering use. The
 * refreshing flag, set by the loading listener, picks how onRefreshViewComplete finishes.
 * setAttention unfollows through ApiClient and then starts a new refresh.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.ChatActivity;
import com.cn.melritia.activity.UserInfoDetailActivity;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.GifView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户 tab--我关注的主播/用户
 */
public class UserAttentionFragment extends YFragmentV4 {

    /**
     * Created in onCreateView and given its layout manager, adapter and listeners in
     * onActivityCreated.
     */
    private XRecyclerView recyclerView;
    private RecyclerBaseAdapter<Anchorinfo> adapter;
    /**
     * Rows whose isAnchor is 1; replaced by a new list on each split rather than modified in
     * place.
     */
    private List<Anchorinfo> anchorList;
    /**
     * Rows whose isAnchor is not 1.
     */
    private List<Anchorinfo> userList;
    
    /**
     * Owner of the list being viewed. It is compared with the logged-in uid to decide whether this
     * screen may refresh.
     */
    private String userId;
    
    private LinearLayout emptyLayout;
    
    private Button anchorTab;
    private Button userTab;
    
    // 默认显示主播
    private boolean showingUsers = false;
    
    // 下拉刷新
    private boolean refreshing = true;
    
    /**
     * Round avatar options with a default icon for loading, empty and failed images, shared by all
     * rows.
     */
    private DisplayImageOptions displayOptions;
    
    /**
     * 设置关注
     * 
     * @param position
     * @param attentionedUserId
     * @param isCancel
     */
    private void setAttention(final int position, final String attentionedUserId, final boolean isCancel) {
        // This local userId is the logged-in uid and shadows the field. The flag sent is 1 to
        // follow and 0 to cancel.
        final String userId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
        int inAOff = 1;
        if (isCancel == true)
            inAOff = 0;

        // The progress indicator is hidden again in both callbacks.
        showProgress(true);
        ApiClient.getInstance(getActivity()).requestAttention(userId, attentionedUserId, sessionId,
                inAOff, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object... values) {
                        showProgress(false);
                        Result result = (Result) JsonUtil.parseJSonObject(Result.class,
                                (String) values[0]);
                        // An unparsable reply shows the failure toast. Status 0 shows success and
                        // refreshes the list, and any other status shows the server's decr text.
                        if (result == null) {
                            showToast(isCancel ? R.string.toast_unAttention_fail
                                    : R.string.toast_attention_fail);
                        } else {
                            if (result.status == 0) {
                                // 刷新数据
                                showToast(isCancel ? R.string.toast_unAttention_succeed
                                        : R.string.toast_attention_succeed);
                                refreshList();
                            } else {
                                showToast(result.decr);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        showProgress(false);
                    }
                });
    }

    /**
     * 把关注的用户或主播做区分，主要区分主播和用户
     * 
     * @param data
     */
    private void splitByType(List<Anchorinfo> data) {
        // Builds new lists so the adapter's current lists are not changed mid-split. A null input
        // leaves both fields as they were.
        List<Anchorinfo> anchorListTemp = new ArrayList<Anchorinfo>();
        List<Anchorinfo> userListTemp = new ArrayList<Anchorinfo>();
        
        if (data != null) {
            for(Anchorinfo anchorinfo : data) {
                // 1 表示主播
                if(1 == anchorinfo.getIsAnchor()) {
                    anchorListTemp.add(anchorinfo);
                } else {
                    userListTemp.add(anchorinfo);
                }
            }
            anchorList = anchorListTemp;
            userList = userListTemp;
        }
    }
    
    public static UserAttentionFragment newInstance(String userId) {
        UserAttentionFragment fragment = new UserAttentionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * 初始化空的页面内容
     * 
     * @param view
     */
    private void initEmptyView(View view) {
        // The tip is replaced when the viewer is not the owner. The layout starts hidden until
        // updateEmptyView or the initial load shows it.
        emptyLayout = (LinearLayout) view.findViewById(R.id.notData_layout);
        ImageView imv = (ImageView) view.findViewById(R.id.notData_image);
        TextView tipTv = (TextView) view.findViewById(R.id.notData_tip);
        imv.setImageBitmap(getResBitmap(R.drawable.ic_not_data_happy));
        tipTv.setText(getString(R.string.notData_attention_tip));
        String userId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        if (!userId.equals(this.userId)) {
            tipTv.setText(getString(R.string.notData_attention_cantLook_tip));
        }
        emptyLayout.setVisibility(View.GONE);
    }
    
    /**
     * 发送刷新广播
     */
    private void sendRefreshBroadcast() {
        try {
            // The action string comes from AppInfoUtil. The extra asks for no failure toast, and
            // exceptions such as a detached activity are only logged.
            Intent intent = new Intent();
            intent.setAction(AppInfoUtil.getAttentionAction(getActivity()));
            intent.putExtra("isShowFailToast", false);
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void initDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
    }
    
    /**
     * Shows the empty layout only when the list for the current tab has no rows. Exceptions are
     * only logged.
     */
    private void updateEmptyView() {
        try {
            if(showingUsers) {
                emptyLayout.setVisibility(userList.size() > 0 ? View.GONE : View.VISIBLE);
            } else {
                emptyLayout.setVisibility(anchorList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
    
    /**
     * Swaps the checked and unchecked styling between the two buttons, then points the adapter at
     * the matching list and rechecks emptiness.
     */
    public void updateTabs() {
        if(showingUsers) {
            //Update UI
            anchorTab.setTextColor(getResources().getColor(R.color.public_orange));
            anchorTab.setBackgroundResource(R.drawable.dynamic_item_att_anchor_unchecked);
            
            userTab.setTextColor(getResources().getColor(R.color.white));
            userTab.setBackgroundResource(R.drawable.dynamic_item_att_user_checked);
        } else {
            //Update UI
            anchorTab.setTextColor(getResources().getColor(R.color.white));
            anchorTab.setBackgroundResource(R.drawable.dynamic_item_att_anchor_checked);
            
            userTab.setTextColor(getResources().getColor(R.color.public_orange));
            userTab.setBackgroundResource(R.drawable.dynamic_item_att_user_unchecked);
        }
        
        adapter.setItems(showingUsers ? userList : anchorList);
        
        updateEmptyView();
    }
    
    /**
     * Ends the refresh or load-more first, then rebuilds both tab lists from the application's
     * shared list and shows the one for the current tab.
     */
    public void reloadData() {
        try {
            onRefreshViewComplete();
            
            // 获取分组
            splitByType(MelritiaApplication.getInstance().anchorList);
            
            adapter.setItems(showingUsers ? userList : anchorList);
            
            updateEmptyView();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
    
    /**
     * 刷新列表
     */
    public void refreshList() {
        // Starts the list's own refresh, which runs the loading listener's onRefresh set in
        // onActivityCreated.
        try {
            recyclerView.refresh();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Built here rather than in onCreateView, because it relies on the list and on
        // displayOptions already made. It starts bound to anchorList, matching the default tab.
        recyclerView.setAdapter(adapter = new RecyclerBaseAdapter<Anchorinfo>(getActivity(), R.layout.lv_item_new_my_attention, anchorList) {

            @Override
            public void fillItem(final RecyclerViewHolder holder, final Anchorinfo anchorinfo) {
                holder.displayImage(R.id.attentionOrHistory_lv_item_avatar, anchorinfo.getIcon(), displayOptions,
                        ImageLoader.getInstance());

                holder.setVisible(R.id.attentionOrHistory_lv_item_cancelAttention, true);
                holder.findView(R.id.attentionOrHistory_lv_item_cancelAttention).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cancel button on every row unfollows that row's user.
                        setAttention(holder.getAdapterPosition()-1, anchorinfo.getUserId(), true);
                    }
                });

                holder.setVisible(R.id.attentionOrHistory_lv_item_pChat, true);
                holder.findView(R.id.attentionOrHistory_lv_item_pChat).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Opens a chat with the row's user, passing its name, avatar and levels.
                        // userType is fixed at 2 and the user is never marked official.
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("userId", anchorinfo.getUserId());
                        intent.putExtra("nickname", anchorinfo.getNickName());
                        intent.putExtra("avatarUrl", anchorinfo.getIcon());
                        intent.putExtra("userLevel", anchorinfo.getUserLevel());
                        intent.putExtra("anchorLevel", anchorinfo.getAnchorLevel());
                        intent.putExtra("userType", 2);
                        intent.putExtra("isOfficialUser", false);
                        startActivity(intent);
                    }
                });

                holder.setTextString(R.id.attentionOrHistory_lv_item_name, "" + anchorinfo.getNickName());

                holder.setTextString(R.id.attentionOrHistory_lv_item_signature, "" + anchorinfo.getRemark());

                // The live GIF appears only on the anchor tab and only for status 1. Every other
                // row hides it, so recycled views do not keep a stale indicator.
                if(!showingUsers) {
                    if (anchorinfo.getStatus() == 1) {
                        holder.findView(R.id.attentionOrHistory_lv_item_state_imv).setVisibility(View.VISIBLE);
                        ((GifView) holder.findView(R.id.attentionOrHistory_lv_item_state_imv))
                                .setMovieResource(R.raw.gif_onlive);
                    } else {
                        holder.findView(R.id.attentionOrHistory_lv_item_state_imv).setVisibility(View.GONE);
                    }
                } else {
                    holder.findView(R.id.attentionOrHistory_lv_item_state_imv).setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Recorded so onRefreshViewComplete later ends the pull-down rather than the
                // load-more.
                refreshing = true;

                String myUserId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
                // Only the owner's list is reloaded, through the broadcast. Any other list
                // completes at once with no fetch.
                if (myUserId.equals(userId))
                    sendRefreshBroadcast();
                else
                    onRefreshViewComplete();
            }

            @Override
            public void onLoadMore() {
                // Load-more does the same as refresh, because the list is not paged: the whole
                // followed list comes back each time.
                refreshing = false;
                // 加载更多

                String myUserId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
                if (myUserId.equals(userId))
                    sendRefreshBroadcast();
                else
                    onRefreshViewComplete();
            }
        });

        // recyclerView的子项点击跳转监听
        adapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Anchorinfo anchor;
                try {
                    // The position indexes the list of the tab currently shown. An out-of-range
                    // position is caught and printed.
                    anchor = showingUsers ? userList.get(position) : anchorList.get(position);
                    
                    // 跳转到用户信息界面
                    Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
                    intent.putExtra("userId", anchor.getUserId());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 初始化数据
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String myUserId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
                if (myUserId.equals(userId)) {
                    refreshList();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come only from newInstance.
        userId = getArguments().getString("userId");
        anchorList = new ArrayList<Anchorinfo>();
        userList = new ArrayList<Anchorinfo>();
        // Each new instance opens on the anchor tab.
        showingUsers = false;
        
        initDisplayOptions();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_new_user_attention, container, false);
        
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        
        // Each tab sets showingUsers and lets updateTabs restyle the buttons and swap the adapter
        // data.
        anchorTab = (Button) view.findViewById(R.id.dynamic_att_anchor_btn);
        userTab = (Button) view.findViewById(R.id.dynamic_att_user_btn);
        
        // 主播
        anchorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	showingUsers = false;
            	updateTabs();
            }
        });
        
        // 用户
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	showingUsers = true;
            	updateTabs();
            }
        });
        
        // Must run before setAttention calls showProgress.
        initProgressBar(view);
        
        initEmptyView(view);
        
        return view;
    }
    
    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // Ends whichever action the loading listener last started.
        if (refreshing) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
    }
}
