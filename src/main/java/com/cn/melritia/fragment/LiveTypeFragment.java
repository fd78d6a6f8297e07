/*
 * Extends the channel grid with an auto-scrolling banner pager above it, whose items are loaded
 * from the banner API. The banner list always holds at least one media type 0 placeholder, both at
 * creation and after an empty response. onRefreshData reloads banners only while that placeholder
 * is still shown. A banner tap opens a web view for media type 0 and an explanation screen for
 * other types. Auto-scroll stops on pause and resumes on resume.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melritia.activity.PExplainActivity;
import com.cn.melritia.adapter.BannerAdapter;
import com.cn.melritia.custom.AutoScrollViewPager;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.GwFilesVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个频道
 *
 */
public class LiveTypeFragment extends LiveTypeBaseFragment {

	private List<GwFilesVo> gwFiles;
	private BannerAdapter bannerAdapter;
	private AutoScrollViewPager bannerPager;

	/**
	 * The anchor class loader is set on the bundle so the preloaded parcelable list can be read
	 * back in onActivityCreated.
	 */
	public static LiveTypeFragment newInstance(int kindId,int preMaxPage,ArrayList<Parcelable> preAnchorList){
		LiveTypeFragment view = new LiveTypeFragment();
		Bundle bundle = new Bundle();
		bundle.setClassLoader(Anchorinfo.class.getClassLoader());
		bundle.putInt("kindId", kindId);
		bundle.putInt("preMaxPage",preMaxPage);
		bundle.putParcelableArrayList("preAnchorList",preAnchorList);
		view.setArguments(bundle);
		return view;}
	
	
	private void loadBanner(){
		ApiClient.getInstance(getActivity()).requestBannerPage(0, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... args) {
				Result res = (Result) JsonUtil.parseJSonObject(Result.class, (String)args[0]);
				if(res!=null&&res.status==0){
					//解析轮播数据，列表为空时保留一个默认项
					List<JsonParseInterface> taskList = JsonUtil.parseJSonList(GwFilesVo.class, (String)args[0], "list");
					 // A response is applied only after initGridView has created the adapter;
					 // otherwise it is discarded.
					 if(taskList!=null){				
						 try {
							 if(bannerAdapter!=null){
								 gwFiles = (List<GwFilesVo>) (List) taskList;
								 // An empty banner list gets one media type 0 placeholder, so the
								 // pager and the modulo start position never see zero items.
								 if(gwFiles.size()<1){
									 GwFilesVo item = new GwFilesVo();
									 item.setMediaType(0);
									 gwFiles.add(item);
								 }
								 bannerAdapter.setItems(gwFiles);
							 }								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	@Override
	public void onRefreshData() {
		// A first item with an empty begin time is treated as the placeholder, which triggers
		// another banner request.
		if(gwFiles.size()<1||StringUtils.isEmpty(gwFiles.get(0).getBeginTime())){
			loadBanner();
		}
	}
	
	/**
	 * 初始化GridView
	 * @param view
	 */
	@Override
	public void initGridView(View view){
		super.initGridView(view);
		bannerPager = (AutoScrollViewPager) view.findViewById(R.id.verticalPager);
		bannerPager.setCycle(true);
		bannerPager.setInterval(2000);
		bannerPager.setAutoScrollDurationFactor(8);
		bannerPager.setAdapter(bannerAdapter = new BannerAdapter(getActivity(),gwFiles,true,1));
		// The start position is the largest multiple of the item count not above 1073741823; for
		// example, 4 items give 1073741823 - 3 = 1073741820. The list is non-empty here because
		// onCreate adds a placeholder, so the modulo never divides by zero.
		bannerPager.setCurrentItem(1073741823 - ( 1073741823 % (+ gwFiles.size())));
		bannerAdapter.setItemClickListener(new BannerAdapter.BannerItemClickListener() {
			@Override
			public void onItemClick(View v, int index) {
				// The gwFiles field is read at click time, so taps use the list most recently
				// loaded by loadBanner.
				GwFilesVo gwFilesVo = gwFiles.get(index);
				if(gwFilesVo.getMediaType() == 0){
					openWebview(gwFilesVo.getUrl(),gwFilesVo.getTitle());
				}else{
					Intent intent = new Intent(getActivity(), PExplainActivity.class);
					intent.putExtra("title", gwFilesVo.getTitle());
					intent.putExtra("content", gwFilesVo.getContent());
					intent.putExtra("contentColor", gwFilesVo.getContentColor());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Banners are requested once the activity exists, whether or not the fragment is visible.
		loadBanner();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The placeholder makes the list non-empty before initGridView computes the pager's start
		// position.
		gwFiles = new ArrayList<>();
		GwFilesVo gwFilesVo = new GwFilesVo();
		gwFilesVo.setMediaType(0);
		gwFiles.add(gwFilesVo);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_live_type, container,false);
		initGridView(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerPager != null) {
			bannerPager.startAutoScroll();
		}
	}
}
