/*
 * Shows the guards passed in the launching intent as a two-column grid, and lets the user renew
 * any of them through a dialog that leads to a purchase request. onCreate sets the order: the list
 * is loaded before bindBackButton builds the adapter around it, and the image options exist before
 * any row is filled. A successful purchase lowers the locally stored gold, starts
 * TimerUpdateService and sends a user-info broadcast. GuardReceiver, registered at the end of
 * onCreate and unregistered in onDestroy, swaps in a fresh guard list when the user-info success
 * action arrives.
 */
package com.cn.melritia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.dialog.GuardOpenedDialog;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.custom.SpaceItemDecoration;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.GuardVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 守护管理
 */

public class GuardManagerActivity extends YActivity {
  /**
   * Replaced as a whole when a user-info success broadcast arrives, and then handed to the adapter
   * through setItems.
   */
  private List<GuardVo> guardList;
  private RecyclerBaseAdapter<GuardVo> guardAdapter;
  /**
   * Both option sets differ only in the circle border colour; the gold set is used for guard type
   * 2 and the silver set for every other type.
   */
  private DisplayImageOptions goldAvatarOptions;
  private DisplayImageOptions silverAvatarOptions;
  /**
   * Shown only when guardList has no entries; updateEmptyView decides.
   */
  private LinearLayout emptyLayout;

  /**
   * Must run before bindBackButton, because the adapter is built around whatever list this
   * assigns; a missing "guardVoList" extra yields an empty list instead of null.
   */
  private void loadGuardList() {

    if (getIntent().hasExtra("guardVoList")) {
      guardList = (List<GuardVo>) getIntent().getSerializableExtra("guardVoList");
    } else {
      guardList = new ArrayList<>();
    }

  }

  private void initEmptyView() {
    emptyLayout = (LinearLayout) findViewById(R.id.notData_layout);
    ImageView icon = (ImageView) findViewById(R.id.notData_image);
    TextView hint = (TextView) findViewById(R.id.notData_tip);
    icon.setImageBitmap(getResBitmap(R.drawable.ic_not_data_happy));
    hint.setText(getString(R.string.empty_noData2));
    // Starts hidden; onCreate calls updateEmptyView right afterwards to set the real state.
    emptyLayout.setVisibility(View.GONE);
  }

  private void updateEmptyView() {
    try {
      // Any exception here, such as from a null list, is logged and leaves the visibility as it
      // was.
      emptyLayout.setVisibility(guardList.size() > 0 ? View.GONE : View.VISIBLE);
    } catch (Exception e) {
      Logger.error(e.getMessage());
    }
  }

  private GuardReceiver receiver;
  private void registerGuardReceiver() {
    // Kept in a field so onDestroy can unregister the same instance.
    receiver = new GuardReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(AppInfoUtil.getUserInfoFailAction(this));
    filter.addAction(AppInfoUtil.getUserInfoSucceedAction(this));
    registerReceiver(receiver, filter);
  }

  /**
   * Reacts to the two user-info actions from AppInfoUtil; only the success action changes the
   * screen, the fail action is matched but does nothing.
   */
  private class GuardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(AppInfoUtil.getUserInfoSucceedAction(context))) {
        // The guard list comes from the "anchorInfo" parcelable extra; the adapter and empty view
        // are refreshed from it.
        Anchorinfo anchorinfo = intent.getParcelableExtra("anchorInfo");
        guardList = anchorinfo.getGuardList();
        guardAdapter.setItems(guardList);
        updateEmptyView();
      } else if(action.equals(AppInfoUtil.getUserInfoFailAction(context))) {

      }
    }
  }

  /**
   * 购买守护
   * @param payGold 支付金币
   * @param roomId 房间Id
   */
  public void buyGuard(int guardType, int guardMonth, int buyCount, int payGold, String anchorId, String roomId) {
    // payGold is not sent with the request; it is used only to lower the local balance after
    // success. The response is sorted four ways: unparseable gives a fail toast, status 0 the
    // success path, status 3089 opens the recharge screen, any other status toasts decr.
    showProgress(true);
    String uid = UserInfoPrefs.getInstance(this).getString("uid");
    String sessionId = MemberPrefs.getInstance(this).getSessionId();
    ApiClient.getInstance(this).requestBuyGuard(uid, anchorId, roomId, sessionId, guardType, guardMonth, buyCount, new ResponseCallback() {

      @Override
      public void onFailure() {
        // A failed request only hides the progress view; no toast is shown.
        showProgress(false);
      }

      @Override
      public void onSuccess(Object... args) {
        showProgress(false);
        // args[0] is expected to hold the response body as a JSON string.
        Result payResult = (Result) JsonUtil.parseJSonObject(Result.class, (String) args[0]);
        if (payResult == null) {
          showToastByResId(R.string.guardPay_fail);
        } else if (payResult.status == 0) {
          try {
            showToastByResId(R.string.guardPay_succeed);
            // 1. 修改本地金币值
            long gold = UserInfoPrefs.getInstance(GuardManagerActivity.this).getLong("newGold");
            // The balance is lowered only if it covers the price: 500 with payGold 300 becomes
            // 200, while 100 with payGold 300 stays 100, so the stored value never goes below zero
            // here.
            gold = gold >= payGold ? gold - payGold : gold;
            UserInfoPrefs.getInstance(GuardManagerActivity.this).putLong("newGold", gold);
            // 2. 通知更新个人信息
            Intent updateIntent2 = new Intent(GuardManagerActivity.this, TimerUpdateService.class);
            updateIntent2.putExtra("com.cn.get.car.info", true);
            startService(updateIntent2);
            // 发出广播更新个人信息
            Intent broad = new Intent();
            broad.setAction(AppInfoUtil.getUserInfoAction(GuardManagerActivity.this));
            sendBroadcast(broad);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          if (payResult.status == 3089){// 余额不足
            Intent intent = new Intent(GuardManagerActivity.this, RechargeActivity.class);
            // The recharge screen gets the current stored gold and a showToast flag; CLEAR_TOP
            // reuses an existing RechargeActivity in the task rather than stacking another.
            intent.putExtra("gold", UserInfoPrefs.getInstance(GuardManagerActivity.this).getLong("newGold"));
            intent.putExtra("showToast", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
          } else {
            showToast(payResult.decr);
          }
        }
      }
    });
  }

  @Override
  protected void bindBackButton() {
    super.bindBackButton();

    // Two columns per row.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    RecyclerView guardRecyclerView = (RecyclerView) findViewById(R.id.guard_manager_rv);
    guardRecyclerView.setLayoutManager(layoutManager);
    guardRecyclerView.addItemDecoration(new SpaceItemDecoration(this));
    // Built around the list loaded in loadGuardList; a later broadcast replaces its items through
    // setItems.
    guardAdapter = new RecyclerBaseAdapter<GuardVo>(this, R.layout.rv_item_personal_guard2, guardList) {
      @Override
      public void fillItem(RecyclerViewHolder holder, final GuardVo guard) {
        holder.setTextString(R.id.guard_manager_rv_item_name, guard.getNickname());
        // The remaining time is formatted by DateUtil and inserted into the car_validity template.
        holder.setTextString(R.id.guard_manager_rv_item_time, String.format(getString(R.string.car_validity), DateUtil.formatRemainingTime(guard.getTimeRemainingLong())));
        // Type 2 gets the gold label, border and badge; any other value falls into the silver
        // branch.
        if (guard.getGuardType() == 2) {
          holder.setTextString(R.id.guard_manager_rv_item_guardType, getString(R.string.guard_manager_gold_guard));
          holder.displayImage(R.id.guard_manager_rv_item_head, guard.getAvatar(), goldAvatarOptions, ImageLoader.getInstance());
          holder.setImageRes(R.id.guard_manager_rv_item_guardImage, R.drawable.gold_one);
        } else {
          holder.setTextString(R.id.guard_manager_rv_item_guardType, getString(R.string.guard_manager_silver_guard));
          holder.displayImage(R.id.guard_manager_rv_item_head, guard.getAvatar(), silverAvatarOptions, ImageLoader.getInstance());
          holder.setImageRes(R.id.guard_manager_rv_item_guardImage, R.drawable.silver_one);
        }
        holder.setOnClick(R.id.guard_manager_rv_item_renewalButton, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Each click opens a new dialog bound to this row's guard; on confirm the dialog's
            // chosen type, months, count and price are combined with the guard's user id and room
            // id as anchorId and roomId.
            GuardOpenedDialog dialog = new GuardOpenedDialog(GuardManagerActivity.this, R.style.Theme_dialog, guard, new GuardOpenedDialog.GuardOpenedListener() {
              @Override
              public void onConfirm(int guardType, int guardMonth, int buyCount, int payGold) {
                buyGuard(guardType, guardMonth, buyCount, payGold, guard.getUserId(), guard.getRoomId());
              }
            });
            dialog.show();
          }
        });
      }
    };

    guardRecyclerView.setAdapter(guardAdapter);
  }

  /**
   * Both sets show the default user icon while loading, for an empty URI and on failure, cache in
   * memory and on disk, and decode as RGB_565 to save memory.
   */
  public void initImageOptions() {
    goldAvatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_user_default)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer(Integer.valueOf(-72430), 3.0F))
            .build();
    silverAvatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_user_default)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer(Integer.valueOf(-3282446), 3.0F))
            .build();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before loadGuardList and bindBackButton, since the adapter and the
    // empty view look up views in it.
    setContentView(R.layout.activity_guard_manager);
    loadGuardList();
    registerActivity();
    initImageOptions();
    bindBackButton();
    initProgressView();
    initEmptyView();
    setTitleText(getString(R.string.activity_guard_manager_title));
    updateEmptyView();
    registerGuardReceiver();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // Any exception from unregistering is printed rather than thrown, so destruction still
      // completes.
      unregisterReceiver(receiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
