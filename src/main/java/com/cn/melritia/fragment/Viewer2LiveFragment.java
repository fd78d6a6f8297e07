/*
 * Lists a room's online viewers and hands a tapped viewer to the hosting activity through
 * addGiveUser. The arguments carry the anchor id and the room id, and onAttach keeps the activity
 * if it implements LiveMessageCallback. The public loadViewers fetches the first page of up to 50
 * viewers, replaces the list and reports the total count to the same callback.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.listener.LiveMessageCallback;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间观众列表：按房间请求在线观众，点一位观众和他私聊
 */
public class Viewer2LiveFragment extends YFragmentV4 {

	/**
	 * 每次请求的观众数
	 */
	private static final int PAGE_LIMIT = 50;

	private String targetUserId;
	private String roomId;
	private List<Anchorinfo> viewers = new ArrayList<Anchorinfo>();
	private ViewerAdapter adapter;
	private TextView emptyText;
	private LiveMessageCallback messageCallback;
	/**
	 * Stops requests from overlapping; it is cleared in both the success and the failure
	 * callbacks.
	 */
	private boolean loading = false;

	public static Viewer2LiveFragment newInstance(String targetUserId, String roomId) {
		Viewer2LiveFragment fragment = new Viewer2LiveFragment();
		Bundle bundle = new Bundle();
		bundle.putString("targetId", targetUserId);
		bundle.putString("roomId", roomId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof LiveMessageCallback) {
			messageCallback = (LiveMessageCallback) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the two keys that newInstance writes; a fragment created without those arguments
		// would get null from getArguments here.
		targetUserId = getArguments().getString("targetId");
		roomId = getArguments().getString("roomId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_viewer_2_live, container, false);
		initProgressBar(view);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		emptyText = (TextView) view.findViewById(R.id.viewer_empty);
		adapter = new ViewerAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Anchorinfo viewer = viewers.get(position);
				// 点主播本人不处理
				if (messageCallback != null && !StringUtils.isEmpty(viewer.getUserId()) && !viewer.getUserId().equals(targetUserId)) {
					messageCallback.addGiveUser(viewer.getUserId(), viewer.getNickName());
				}
			}
		});
		// Shows the empty text at once if no viewers have been loaded yet, since the list starts
		// empty.
		showViewers();
		return view;
	}

	/**
	 * 请求在线观众
	 *
	 * @param showLoading 是否显示加载框
	 */
	public void loadViewers(boolean showLoading) {
		// Returns without a request when detached, when a request is already running or when the
		// room id is empty.
		if (getActivity() == null || loading || StringUtils.isEmpty(roomId)) {
			return;
		}
		loading = true;
		// Always page 1, so repeated calls refresh the same first 50 viewers instead of paging on.
		Page page = ApiClient.getInstance(getActivity()).buildPage(1, PAGE_LIMIT);
		ApiClient.getInstance(getActivity()).requestRoomOnlineInfo(roomId, page, showLoading, new ResponseCallback() {
			@Override
			public void onSuccess(Object... args) {
				loading = false;
				try {
					String response = (String) args[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
					// Status 0 counts as success here; any other status only logs decr and keeps
					// the old list.
					if (result != null && result.status == 0) {
						List<Anchorinfo> list = JsonUtil.parseJSonList(Anchorinfo.class, response, "list");
						viewers = list == null ? new ArrayList<Anchorinfo>() : list;
						int count = viewers.size();
						Page dataPage = (Page) JsonUtil.parseJSonObject(Page.class, response);
						// The server's count, when present, overrides the list size; for example,
						// 50 rows with count "128" reports 128. A count that is not a number
						// throws and is caught below, after the list was replaced but before it is
						// shown.
						if (dataPage != null && !StringUtils.isEmpty(dataPage.getCount())) {
							count = Integer.parseInt(dataPage.getCount());
						}
						showViewers();
						if (messageCallback != null) {
							messageCallback.setViewerCount(count);
						}
					} else if (result != null) {
						Logger.debug("获取观众列表失败", result.decr);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onFailure() {
				loading = false;
			}
		});
	}

	private void showViewers() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// emptyText is set in onCreateView together with adapter, so a non-null adapter means
			// the text view exists.
			emptyText.setVisibility(viewers.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class ViewerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return viewers.size();
		}

		@Override
		public Object getItem(int position) {
			return viewers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled: a given convertView is refilled instead of inflated again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_item_viewer, parent, false);
			}
			Anchorinfo viewer = viewers.get(position);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.viewer_avatar);
			TextView nickname = (TextView) convertView.findViewById(R.id.viewer_nickname);
			TextView level = (TextView) convertView.findViewById(R.id.viewer_level);
			ImageLoader.getInstance().displayImage(viewer.getIcon(), avatar, defaultOptions);
			nickname.setText(viewer.getNickName());
			// An empty level clears the text, so a recycled row does not keep an earlier viewer's
			// level.
			level.setText(StringUtils.isEmpty(viewer.getUserLevel()) ? "" : Reflect2LevelUserUtils.getSmiledText(getActivity(), viewer.getUserLevel()));
			return convertView;
		}
	}
}
