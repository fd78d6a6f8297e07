/*
 * Shows a gift-sending dialog for a live room. It has six tabs, five gift lists sorted by gift
 * type plus a backpack, hosted as child fragments, along with a gold balance, a count picker and a
 * recipient chooser. onCreate reads the room, the free-gift count and the start tab from the
 * arguments, loads gold and builds the tab fragments. initViews wires the controls and adds the
 * start tab, and onResume resets the count, selects the start tab and reads the target ids. The
 * nested ContentTab and BackpackTab classes report choices back into selectedGifts and refresh the
 * detail area, and the give button routes to sendFreeGift or sendGift. Several package-private
 * hooks are empty here, so calls to them do nothing unless overridden.
 */
package com.cn.melritia.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.account.ToolDao;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.Give2UserInfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.ToolVo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物面板
 */

public class GiftFragment extends GiftBaseFragment {

    /**
     * 数量布局
     */
    private RelativeLayout countLayout;

    /**
     * 底部layout
     */
    private LinearLayout bottomLayout;

    /**
     * 礼物详细布局
     */
    private View giftDetailLayout;

    /**
     * 金币
     */
    private TextView goldView;

    /**
     * 给谁
     */
    private TextView giveToUserView;

    /**
     * 赠送
     */
    private Button giveButton;

    /**
     * 单个数量
     */
    private TextView countView;

    /**
     * 图标
     */
    private ImageView iconView;

    /**
     * 名称
     */
    private TextView nameView;

    /**
     * 简介
     */
    private TextView explainView;

    /**
     * 背包红点
     */
    private TextView redPointView;

    /**
     * 道具类型
     */
    private TextView[] propTypeViews;

    /**
     * 可用的免费礼物数量
     */
    private int freeGiftCount;

    /**
     * 礼物数量
     */
    private int giftCount = 1;

    /**
     * Balance shown by updateGoldText. It is set from the "newGold" pref in loadGold, replaced by
     * remainGold after a successful paid send, and raised by addGold.
     */
    private long gold;

    /**
     * The six tab fragments in tab order: indices 0 to 4 are ContentTab and index 5 is
     * BackpackTab. The array stays null until createContentFragments runs in onCreate, and
     * distributeGifts returns early while it is null.
     */
    private Fragment[] tabFragments;

    /**
     * 选中道具类型
     */
    private int selectPosition;

    /**
     * Gift type codes compared with Gift.getGiftType in distributeGifts and passed to each tab as
     * its "type" argument. Their order differs from the tab order: type 1 goes to tab 2 and type 5
     * goes to tab 1.
     */
    private int classicalGiftType = 0;

    private int actGiftType = 1;

    private int privilegeGiftType = 5;

    private int luckyGiftType = 6;

    private int userGiftType = 7;

    /**
     * Tab indices into tabFragments and propTypeViews. They match the array order built in
     * createContentFragments and the ids mapped in onClick.
     */
    private int classicalTab = 0;

    private int privilegeTab = 1;

    private int actTab = 2;

    private int luckyTab = 3;

    private int userTab = 4;

    private int backpackTab = 5;

    /**
     * targetId is read from the arguments on each resume. receiverId is the chosen recipient: it
     * is set to "" when the chosen user is the logged-in uid, and it is sent to the server only
     * from the user tab.
     */
    private String targetId, receiverId;

    private String roomId;

    /**
     * 是否有详细信息
     */
    private boolean hasDetail = false;

    /**
     * Built once in initUserPopup and reused by showUserPopup.
     */
    private PopupWindow popupWindow;

    /**
     * Recipients listed in the popup. The adapter is created over this same list instance, so
     * setUserList clears and refills it in place rather than replacing it.
     */
    private List<Give2UserInfo> userList = new ArrayList<>();
    private BaseListAdapter<Give2UserInfo> userAdapter;

    /**
     * Target of the most recent tab switch; selectTab copies it into currentTab once the
     * transaction and labels are done.
     */
    private int selectedTab;

    /**
     * Runs after onCreate, because showContentFragment indexes tabFragments, which onCreate
     * builds. Wires every control, adds the start tab, installs the back-key handler, shows gold
     * and builds the recipient popup.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        countLayout = (RelativeLayout) view.findViewById(R.id.live_dialog_select_countLLayout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.live_dialog_bottom_layout);
        giftDetailLayout = view.findViewById(R.id.live_dialog_giftDetail_layout);
        goldView = (TextView) view.findViewById(R.id.live_dialog_cVolume);
        redPointView = (TextView) view.findViewById(R.id.giftDialog_red_point);
        // A tap on this layout closes the dialog only while giftDetailLayout is not visible; with
        // details shown, the tap is ignored.
        view.findViewById(R.id.live_dialog_assist_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if(giftDetailLayout.getVisibility() != View.VISIBLE){
                    dismiss();
                }
            }
        });
        final TextView rechargeView = (TextView) view.findViewById(R.id.live_dialog_recharge);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
        // switched back on in the next line.
        rechargeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechargeView.getPaint().setAntiAlias(true);
        rechargeView.setOnClickListener(new View.OnClickListener() {//跳转到充值界面
            @Override
            public void onClick(android.view.View view) {
                // A user who is not logged in is not sent to recharge. The dialog closes and
                // onLoginRequired runs instead.
                if (!MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
                    dismiss();
                    onLoginRequired();
                    return;
                }
                // The current gold goes along as the "gold" extra. The flags bring an existing
                // recharge activity forward and clear the activities above it.
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("gold", gold);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getContext().startActivity(intent);
            }
        });
        //赠送按钮监听
        giveButton = (Button) view.findViewById(R.id.live_dialog_give);
        giveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses giftCount, which setSelectedCount and both nested tab classes keep updated.
                onGiveButtonClick(giftCount);
            }
        });
        //可赠送礼物人员
        giveToUserView = (TextView) view.findViewById(R.id.carOrGift_give_to_user);
        giveToUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserPopup();
            }
        });
        //选择赠送礼物数量
        countView = (TextView) view.findViewById(R.id.live_dialog_select_countTV);
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Opens the base class count panel. The back key closes it through
                // hideDetailPanel, which also restores the bottom bar.
                showDetailPanel(countView);
            }
        });

        // Labels use the same index order as tabFragments, and each one routes its clicks to this
        // fragment's onClick.
        propTypeViews = new TextView[6];
        propTypeViews[0] = (TextView) view.findViewById(R.id.prop_type_classical);//经典
        propTypeViews[1] = (TextView) view.findViewById(R.id.prop_type_privilege);//贵族
        propTypeViews[2] = (TextView) view.findViewById(R.id.prop_type_act);//活动
        propTypeViews[3] = (TextView) view.findViewById(R.id.prop_type_lucky);//幸运
        propTypeViews[4] = (TextView) view.findViewById(R.id.prop_type_user);//用户
        propTypeViews[5] = (TextView) view.findViewById(R.id.prop_type_backpack);//背包

        propTypeViews[0].setOnClickListener(this);
        propTypeViews[1].setOnClickListener(this);
        propTypeViews[2].setOnClickListener(this);
        propTypeViews[3].setOnClickListener(this);
        propTypeViews[4].setOnClickListener(this);
        propTypeViews[5].setOnClickListener(this);
        // Only the classic and user labels get an initial state here; selectTab, called from
        // onResume, marks the label of the tab actually shown.
        propTypeViews[0].setSelected(selectPosition == 0);
        propTypeViews[4].setSelected(selectPosition == 4);

        // Adds the start tab's fragment. commitAllowingStateLoss lets the commit proceed even
        // after the state has been saved, instead of throwing.
        showContentFragment();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back first closes the count panel and the key is consumed then. Otherwise the
                // method returns false, so the dialog still gets it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && detailPanel.getVisibility() == View.VISIBLE) {
                    hideDetailPanel();
                    return true;
                }
                return false;
            }
        });
        // gold was already loaded from prefs in onCreate.
        updateGoldText();
        bindGiftViews(view);


        // Runs last, once giveToUserView is bound, since the popup is later shown against that
        // view.
        initUserPopup();
    }

    /**
     * 绑定礼物相关控件
     *
     * @param view
     */
    private void bindGiftViews(View view) {
        // These views display the selected gift and are filled by showGiftInfo.
        iconView = (ImageView) view.findViewById(R.id.live_dialog_gv_item_icon);
        nameView = (TextView) view.findViewById(R.id.live_dialog_gv_item_name);
        explainView = (TextView) view.findViewById(R.id.live_dialog_gv_item_explain);
    }

    /**
     * 展示礼物图标、名称和简介
     */
    private void showGiftInfo(Gift gift) {
        // A bitmap in the app's disk cache under the image URL is set directly; otherwise
        // ImageLoader fetches it with the base class imageOptions.
        if (MelritiaApplication.getInstance().diskCache.get(gift.getImage()) != null) {
            iconView.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(gift.getImage()));
        } else {
            ImageLoader.getInstance().displayImage(gift.getImage(), iconView, imageOptions);
        }
        nameView.setText(gift.getName());
        explainView.setText(gift.getInfo());
    }

    /**
     * 赠送礼物按钮
     */
    private void onGiveButtonClick(int num) {

        //隐藏详情布局
        giftDetailLayout.setVisibility(View.INVISIBLE);

        // The detail layout is hidden before any check, so it also hides when the send is aborted.
        // A logged-out user gets the dialog dismissed and onLoginRequired instead of a send.
        if (!MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
            dismiss();
            onLoginRequired();
            return;
        }

        // Nothing is sent until the current tab has reported a selected gift into selectedGifts.
        if (selectedGifts.get(currentTab) == null) {
            return;
        }

        // A gift with an empty id is the free gift; num is used only on the paid path.
        if (StringUtils.isEmpty(selectedGifts.get(currentTab).getGiftId())) {
            //免费礼物
            if (freeGiftCount > 0) {
                // Exactly 99 free gifts are sent all at once; any other positive count sends one.
                // For example, 5 available sends 1, which leaves 4.
                sendFreeGift(freeGiftCount == 99 ? 99 : 1);
            } else {
                // With no free gifts left, isLogin true shows a toast. Otherwise sendFreeGift is
                // still called; it either takes the login path or returns early at its
                // freeGiftCount check.
                if (MemberPrefs.getInstance(getContext()).isLogin()) {
                    showToast(R.string.toast_give_freeGift);
                } else {
                    sendFreeGift(freeGiftCount == 99 ? 99 : 1);
                }
            }
            return;
        }
        // Paid gifts send the count passed in: giftCount from the button, or the picked value from
        // onCountChanged.
        sendGift(num);
    }


    /**
     * 展示对方用户名称
     *
     * @param position
     */
    private void showTargetUser(int position) {
        // Shows the recipient at position, which must be inside userList when the list is
        // non-empty. An empty name falls back to userID, and names under four characters are
        // padded with tabs, so "Amy" becomes "\tAmy\t". An empty list only blanks the text and
        // leaves receiverId as it was.
        if (userList.size() < 1) {
            giveToUserView.setText("");
        } else {
            String name = userList.get(position).userName;
            if (StringUtils.isEmpty(name)) {
                giveToUserView.setText(userList.get(position).userID);
            } else {
                if (name.length() < 4) {
                    giveToUserView.setText("\t");
                    giveToUserView.append(name);
                    giveToUserView.append("\t");
                } else {
                    giveToUserView.setText(name);
                }
            }
            // Choosing the logged-in uid clears receiverId to "" rather than storing the user's
            // own id.
            if (userList.get(position).userID.equals(UserInfoPrefs.getInstance(getContext()).getString("uid"))) {
                receiverId = "";
            } else {
                receiverId = userList.get(position).userID;
            }
        }
    }

    /**
     * 赠送礼物
     */
    private void sendGift(final int count) {

        // Returns quietly when the current tab has no selected gift.
        if (selectedGifts.get(currentTab) == null) {
            return;
        }

        //送礼需要用到的参数
        final String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
        final String sid = MemberPrefs.getInstance(getContext()).getSessionId();
        final String gkey = MemberPrefs.getInstance(getContext()).getToken();
        final String gid = selectedGifts.get(currentTab).getGiftId();
        // A missing uid or session id is handled like a logged-out user: failure hook, dismiss,
        // then onLoginRequired.
        if (!AppInfoUtil.bothNotEmpty(uid, sid)) {
            onSendFailed();
            dismiss();
            onLoginRequired();
            return;
        }
        // npid is 1 only on the backpack tab and 0 otherwise. isGlobal comes from the "isRunHorn"
        // flag in MemberPrefs.
        final int npid = currentTab == backpackTab ? 1 : 0;
        boolean isGlobal = MemberPrefs.getInstance(getContext()).isEnabled("isRunHorn");
        // The receiver is sent only from the user tab; every other tab passes "".
        ApiClient.getInstance(getContext()).sendGift(uid, currentTab == userTab ? receiverId : "", targetId, roomId, sid, gid, gkey, count, npid, isGlobal,
                new ResponseCallback() {

                    @Override
                    public void onFailure() {
                        onSendFailed();
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        try {
                            // The body is read twice: once as a Result for status and decr, and
                            // once as raw JSON for the remaining counts.
                            Result ai_result = JsonUtil.parseJSonObject(Result.class, (String) data[0]);
                            int remainPackage = 0;
                            long remainGold = 0L;
                            // gold takes remainGold only once the status shows success. optLong
                            // yields 0 when the key is absent.
                            try {
                                JSONObject json = new JSONObject((String) data[0]);
                                remainPackage = json.optInt("remainPackage");
                                remainGold = json.optLong("remainGold");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A body that does not parse into a Result gives a failure toast and
                            // onSendFailed.
                            if (null == ai_result) {
                                Toast.makeText(getContext(), getContext().getString(R.string.toast_give_gift_fail), Toast.LENGTH_SHORT).show();
                                onSendFailed();
                            } else if (ai_result.status == 0) {//请求赠送礼物成功
                                // Stores the remaining count of this gift for this uid and the new
                                // gold, both in prefs and in the field. The backpack tab is told
                                // only if it has been added.
                                MemberPrefs.getInstance(getContext()).setGiftCount(uid, gid, remainPackage);
                                UserInfoPrefs.getInstance(getContext()).putLong("newGold", remainGold);
                                gold = remainGold;
                                if (tabFragments[backpackTab].isAdded()) {
                                    ((BackpackContentFragment) tabFragments[backpackTab]).onGiftUpdate(gid, remainPackage);
                                }
                                updateGoldText();
                                // selectedGifts is read again here, at callback time, rather than
                                // when the request was sent.
                                if (selectedGifts.get(currentTab) == null) {
                                    return;
                                }
                                // onGiftSelected runs for tabs 0 to 5 except the user tab, and
                                // only for a non-empty gift id. onFreeGiftSent then runs on this
                                // paid path as well, with the real id.
                                if (currentTab > -1 && currentTab < 6 && currentTab != userTab) {
                                    if (!"".equals(selectedGifts.get(currentTab).getGiftId())) {
                                        onGiftSelected(selectedGifts.get(currentTab), count);
                                    }
                                }
                                onFreeGiftSent(selectedGifts.get(currentTab).getGiftId(), count);

                            } else if (ai_result.status == 3010) {
                                //用户未登陆
                                onSendFailed();
                                // This status closes the dialog and asks for login.
                                dismiss();
                                onLoginRequired();
                            } else if (ai_result.status == 3006) {//余额不足
                                //跳转到充值页面
                                Intent intent = new Intent(getContext(), RechargeActivity.class);
                                intent.putExtra("gold", UserInfoPrefs.getInstance(getContext()).getLong("newGold"));
                                intent.putExtra("showToast", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                getContext().startActivity(intent);
                                dismiss();
                            } else {
                                //异常
                                Toast.makeText(getContext(), ai_result.decr, Toast.LENGTH_SHORT).show();
                                onSendFailed();
                            }

                        } catch (Exception e) {
                            // Any exception in this callback, including a non-String data[0], is
                            // only logged, and onSendFailed is not called in that case.
                            Logger.error(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Empty hook reached from each failure path of both send methods.
     */
    void onSendFailed() {

    }

    /**
     * 送免费礼物
     */
    private void sendFreeGift(final int count) {
        //送礼需要用到的参数
        final String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
        // Same login check as sendGift, with the same outcome.
        final String sid = MemberPrefs.getInstance(getContext()).getSessionId();
        final String gkey = MemberPrefs.getInstance(getContext()).getToken();
        if (!AppInfoUtil.bothNotEmpty(uid, sid)) {
            onSendFailed();
            dismiss();
            onLoginRequired();
            return;
        }
        // With no local free gifts, the method only logs and returns, and no request is made.
        if (freeGiftCount < 1) {
            Logger.debug("本地免费礼物余量为", freeGiftCount);
            return;
        }
        //处理免费礼物
        if (count == 1 && freeGiftCount > 0) {//代表一个一个送
            // Sending one lowers the local count before the request, for example from 3 to 2. A
            // send of 99 leaves the count unchanged until the reply. The classic tab is then
            // refreshed with the new count.
            freeGiftCount--;
            Logger.debug("点击赠送免费礼物", freeGiftCount);
        }
        //刷新免费礼物界面
        ((GiftContentFragment) tabFragments[0]).onTabSelected(freeGiftCount);
        // No gift id is passed for free gifts. The request names the room's targetId, not
        // receiverId.
        ApiClient.getInstance(getContext()).sendFreeGift(uid, targetId, roomId, sid, gkey, count,
                new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        onSendFailed();
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        try {
                            Result ai_result = JsonUtil.parseJSonObject(Result.class, (String) data[0]);
                            if (null == ai_result) {
                                Toast.makeText(getContext(), getContext().getString(R.string.toast_give_gift_fail), Toast.LENGTH_SHORT).show();
                                onSendFailed();
                            } else if (ai_result.status == 0) {//请求赠送礼物成功
                                //成功！更新余量
                                if (freeGiftCount >= count) {
                                    // Local subtraction for the sent count. For example, 2
                                    // available and one sent gives 1 before the request and 0
                                    // here; remainSum then replaces whatever this gives.
                                    freeGiftCount = freeGiftCount - count;
                                }
                                //以服务端返回的余量为准
                                try {
                                    JSONObject json = new JSONObject((String) data[0]);
                                    // optInt yields 0 when "remainSum" is absent, so a reply
                                    // without it leaves the count at 0.
                                    freeGiftCount = json.optInt("remainSum");

                                    // Negative server values are clamped to 0.
                                    if (freeGiftCount < 0) {
                                        freeGiftCount = 0;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (freeGiftCount == 0) {
                                    // The give button goes back to its light background once no
                                    // free gifts remain.
                                    giveButton.setBackgroundResource(R.drawable.light_orange_bg);
                                }
                                // Only tabs 0 to 4 are GiftContentFragment. The backpack at index
                                // 5 is skipped, so the cast cannot fail.
                                if (currentTab < 5) {
                                    ((GiftContentFragment) tabFragments[currentTab]).onTabSelected(freeGiftCount);
                                }

                                // The free path reports an empty gift id to the hook.
                                onFreeGiftSent("", count);
                            } else {
                                Logger.debug("fuck=======赠送免费礼物", ai_result.status);
                                // This status takes the same login path as in sendGift.
                                if (ai_result.status == 3010) {
                                    //用户未登陆
                                    onSendFailed();
                                    dismiss();
                                    onLoginRequired();
                                    Logger.debug("fuck=======赠送免费礼物==用户未登录");
                                } else if (ai_result.status == 3005) {//数量不足
                                    Logger.debug("fuck=======赠送免费礼物==数量不足");
                                    // The count is zeroed and the tab refreshed only if it was
                                    // still positive. When it is already 0, nothing happens and
                                    // onSendFailed is not called.
                                    if (freeGiftCount > 0) {
                                        freeGiftCount = 0;
                                        if (currentTab < 5) {
                                            ((GiftContentFragment) tabFragments[currentTab]).onTabSelected(freeGiftCount);
                                        }
                                        onSendFailed();
                                    }
                                } else {
                                    Logger.debug("fuck=======赠送免费礼物", ai_result.decr);
                                    // Other statuses are logged and the server's decr text is
                                    // shown.
                                    Toast.makeText(getContext(), ai_result.decr, Toast.LENGTH_SHORT).show();
                                    onSendFailed();
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                });
    }

    /**
     * 刷新礼物描述
     */
    private void refreshGiftDetail() {
        // A gift with a non-empty id calls onGiftSelected (except on the user tab) and shows its
        // info. The detail layout is visible only when the gift has info text, and hasDetail keeps
        // that for setBottomVisible. With no gift, the detail area is hidden.
        Gift gift = selectedGifts.get(currentTab);
        if (gift != null && !"".equals(gift.getGiftId())) {
            if (currentTab != userTab) {
                onGiftSelected(gift, giftCount);
            }
            hasDetail = !StringUtils.isEmpty(gift.getInfo());
            giftDetailLayout.setVisibility(hasDetail ? View.VISIBLE : View.INVISIBLE);
            showGiftInfo(gift);
        } else {
            giftDetailLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty hooks. sendGift and refreshGiftDetail call onGiftSelected; both send paths call
     * onFreeGiftSent.
     */
    void onGiftSelected(Gift gift, int count) {
    }

    void onFreeGiftSent(String giftId, int count) {
    }

    /**
     * 按类型分配礼物
     *
     * @param gifts
     */
    public void distributeGifts(List<Gift> gifts) {
        // Sorts gifts by type into the five list tabs: type 0 to tab 0, 5 to tab 1, 1 to tab 2, 6
        // to tab 3 and 7 to tab 4. Gifts of any other type are dropped.
        if (gifts == null || tabFragments == null) {
            return;
        }
        //分类型
        List<Gift> gifts1 = new ArrayList<>();//经典
        List<Gift> gifts2 = new ArrayList<>();
        List<Gift> gifts3 = new ArrayList<>();
        List<Gift> gifts4 = new ArrayList<>();
        List<Gift> gifts5 = new ArrayList<>();
        for (Gift gift : gifts) {
            if (classicalGiftType == gift.getGiftType()) {//经典
                gifts1.add(gift);
            } else if (privilegeGiftType == gift.getGiftType()) {//贵族
                gifts2.add(gift);
            } else if (actGiftType == gift.getGiftType()) {//活动
                gifts3.add(gift);
            } else if (luckyGiftType == gift.getGiftType()) {//幸运
                gifts4.add(gift);
            } else if (userGiftType == gift.getGiftType()) {//用户
                gifts5.add(gift);
            }
        }
        // Only tabs already added receive lists; each one also gets freeGiftCount. The backpack is
        // never fed here.
        for (int i = 0; i < 5; i++) {
            if (tabFragments[i].isAdded()) {
                if (0 == i) {//经典礼物+免费礼物
                    ((GiftContentFragment) tabFragments[i]).onGiftsLoaded(gifts1, freeGiftCount);
                } else if (1 == i) {//贵族礼物
                    ((GiftContentFragment) tabFragments[i]).onGiftsLoaded(gifts2, freeGiftCount);
                } else if (2 == i) {//活动礼物
                    ((GiftContentFragment) tabFragments[i]).onGiftsLoaded(gifts3, freeGiftCount);
                } else if (3 == i) {//幸运礼物
                    ((GiftContentFragment) tabFragments[i]).onGiftsLoaded(gifts4, freeGiftCount);
                } else {//用户礼物
                    ((GiftContentFragment) tabFragments[i]).onGiftsLoaded(gifts5, freeGiftCount);
                }
            }
        }
    }

    /**
     * Empty hook called by ContentTab after it dismisses the dialog for a packet click.
     */
    void onRedPacketRequested() {
    }

    /**
     * Empty hook reached from each logged-out path, usually right after dismiss.
     */
    void onLoginRequired() {

    }

    /**
     * A count picked in the panel sends at once with that count.
     */
    @Override
    public void onCountChanged(int count) {
        onGiveButtonClick(count);
    }

    /**
     * 设置用户列表
     */
    public void setUserList(List<Give2UserInfo> list) {
        // Does nothing before initUserPopup has created userAdapter. Entries with the logged-in
        // uid are left out, and then the first remaining entry becomes the recipient, or the text
        // is blanked if none remain.
        if (userAdapter != null && list != null) {
            userList.clear();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).userID.equals(UserInfoPrefs.getInstance(getContext()).getString("uid"))) {
                    userList.add(list.get(i));
                }
            }
            userAdapter.setData(userList);
            //默认第一个
            receiverId = "";
            showTargetUser(0);
        }
    }

    @Override
    public void setBottomVisible(boolean visible) {
        // Showing the bar restores the detail only if the last refresh found info text. Hiding the
        // bar uses GONE for both views.
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
            giftDetailLayout.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            giftDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectedCount(int count) {
        // Sets both the shown and the stored count, then asks each added list tab to redraw. The
        // backpack is not notified.
        countView.setText(String.valueOf(count));
        giftCount = count;
        //刷新前五个礼物栏目
        for (int i = 0; i < 5; i++) {
            if (tabFragments[i].isAdded()) {
                ((GiftContentFragment) tabFragments[i]).notifyAdapters();
            }
        }
    }

    public void addGold(long gold) {
        // Only the field changes; the "newGold" pref is untouched, so a later refreshData replaces
        // this sum with the stored value.
        this.gold += gold;
        updateGoldText();
    }

    /**
     * Empty hook called at the end of onResume.
     */
    void onResumeHook() {

    }

    public void selectTab(int tabPosition) {
        // Switching tabs hides the current fragment, adds the target on first use and shows it.
        // Reselecting the same tab skips the transaction but still updates labels and details. For
        // example, moving from 0 to 5 the first time hides the classic tab and adds the backpack.
        selectedTab = tabPosition;
        if (currentTab != selectedTab) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(tabFragments[currentTab]);
            if (!tabFragments[selectedTab].isAdded()) {
                ft.add(R.id.live_dialog_content_layout, tabFragments[selectedTab]);
            }
            ft.show(tabFragments[selectedTab]).commitAllowingStateLoss();

        }

        propTypeViews[currentTab].setSelected(false);
        propTypeViews[selectedTab].setSelected(true);
        // currentTab is updated before refreshGiftDetail, which reads the selection of the new
        // tab.
        currentTab = selectedTab;
        refreshGiftDetail();
    }

    /**
     * Empty hook reached when a list tab asks for gifts.
     */
    void requestGiftInfo() {

    }

    @Override
    public void hideDetailPanel() {
        // Closing the count panel also brings back the bottom bar and, if it applies, the detail
        // area.
        super.hideDetailPanel();
        setBottomVisible(true);
    }

    public void refreshBackpack() {
        // Reloads backpack tools only if that tab has already been added.
        if (tabFragments[backpackTab].isAdded()) {
            ((BackpackContentFragment) tabFragments[backpackTab]).reloadTools();
        }
    }

    public void updateRedPoint() {
        // The red dot shows when any stored gift has a positive count for this uid in MemberPrefs.
        // Tools are checked only if no gift qualifies, and both loops stop at the first hit. Any
        // exception is logged and leaves the dot as it was.
        try {
            GiftDao giftDao;
            List<Gift> gifts;
            giftDao = new GiftDao(getActivity());
            gifts = giftDao.getGifts(true, 0);
            boolean hasItem = false;
            String id = UserInfoPrefs.getInstance(getContext()).getString("uid");
            for (int i = 0; i < gifts.size(); i++) {
                Gift gift = gifts.get(i);
                if (MemberPrefs.getInstance(getActivity()).getGiftCount(id, gift.getGiftId()) > 0) {
                    hasItem = true;
                    break;
                }
            }
            if (!hasItem) {
                ToolDao toolDao;
                toolDao = new ToolDao(getActivity());
                List<ToolVo> tools = toolDao.getTools();
                for (ToolVo tool : tools) {
                    if (MemberPrefs.getInstance(getActivity()).getBackpackTool(id, tool.getType()) > 0) {
                        hasItem = true;
                        break;
                    }
                }
            }
            redPointView.setVisibility(hasItem ? View.VISIBLE : View.GONE);
        } catch (Exception e1) {
            Logger.error(e1.getMessage());
        }

    }


    /**
     * Builds the six tabs in the order of the tab constants. Only the classic tab receives
     * "freeGiftUserSum", and the backpack receives "roomId" instead of a type. onCreate calls this
     * after reading roomId and freeGiftCount, so both are already set.
     */
    public void createContentFragments() {
        GiftContentFragment g1 = new ContentTab();

        Bundle args = new Bundle();
        args.putInt("type", classicalGiftType);
        args.putInt("tabPosition", classicalTab);//经典
        args.putInt("freeGiftUserSum", freeGiftCount);
        g1.setArguments(args);

        GiftContentFragment g2 = new ContentTab();
        Bundle argsPrivilege = new Bundle();
        argsPrivilege.putInt("type", privilegeGiftType);
        argsPrivilege.putInt("tabPosition", privilegeTab);//贵族
        g2.setArguments(argsPrivilege);

        GiftContentFragment g3 = new ContentTab();

        Bundle argsAct = new Bundle();
        argsAct.putInt("type", actGiftType);
        argsAct.putInt("tabPosition", actTab);//活动礼物
        g3.setArguments(argsAct);
        GiftContentFragment g4 = new ContentTab();

        Bundle argsLucky = new Bundle();
        argsLucky.putInt("type", luckyGiftType);
        argsLucky.putInt("tabPosition", luckyTab);//幸运
        g4.setArguments(argsLucky);

        GiftContentFragment g5 = new ContentTab();

        Bundle argsUser = new Bundle();
        argsUser.putInt("type", userGiftType);
        argsUser.putInt("tabPosition", userTab);//用户
        g5.setArguments(argsUser);

        BackpackContentFragment g6 = new BackpackTab();

        Bundle argsBackpack = new Bundle();
        argsBackpack.putString("roomId", roomId);
        argsBackpack.putInt("tabPosition", backpackTab);
        g6.setArguments(argsBackpack);

        tabFragments = new Fragment[]{g1, g2, g3, g4, g5, g6};

    }

    /**
     * Adds the start tab without an isAdded check; the other tabs are added later by selectTab.
     */
    private void showContentFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.live_dialog_content_layout, tabFragments[selectPosition]);
        ft.show(tabFragments[selectPosition]).commitAllowingStateLoss();
    }

    /**
     * Reloads gold from prefs, discarding any addGold sums, and redraws it.
     */
    public void refreshData() {
        loadGold();
        updateGoldText();
    }

    private void loadGold() {
        gold = UserInfoPrefs.getInstance(getContext()).getLong("newGold");
    }

    /**
     * Negative balances are shown as 0, so -5 displays as "0" inside the resource pattern.
     */
    private void updateGoldText() {
        goldView.setText(String.format(getContext().getString(R.string.personal_info_cVolume),
                (gold > 0 ? gold : 0) + ""));
    }

    /**
     * 初始化用户列表弹层
     */
    private void initUserPopup() {
        // The adapter is assigned inside setAdapter, so userAdapter is non-null from here on,
        // which setUserList relies on.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_window_give2user, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(userAdapter = new BaseListAdapter<Give2UserInfo>(getContext(), userList, R.layout.lv_item_give2user) {
            @Override
            public void convert(ViewHolder holder, Give2UserInfo userInfo) {
                if (StringUtils.isEmpty(userInfo.userName)) {
                    holder.setText(R.id.textView, userInfo.userID);
                } else {
                    holder.setText(R.id.textView, userInfo.userName);
                }
            }
        });
        // On any tab but the user tab, only the entry whose id equals targetId may be chosen;
        // other entries show a toast. On the user tab any entry is accepted.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {
                popupWindow.dismiss();
                //特殊礼物
                if (currentTab != userTab) {
                    if (targetId.equals(userList.get(positon).userID)) {
                        showTargetUser(positon);
                    } else {
                        showToast(R.string.giveUserGift_fail);
                    }
                } else {
                    showTargetUser(positon);
                }
            }
        });

        // The last argument makes the popup focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.transparent_bg));
    }

    /**
     * 展示用户列表弹层
     */
    private void showUserPopup() {
        // Shown at the bottom of the anchor's window, with offsets converted from -10 and 74 dp.
        popupWindow.showAtLocation(giveToUserView, Gravity.BOTTOM, CollectionUtil.dip2px(getContext(), -10.0F), CollectionUtil.dip2px(getContext(), 74.0F));
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {//在onCreateView之后
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Maps the label id to a tab index. An unknown id keeps the previous selectedTab, which
        // selectTab then applies again. Every tab except the user tab resets the recipient to the
        // first list entry.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.prop_type_classical:
                selectedTab = 0;
                break;
            case R.id.prop_type_privilege:
                selectedTab = 1;
                break;
            case R.id.prop_type_act:
                selectedTab = 2;
                break;
            case R.id.prop_type_lucky:
                selectedTab = 3;
                break;
            case R.id.prop_type_user:
                selectedTab = 4;
                break;
            case R.id.prop_type_backpack:
                selectedTab = 5;
                break;
            default:
                break;
        }
        selectTab(selectedTab);
        if (selectedTab != 4) {
            showTargetUser(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments must be non-null here. The dialog uses STYLE_NO_FRAME, the arguments set
        // the room, the free-gift count and the start tab, and then gold and the tabs are
        // prepared.
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.colorPickerStyle);
        roomId = getArguments().getString("roomId");//房间ID
        freeGiftCount = getArguments().getInt("freeGiftUserSum", 0);
        selectPosition = getArguments().getInt("selectPosition", 0);//第几个栏目
        loadGold();
        createContentFragments();//创建六个框架
        Logger.debug("giftDialog--onCreate");
    }

    @Override
    public void onResume() {
        // Each resume resets the count to 1 and returns to the start tab, and the window is made
        // full-width at the bottom of the screen.
        super.onResume();
        setSelectedCount(1);
        selectTab(selectPosition);
        Logger.debug("onResume");
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // The free gift count is read from the arguments once in onCreate, so local decrements
        // made since the dialog opened are kept across resumes.
        targetId = getArguments().getString("targetId");
        // receiverId defaults to the room target. When the start tab is the user tab, it is
        // replaced by "receiveUserId", shown by name or by id if the name is empty.
        receiverId = targetId;
        updateRedPoint();
        onResumeHook();
        if (selectPosition == userTab) {
            receiverId = getArguments().getString("receiveUserId");
            String receiveUserName = getArguments().getString("receiveUserName");
            giveToUserView.setText(StringUtils.isEmpty(receiveUserName) ? receiverId : receiveUserName);
        }
    }
    /**
     * 礼物栏目：support库只显示具名的静态Fragment类，礼物面板是它的父Fragment
     */
    public static class ContentTab extends GiftContentFragment {
        /**
         * The cast holds only while this tab is attached as a child of GiftFragment.
         */
        private GiftFragment parent() {
            return (GiftFragment) getParentFragment();
        }

        /**
         * Records this tab's choice under its own position, then refreshes the detail area.
         */
        @Override
        void onGiftChanged(int tabPosition, Gift gift) {
            parent().selectedGifts.put(tabPosition, gift);
            parent().refreshGiftDetail();
        }

        @Override
        void onSelectionChanged(boolean synchronizing) {
            // The button takes the orange selector when the flag is true and the light background
            // otherwise.
            parent().giveButton.setBackgroundResource(synchronizing ? R.drawable.selector_orange_bg : R.drawable.light_orange_bg);
        }

        @Override
        void onSelectionNotified(String notifyText) {
            parent().countView.setText(notifyText);
        }

        @Override
        void onSendCountChanged(int currentPage) {
            // The value reported here becomes the count used by the give button.
            parent().giftCount = currentPage;
        }

        @Override
        void onPacketClicked() {
            // Dismisses the dialog before calling the packet hook.
            parent().dismiss();
            parent().onRedPacketRequested();
        }

        @Override
        void loadGifts() {
            // Forwards to the parent's requestGiftInfo hook, which is empty here.
            parent().requestGiftInfo();
        }
    }

    /**
     * 背包栏目
     */
    public static class BackpackTab extends BackpackContentFragment {
        /**
         * Same cast rule as in ContentTab: valid only while attached to GiftFragment.
         */
        private GiftFragment parent() {
            return (GiftFragment) getParentFragment();
        }

        @Override
        void onGiftSelected(int tabPosition, Gift gift) {
            // The base handling runs before the parent records the choice and refreshes.
            super.onGiftSelected(tabPosition, gift);
            parent().selectedGifts.put(tabPosition, gift);
            parent().refreshGiftDetail();
        }

        @Override
        void onSelectChanged(boolean selected) {
            super.onSelectChanged(selected);
            // Button background follows the selected flag, as in ContentTab.
            parent().giveButton.setBackgroundResource(selected ? R.drawable.selector_orange_bg : R.drawable.light_orange_bg);
        }

        @Override
        void hideLoading() {
            // Here hiding the loading state closes the whole dialog.
            parent().dismiss();
        }

        @Override
        void onPageChanged(int currentPage) {
            super.onPageChanged(currentPage);
            // The page value is used as the send count and shown in countView.
            parent().giftCount = currentPage;
            parent().countView.setText(String.valueOf(currentPage));
        }

        @Override
        void onHasItemsChanged(boolean hasItems) {
            super.onHasItemsChanged(hasItems);
            try {
                // Shows or hides the parent's red dot; any exception is only logged.
                parent().redPointView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
