/*
 * Builds the main five-tab screen and routes tab clicks, login loss and message refreshes to the
 * right fragment. initFragments picks one of four fragment sets through AppInfoUtil (variant one,
 * two, three, or default). Every set uses the same slot order: 0 dynamic, 1 discover or attention,
 * 2 home, 3 information, 4 me. onTabClicked uses those indices, and the inherited fragments,
 * selectedIndex and currentTab state tie the steps together. The me tab opens only for a logged-in
 * user, and on startup some builds ask the server whether the account is banned.
 */
package com.cn.melritia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cn.display.Logger;
import com.cn.melritia.activity.ForbidActivity;
import com.cn.melritia.activity.LoginActivity;
import com.cn.melritia.activity.MainBaseActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.fragment.DiscoverTabFragment;
import com.cn.melritia.fragment.DynamicPopularFragment;
import com.cn.melritia.fragment.HomeTabFragment;
import com.cn.melritia.fragment.InformationFragment;
import com.cn.melritia.fragment.MeTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatOne2MeTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatOneHomeTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatThree2MeTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatThreeHomeTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatTwo2MeTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatTwoAttentionTabFragment;
import com.cn.melritia.fragment.offbeat.OffbeatTwoHomeTabFragment;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;

public class MainActivity extends MainBaseActivity
{
	@SuppressWarnings("unused")
	private static final String TAG = MainActivity.class.getName();

	@Override
	public void initFragments()
	{
		// allMaxPage falls back to 0 when the extra is absent, and allAnchorList is null then;
		// both go unchanged to the home fragment.
		int allMaxPage = getIntent().getIntExtra("allMaxPage", 0);
		ArrayList<Parcelable> allAnchorList = getIntent().getParcelableArrayListExtra("allAnchorList");
		
		//发现，动态，资讯
		DiscoverTabFragment discoverTabFragment = DiscoverTabFragment.newInstance();
		DynamicPopularFragment f2 = DynamicPopularFragment.newInstance();
		InformationFragment f4 = InformationFragment.newInstance();
		// The variants are tested in order one, two, three, and the first match wins. The casts in
		// the tab handlers below rely on the default branch being the only one that builds
		// HomeTabFragment and MeTabFragment.
		if (AppInfoUtil.isOffbeatOne(this))
		{
			OffbeatOneHomeTabFragment homefragment = OffbeatOneHomeTabFragment.newInstance(5003, allMaxPage, allAnchorList);
			OffbeatOne2MeTabFragment meFragment = OffbeatOne2MeTabFragment.newInstance();
			fragments = new Fragment[] { f2, discoverTabFragment, homefragment, f4, meFragment };
			// Only home and me are added to main_content here. Me is hidden so that home shows
			// first, which matches currentTab 2 set in initPresenter.
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, homefragment).add(R.id.main_content, meFragment).hide(meFragment).show(homefragment).commit();
		} else if (AppInfoUtil.isOffbeatTwo(this))
		{
			OffbeatTwoHomeTabFragment homefragment = OffbeatTwoHomeTabFragment.newInstance(5003, allMaxPage, allAnchorList);
			OffbeatTwo2MeTabFragment meFragment = OffbeatTwo2MeTabFragment.newInstance();
			// 发现标签换成关注
			Fragment f22 = OffbeatTwoAttentionTabFragment.newInstance();
			// In variant two, slot 1 holds the attention fragment, so tab index 1 opens it instead
			// of discover.
			fragments = new Fragment[] { f2, f22, homefragment, f4, meFragment };
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, homefragment).add(R.id.main_content, meFragment).hide(meFragment).show(homefragment).commit();
		} else if (AppInfoUtil.isOffbeatThree(this))
		{
			OffbeatThreeHomeTabFragment homefragment = OffbeatThreeHomeTabFragment.newInstance(5003, allMaxPage, allAnchorList);
			OffbeatThree2MeTabFragment meFragment = OffbeatThree2MeTabFragment.newInstance();
			fragments = new Fragment[] { f2, discoverTabFragment, homefragment, f4, meFragment };
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, homefragment).add(R.id.main_content, meFragment).hide(meFragment).show(homefragment).commit();
		} else 
		{
			HomeTabFragment homefragment = HomeTabFragment.newInstance(allMaxPage, allAnchorList);
			MeTabFragment meFragment = MeTabFragment.newInstance();
			fragments = new Fragment[] { f2, discoverTabFragment, homefragment, f4, meFragment };
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, homefragment).add(R.id.main_content, meFragment).hide(meFragment).show(homefragment).commit();
		}
	}

	@Override
	public void initPresenter()
	{
		// Index 2 is the home slot in every fragment array, so the highlighted button matches the
		// fragment shown at startup.
		currentTab = 2;
		tabButtons[2].setSelected(true);
	}

	@Override
	public void onTabChanged()
	{
		try
		{
			// Index 4 holds a MeTabFragment only in the default build, so the cast is guarded by
			// the three variant checks. Any exception is logged and not rethrown.
			if (!AppInfoUtil.isOffbeatOne(this) && !AppInfoUtil.isOffbeatTwo(this) && !AppInfoUtil.isOffbeatThree(this) && selectedIndex == 4)
			{
				((MeTabFragment) fragments[selectedIndex]).onAnchorInfoChanged();
			}
		} catch (Exception e)
		{
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onTabSelected()
	{
		try
		{
			// This uses the same guard as onTabChanged, because index 2 is a HomeTabFragment only
			// in the default build.
			if (!AppInfoUtil.isOffbeatOne(this) && !AppInfoUtil.isOffbeatTwo(this) && !AppInfoUtil.isOffbeatThree(this) && selectedIndex == 2)
			{
				((HomeTabFragment) fragments[selectedIndex]).resetTab();
			}
		} catch (Exception e)
		{
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void reLogin()
	{
		try
		{
			// Leaving the me tab before login is redone sends the user to home (index 2), so the
			// me tab never stays open for a user who is logged out.
			if (selectedIndex == 4)
			{
				selectedIndex = 2;
				selectTab(selectedIndex);
			}
			// Variant builds open LoginActivity with request code 0. The default build lets
			// HomeTabFragment.reLogin handle the prompt.
			if (AppInfoUtil.isOffbeatOne(this) || AppInfoUtil.isOffbeatTwo(this) || AppInfoUtil.isOffbeatThree(this))
			{
				Intent startLoginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(startLoginIntent, 0);
			} else
			{
				((HomeTabFragment) fragments[2]).reLogin();
			}
		} catch (Exception e)
		{
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onLoginLost()
	{
		try
		{
			// This does the same tab fallback as reLogin but shows no login prompt.
			if (selectedIndex == 4)
			{
				selectedIndex = 2;
				selectTab(selectedIndex);
			}
		} catch (Exception e)
		{
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void refreshMsgState()
	{
		try
		{
			// The check reads currentTab, not selectedIndex, and runs only while the information
			// tab (index 3) is current. Slot 3 holds an InformationFragment in every build, so the
			// cast holds.
			if (!AppInfoUtil.isOffbeatOne(this) && !AppInfoUtil.isOffbeatThree(this) && currentTab == 3)
			{
				refreshMsgRedPoint();
				((InformationFragment) fragments[currentTab]).refreshMessages();
			}
		} catch (Exception e)
		{
			Logger.error(e.getMessage());
		}

	}

	/**
	 * 查询账号是否被封禁，被封禁时打开封禁页面
	 */
	public void checkForbidden()
	{
		// On a failed request, or when parsing gives null, the stored forbid flag keeps its old
		// value. Otherwise the flag is rewritten on every successful reply.
		ApiClient.getInstance(this).requestAppConfig(new ResponseCallback(){
			@Override
			public void onFailure()
			{
			}

			@Override
			public void onSuccess(Object... objs)
			{
				try
				{
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) objs[0]);
					if (result != null)
					{
						//被禁封
						if (result.status == 7001)
						{
							MemberPrefs.getInstance(MainActivity.this).setForbidState(true);
							Intent intent = new Intent(MainActivity.this, ForbidActivity.class);
							// The ban screen is started from a network callback, so it is launched
							// with NEW_TASK instead of relying on this activity's task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else
						{
							MemberPrefs.getInstance(MainActivity.this).setForbidState(false);
						}
					}
				} catch (Exception e)
				{
					Logger.error(e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The ban check runs only in builds where isCheckForbiddenApp returns true, and only after
		// the base class has been created.
		if (AppInfoUtil.isCheckForbiddenApp(this)) checkForbidden();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This uses the same exclusion of variants one and three as refreshMsgState, so the red
		// point is refreshed on every resume only in the default build and variant two.
		if (!AppInfoUtil.isOffbeatOne(this) && !AppInfoUtil.isOffbeatThree(this)) refreshMsgRedPoint();
	}

	public void onTabClicked(View view)
	{
		// If the view id matches no case, evt stays empty and selectedIndex keeps its previous
		// value, and the branch below still selects that tab.
		String evt = "";
		switch (view.getId())
		{
		case R.id.main_tab_dynamic:
			selectedIndex = 0;
			evt = "main_bottom_dynamic";
			break;
		case R.id.main_tab_discover:
			selectedIndex = 1;
			evt = "main_bottom_discover";
			break;
		case R.id.main_tab_home:
			selectedIndex = 2;
			evt = "main_bottom_live";
			break;
		case R.id.main_tab_msg:
			selectedIndex = 3;
			evt = "main_bottom_msg";
			break;
		case R.id.main_tab_me:
			// When the user is logged out, selectedIndex is left unchanged, and the check below
			// sends the click to reLogin instead.
			if (MemberPrefs.getInstance(this).getIfUserLogin())
			{//已登录
				selectedIndex = 4;
			}
			evt = "main_bottom_me";
			break;
		}
		// && binds tighter than ||. Any tab other than me always switches and logs its event. The
		// me tab switches only when both login flags are true; otherwise reLogin runs and no
		// event is sent.
		if (MemberPrefs.getInstance(this).getIfUserLogin() && MemberPrefs.getInstance(this).isLogin() || view.getId() != R.id.main_tab_me)
		{
			MobclickAgent.onEvent(this, evt);
			selectTab(selectedIndex);
		} else
		{
			reLogin();
		}
	}
}
