/*
 * Full-screen dialog listing who received a red packet. It shows a header whose back arrow and
 * title dismiss it, a name hint, an avatar hook, a total-time hint, a list, a reload text and a
 * progress bar. List item avatars are routed through loadItemAvatar. show() calls loadData(),
 * which in the base class only shows the spinner. Subclasses override it to fetch data and then
 * call setReceiveList, showHint, showList or showRetry, and showLoading(false).
 */
package com.cn.jalletor.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.jalletor.R;
import com.cn.jalletor.adapter.RedPacketReceiveAdapter;
import com.cn.jalletor.entity.RedpacketReceiveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取红包详情
 */
public class RedPacketReceiveDialog extends Dialog
{
    private ProgressBar       progressBar;
    private String            name;
    /**
     * Replaced as a whole by setReceiveList; starts empty in initViews.
     */
    public List<RedpacketReceiveVo> receiveList;
    private ListView          listView;
    public RedPacketReceiveAdapter   adapter;
    private TextView          reloadView;
    private TextView          hintView;
    private TextView          titleView;


    public RedPacketReceiveDialog(Context context, int layout, int style, String mName)
    {
        super(context, style);
        name = mName;
        initWindow(context, layout);
        initViews();
    }


    private void initWindow(Context context, int layout)
    {
        setContentView(layout);
        getWindow().setGravity(Gravity.CENTER);
        //根据所需改变大小了
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Pair<Integer, Integer> pixelPair = DisplaySize.getScreenSize(context);
        params.width = pixelPair.first;
        params.height = pixelPair.second;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    /**
     * Hook for subclasses; empty in the base class.
     */
    public void loadAvatar(ImageView avatarView)
    {};


    /**
     * Hook for each list row's avatar, reached through the adapter built in initViews.
     */
    public void loadItemAvatar(ImageView avatarView, String userId)
    {};


    /**
     * 加载数据
     */
    public void loadData()
    {
        // 打开等待对话框
        showLoading(true);
    };


    /** 设置红包接受列表数据 */
    public void setReceiveList(List<RedpacketReceiveVo> list)
    {
        if (list == null)
        {
            return;
        }
        receiveList = list;
        adapter.setData(receiveList);
    }


    /** 设置总领取到提示语 */
    public void showHint(String total, String timeTotal)
    {
        // A null time counts as "0秒". Only the exact trimmed text "0秒" hides the hint; any other
        // value shows it, formatted with the untrimmed timeTotal.
        String trimmedTime = timeTotal == null ? "0秒" : timeTotal.trim();
        if ("0秒".equals(trimmedTime))
        {
            hintView.setVisibility(View.GONE);
        }
        else
        {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(String.format(getContext().getString(R.string.red_packets_receive_hint2), total, timeTotal));
        }
    }


    @SuppressLint("NewApi")
    public void showLoading(final boolean isLoading)
    {
        try
        {
            // 如果安卓API版本不小于13，则以动画形式显示或隐藏图标
            if (Build.VERSION.SDK_INT >= 13)
            {
                // 获取一个短的时间间隔用于动画显示和隐藏
                int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
                // Same pattern as RedPacketDialog: visibility is set now and reapplied when the
                // fade ends, and exceptions are printed and swallowed.
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                progressBar.animate().setDuration(shortAnimTime).alpha(isLoading ? 1 : 0).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                    }
                });
            }
            else
            {
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Called from the constructor, so any subclass override runs before that subclass's field
     * initializers.
     */
    public void initViews()
    {
        // The list is created first so the adapter receives a non-null list.
        receiveList = new ArrayList<RedpacketReceiveVo>();
        // 设置返回按钮
        ImageView imageView_back = (ImageView) findViewById(R.id.red_packets_back);
        imageView_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });
        // 设置标题
        titleView = (TextView) findViewById(R.id.red_packets_title);
        titleView.setText(getContext().getString(R.string.red_packets_back_title));
        titleView.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });
        // 设置用户名
        TextView nameView = (TextView) findViewById(R.id.red_packets_name);
        nameView.setText(String.format(getContext().getString(R.string.red_packets_receive_nameHint), name));
        // 设置用户头像
        ImageView avatarView = (ImageView) findViewById(R.id.red_packets_avatar);
        loadAvatar(avatarView);
        // 设置总领取提示
        hintView = (TextView) findViewById(R.id.red_packets_receive_timeHint);
        // "0" is not "0秒", so the hint starts visible, filled with "0" and "0".
        showHint("0", "0");
        // 设置listView
        listView = (ListView) findViewById(R.id.red_packets_listView);
        // The anonymous adapter subclass forwards each row's avatar request to loadItemAvatar, so
        // subclasses of this dialog control row images.
        adapter = new RedPacketReceiveAdapter(getContext(), receiveList)
        {
            @Override
            public void loadAvatar(ImageView frontView, String userId)
            {
                loadItemAvatar(frontView, userId);
            }
        };
        listView.setAdapter(adapter);
        // 设置错误提示文本的监听器
        reloadView = (TextView) findViewById(R.id.red_packets_reload);
        reloadView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The list is shown again before reloading, and loadData turns on the spinner.
                showList();
                loadData();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.red_packets_mProgressBar);
        progressBar.setVisibility(View.GONE);

    }


    /** 显示重新加载 */
    public void showRetry()
    {
        reloadView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    };


    public void showList()
    {
        reloadView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }


    @Override
    public void dismiss()
    {
        super.dismiss();
    }


    @Override
    public void show()
    {
        // Every show reloads the data.
        super.show();
        loadData();
    }

}
