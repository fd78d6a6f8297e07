/*
 * Base full-screen dialog for a per-year red packet listing. The back arrow and the title both
 * dismiss it, and the year label opens a YearPickerDialog. It also holds a total money text, a
 * reload text and a progress bar. show() calls loadData(year), and picking a year or tapping
 * reload calls showList and then loadData with the current year. The base loadData only shows the
 * spinner, so subclasses override it to fetch data and then call setTotalMoney, showList or
 * showRetry, and showLoading(false). listView is not set here: a subclass must assign it before
 * showList or showRetry runs.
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

/**
 * 红包对话框父类
 */
public class RedPacketDialog extends Dialog
{
    private ProgressBar progressBar;
    private YearPickerDialog yearDialog;
    private String           name;
    private TextView         totalMoneyView;
    private TextView         reloadView;
    /**
     * Assigned by subclasses in their initViews; it stays null otherwise.
     */
    public ListView          listView;
    public String            year;                                                         // 当前显示的年份
    /**
     * Kept so the year picker opens with the same style as this dialog.
     */
    private int              theme;                                                        // 等于样式
    private TextView         titleView;                                                    // 标题


    /**
     * @param layout 布局
     * @param style 样式
     * @param mName 用户名字
     * @param strYear 当前显示的年份
     */
    public RedPacketDialog(Context context, int layout, int style, String mName, String strYear)
    {
        // initViews is overridable and runs from here, before subclass field initializers. A
        // subclass field that initViews assigns must therefore have no initializer, or that
        // initializer would overwrite it.
        super(context, style);
        name = mName;
        theme = style;
        year = strYear;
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
        // Width and height both take the screen size, so the dialog fills the screen.
        params.height = pixelPair.second;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    public void initViews()
    {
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
        // 设置用户头像
        ImageView avatarView = (ImageView) findViewById(R.id.red_packets_avatar);
        loadAvatar(avatarView);
        // 设置年份选择
        final TextView yearView = (TextView) findViewById(R.id.red_packets_history_year);
        // The resource string takes the year as its only argument, for example "2016".
        yearView.setText(String.format(getContext().getString(R.string.red_packets_history_year), year));
        yearView.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View v)
            {
                // 创建年份选择窗口
                yearDialog = new YearPickerDialog(getContext(), theme, year, new YearPickerDialog.OnYearSelectedListener()
                {
                    @Override
                    public void onYearSelected(String selectedYear)
                    {
                        // year is updated before loadData so that later reloads and shows use the
                        // picked year; showList hides any retry text first.
                        year = selectedYear;
                        yearView.setText(String.format(getContext().getString(R.string.red_packets_history_year), year));
                        showList();
                        loadData(year);
                    }
                });
                yearDialog.show();
            }
        });
        //  设置总金额
        totalMoneyView = (TextView) findViewById(R.id.red_packets_totalMoney);
        // Starts at "0" until setTotalMoney supplies a value.
        totalMoneyView.setText("0");
        // 设置错误提示文本的监听器
        reloadView = (TextView) findViewById(R.id.red_packets_reload);
        reloadView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showList();
                loadData(year);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.red_packets_mProgressBar);
        progressBar.setVisibility(View.GONE);

    }


    /** 改变对话框中名字的提示语 */
    public void setNameText(int nameStringId)
    {
        TextView nameView = (TextView) findViewById(R.id.red_packets_name);
        // The resource is formatted with name, which the constructor sets before any subclass can
        // call this.
        nameView.setText(String.format(getContext().getString(nameStringId), name));
    }


    /** 设置头像 */
    public void loadAvatar(ImageView avatarView)
    {
    };


    /** 打开加载数据的提示 */
    public void loadData(String strYear)
    {
        // Subclasses override this to start the actual load for strYear.
        showLoading(true);
    }


    /**
     * Visibility is applied at once and again when the fade ends. Because the property animator
     * holds a single listener, rapid calls end on the state of the last call. Any exception is
     * printed and swallowed.
     */
    @SuppressLint("NewApi")
    public void showLoading(final boolean isLoading)
    {
        // 失败时直接忽略
        try
        {
            // 如果安卓API版本不小于13，则以动画形式显示或隐藏图标
            if (Build.VERSION.SDK_INT >= 13)
            {
                // 获取一个短的时间间隔用于动画显示和隐藏
                int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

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


    /** 显示重新加载 */
    public void showRetry()
    {
        reloadView.setVisibility(View.VISIBLE);
        // Needs listView assigned by a subclass.
        listView.setVisibility(View.GONE);
    };


    /** 设置总金额 */
    public void setTotalMoney(String moneyStr)
    {
        totalMoneyView.setText(moneyStr);
    }


    public void showList()
    {
        listView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
    }


    @Override
    public void dismiss()
    {
        // Closing this dialog also closes a picker that is still open.
        super.dismiss();
        // 如果年份选择对话框尚未退出，强制退出
        if (yearDialog != null)
        {
            yearDialog.dismiss();
        }


    }


    @Override
    public void show()
    {
        // Every show reloads data for the current year.
        super.show();
        loadData(year);
    }

}
