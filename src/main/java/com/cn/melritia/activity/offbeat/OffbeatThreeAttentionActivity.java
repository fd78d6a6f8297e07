/*
 * Attention screen that hosts an OffbeatThreeAttentionFragment, shows a no-live placeholder when
 * it is told the list is empty, and offers a shortcut into a live room. Emptiness is reported
 * through onEmptyStateChanged. The shortcut reads the application's full anchor list and opens
 * LiveActivity for the chosen anchor. onCreate sets the layout, binds the views and the fragment,
 * then broadcasts the attention action. A login result with isLogin true is sent out again as a
 * login state change.
 */
package com.cn.melritia.activity.offbeat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.InformationActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LoginActivity;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.listener.LoadingVisibilityListener;
import com.cn.melritia.listener.LoginCallback;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.fragment.offbeat.OffbeatThreeAttentionFragment;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.util.List;

public class OffbeatThreeAttentionActivity extends YFragmentActivity implements
		LoginCallback,LoadingVisibilityListener{
	
	private LinearLayout noLiveLayout;
	
	private void sendShowFailToastBroadcast(final boolean isShowFailToast) {
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getAttentionAction(this));
		intent.putExtra("isShowFailToast", isShowFailToast);
		sendBroadcast(intent);
	}
	
	@Override
	public void onEmptyStateChanged(boolean visible) {
		// The catch absorbs a call made while noLiveLayout is still null, before bindBackButton
		// has assigned it.
		try {
			noLiveLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void enterFirstLiveRoom(){
		List<Anchorinfo> anchorList = MelritiaApplication.getInstance().getAllAnchorList();
		// A null or empty list only shows the no-data toast and opens nothing.
		if (anchorList == null || anchorList.size() <= 0) {
		    showToastByResId(R.string.live_noData_tip2);
		} else{
			// first anchor that is live, otherwise the first one
			int position = 0;
			// For statuses 0, 1, 1 the loop stops at index 1. For 0, 0 the position stays 0, and
			// that anchor is used even though its status is not 1.
			for (int i = 0; i < anchorList.size(); i++) {
				if(anchorList.get(i).getStatus() == 1){
					position = i;
					break;
				}
			}
			
			Anchorinfo anchorinfo = anchorList.get(position);
			String roomId = anchorinfo.getRoomId();
			String userId = anchorinfo.getUserId();
			// A missing room id or user id shows a toast and returns before any Intent is built.
			if (StringUtils.isEmpty(roomId)) {
				showToast("找不到该房间");
				return;
			}
			if (StringUtils.isEmpty(userId)) {
				showToast("主播信息错误");
				return;
			}
			Intent intent = new Intent(this, LiveActivity.class);
			intent.putExtra("roomId", roomId);
			intent.putExtra("targetId", userId);
			intent.putExtra("isAttention", anchorinfo.getAttention());
			intent.putExtra("attentionCount", anchorinfo.getAttentionCount());
			intent.putExtra("avatar", anchorinfo.getIcon());
			intent.putExtra("nikename", anchorinfo.getNickName());
			intent.putExtra("targetUserlevel", anchorinfo.getUserLevel());
			intent.putExtra("targetAnchorlevel", anchorinfo.getAnchorLevel());
			startActivity(intent);
		}
	}
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// The message tab opens InformationActivity independently of the anchor list.
		findViewById(R.id.main_tab_msg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(OffbeatThreeAttentionActivity.this, InformationActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.attentionOrHistory_lv_item_nowLive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterFirstLiveRoom();
			}
		});
		
		noLiveLayout = (LinearLayout) findViewById(R.id.noLive_layout);
		// The layout stays hidden until the fragment reports via onEmptyStateChanged.
		noLiveLayout.setVisibility(View.GONE);
		
		OffbeatThreeAttentionFragment fragment = OffbeatThreeAttentionFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.relativeLayout, fragment).show(fragment).commit();
	}
	
	@Override
	public void reLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any result carrying isLogin true sends the
		// loginSucceed broadcast.
		if (data != null && data.getExtras() != null) {
			Bundle resultBundle = data.getExtras();
			if (resultBundle.containsKey("isLogin") && resultBundle.getBoolean("isLogin")) {
				Intent intent = new Intent();
				intent.setAction(AppInfoUtil.getLoginStateChangeAction(this));
				intent.putExtra("loginSucceed", true);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offbeat_three_activity_attention);
		registerActivity();
		bindBackButton();
		sendShowFailToastBroadcast(true);
	}
}
