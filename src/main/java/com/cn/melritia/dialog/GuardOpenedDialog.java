/*
 * Lets the user pick a guard level (1 or 2) and a duration (monthly, quarterly or yearly, coded 1,
 * 2, 3), shows the price for that pair, and passes the choice to the listener on confirm. Prices
 * come from a SparseArray cache held on MelritiaApplication, keyed by level, keyPrefix and
 * duration. updatePrice reads that cache, and loadGuardPrices fills it from the API only when it
 * is empty. The constructor order matters: the layout is set, bindViews sets guardType, priceType
 * and moneyView, then prices are requested and shown. When a GuardVo is given, the level is
 * locked, the duration is preselected and confirm gets the guard_continue label.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.GuardDescribeActivity;
import com.cn.melritia.entity.GuardVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.ymts.wwzb.R;

import java.util.List;

public class GuardOpenedDialog extends Dialog {

    private GuardOpenedListener listener;
    private GuardVo guard;
    private TextView moneyView;
    private String moneyFormat;
    /**
     * Level code, 1 or 2. It defaults to 2 without a GuardVo and is taken from the GuardVo
     * otherwise.
     */
    private int guardType;
    /**
     * Duration code 1, 2 or 3, kept in step with the radio group; it forms the last part of the
     * cache key.
     */
    private int priceType;
    /**
     * Updated only when a cache entry matches, so after a miss it keeps its previous value (0 at
     * first). This is the price that onConfirm receives.
     */
    private int price;
    /**
     * Joined as text between level and duration: level 2 with duration 3 gives "21003", which is
     * parsed to the key 21003.
     */
    private String keyPrefix="100";
    private int[][] priceTable = new int[][]{{199, 520, 1999},{520,1314,5200}};
    private int[][] discountTable = new int[][]{{100, 87, 83},{100,84,83}};

    public GuardOpenedDialog(Context context, int theme, GuardVo guard, GuardOpenedListener listener) {
        super(context, theme);
        this.listener = listener;
        this.guard = guard;
        Logger.log(guard);
        initWindow(context);
        bindViews();
        // Requests prices only when the cache is empty. In that case, the updatePrice call that
        // follows shows the failure text until a successful response calls updatePrice again.
        loadGuardPrices();
        updatePrice();
    }

    private void initWindow(Context context) {
        setContentView(R.layout.dialog_guard_opend);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ((Integer) DisplaySize.getScreenSize(context).first) - 100;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void bindViews() {
        moneyFormat = getContext().getString(R.string.guardOpened_money);
        moneyView = (TextView) findViewById(R.id.guardOpened_money);
        moneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGuardPrices();
            }
        });
        final TextView levelOneView = (TextView) this.findViewById(R.id.guardOpened_level1);
        final TextView levelTwoView = (TextView) this.findViewById(R.id.guardOpened_level2);


        if (guard == null) {
            guardType = 2;
            levelTwoView.setBackgroundResource(R.drawable.frame_orange_guard_r5);
            levelOneView.setBackgroundResource(R.drawable.frame_gray_guard_r5);
        } else {
            // With an existing guard, both level views are disabled, so guardType cannot change;
            // the duration group stays active.
            levelOneView.setEnabled(false);
            levelTwoView.setEnabled(false);
            guardType = guard.getGuardType();
            if (1 == guardType) {
                levelOneView.setBackgroundResource(R.drawable.frame_orange_guard_r5);
                levelTwoView.setBackgroundResource(R.drawable.frame_gray_guard_r5);
            } else {
                levelTwoView.setBackgroundResource(R.drawable.frame_orange_guard_r5);
                levelOneView.setBackgroundResource(R.drawable.frame_gray_guard_r5);
            }
        }

        levelOneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                levelOneView.setBackgroundResource(R.drawable.frame_orange_guard_r5);
                levelTwoView.setBackgroundResource(R.drawable.frame_gray_guard_r5);
                guardType = 1;
                updatePrice();
            }
        });

        levelTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                levelOneView.setBackgroundResource(R.drawable.frame_gray_guard_r5);
                levelTwoView.setBackgroundResource(R.drawable.frame_orange_guard_r5);
                guardType = 2;
                updatePrice();
            }
        });


        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.guardOpened_radioGroup_time);

        if (guard == null) {
            radioGroup.check(R.id.guardOpened_quarter);
            priceType = 2;
        } else {
            priceType = guard.getPriceType();
            // A priceType from the GuardVo outside 1 to 3 checks no radio button but is still kept
            // and used in the price key.
            switch (priceType) {
                case 1:
                    radioGroup.check(R.id.guardOpened_monthly);
                    break;
                case 2:
                    radioGroup.check(R.id.guardOpened_quarter);
                    break;
                case 3:
                    radioGroup.check(R.id.guardOpened_year);
                    break;
            }
        }

        // Each change maps the checked id back to its 1 to 3 code and refreshes the price; any
        // other id leaves priceType unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int priceTypeId) {
                switch (priceTypeId) {
                    case R.id.guardOpened_monthly:
                        priceType = 1;
                        break;
                    case R.id.guardOpened_quarter:
                        priceType = 2;
                        break;
                    case R.id.guardOpened_year:
                        priceType = 3;
                        break;
                }
                updatePrice();
            }
        });


        final TextView confirm = (TextView) this.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    // Without a GuardVo, workId is -1; otherwise the GuardVo's work id is sent,
                    // together with the current level, duration and last matched price.
                    listener.onConfirm(guard == null ? -1 : guard.getWorkId(), guardType, priceType, price);
                }
            }
        });
        if (guard != null) {
            confirm.setText(getContext().getString(R.string.guard_continue));
        }

        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // setFlags replaces all existing paint flags, which is why anti-aliasing is switched back
        // on in a separate call.
        cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        cancel.getPaint().setAntiAlias(true);//抗锯齿
        ImageView why = (ImageView) findViewById(R.id.guardOpened_why);
        why.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(), GuardDescribeActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    public void updatePrice() {
        // Any exception here, such as a failed key parse or an absent cache, is printed and
        // swallowed, and the money text stays as it was.
        try {
            SparseArray<GuardVo> guardInfos = MelritiaApplication.getInstance().guardInfos;
            // 价格表的键：守护类型 + keyPrefix + 时长类型
            GuardVo guardVo = guardInfos.get(Integer.parseInt(guardType+keyPrefix+priceType));
            if (guardVo != null) {
                price = guardVo.getPrice();
                moneyView.setText(String.format(moneyFormat, price));
                // Disabled after a match so the price text stops acting as a button; enabled after
                // a miss so that tapping it calls loadGuardPrices.
                moneyView.setEnabled(false);
            } else {
                moneyView.setText(String.format(moneyFormat, "0") + "(加载金币失败，点击刷新)");
                moneyView.setEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadGuardPrices() {
        // Any non-empty cache is taken as complete, so tapping to refresh makes no request once
        // some prices are loaded, even if the wanted key is missing.
        if (MelritiaApplication.getInstance().guardInfos.size() <= 0) {
            ApiClient.getInstance(getContext()).requestIdleApi(new ResponseCallback() {
                // A failed request changes nothing: the failure text stays, and the user can tap
                // it to try again.
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(Object... objects) {
                    try {
                        // objects[0] is cast to String and parsed as the response body, and its
                        // "list" field becomes GuardVo items.
                        List<JsonParseInterface> json = JsonUtil.parseJSonList(GuardVo.class, (String) objects[0], "list");
                        if (json != null) {
                            try {
                                SparseArray<GuardVo> guardInfos = new SparseArray<>();
                                for (JsonParseInterface inf : json) {
                                    GuardVo vo = (GuardVo) inf;
                                    // Items with the same level and duration produce the same key,
                                    // so the later item in the list overwrites the earlier one.
                                    guardInfos.put(Integer.parseInt(vo.getGuardType() + keyPrefix + vo.getPriceType()), vo);
                                }
                                // The whole cache is replaced rather than merged, then this
                                // dialog's price is refreshed from it.
                                MelritiaApplication.getInstance().guardInfos = guardInfos;
                                updatePrice();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }

                }
            });
        }
    }



    public interface GuardOpenedListener {
        void onConfirm(int workId, int type, int priceType, int price);
    }

}
