/*
 * Builds a paged grid of expression names for a host activity and reports each tapped entry
 * through OnFaceClickListener. onAttach takes the activity as the listener, onCreate reads the
 * type argument, and onCreateView fills the ViewPager only when the type is neither 1 nor 2.
 * generateNames makes "ee_gif_1" to "ee_gif_75", and createGridPage splits them into four pages of
 * 20, 20, 20 and 15 names, each ending with a "delete_expression" entry.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cn.melritia.adapter.ExpressionAdapter;
import com.cn.melritia.adapter.ViewListPagerAdapter;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.widget.ExpandGridView;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class FaceFragment extends YFragmentV4
{
	public interface OnFaceClickListener
	{
		public void onFaceClick(final String value);
	}

	private ViewPager viewPager;
	private OnFaceClickListener listener;
	private int type=0;
	private List<String> expressionNames;

	private void setupPages() {
		// For types 1 and 2 no adapter is set, so the pager stays empty.
		if(type!=1&&type!=2) {
			expressionNames = generateNames(75);
			List<View> pages = new ArrayList<View>();
			View page1 = createGridPage(1);
			View page2 = createGridPage(2);
			View page3 = createGridPage(3);
			View page4 = createGridPage(4);
			pages.add(page1);
			pages.add(page2);
			pages.add(page3);
			pages.add(page4);
			viewPager.setAdapter(new ViewListPagerAdapter(pages));
		}
	}

	public static FaceFragment newInstance(int type)
	{
		FaceFragment fragment = new FaceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * url is a page number from 1 to 4; any value other than 1, 2 or 3 takes the names from index
	 * 60 to the end.
	 */
	private View createGridPage(int url) {
		View page = View.inflate(getActivity(), R.layout.expression_gridview, null);
		final ExpandGridView gridView = (ExpandGridView) page.findViewById(R.id.gridview);
		List<String> subset = new ArrayList<String>();
		if(url==1)
		subset.addAll(expressionNames.subList(0, 20));
		else if(url==2)
		subset.addAll(expressionNames.subList(20, 40));
		else if(url==3)
		subset.addAll(expressionNames.subList(40, 60));
		else
		subset.addAll(expressionNames.subList(60, expressionNames.size()));
		// Every page ends with this entry, so tapping it sends "delete_expression" to the listener
		// like any other name.
		subset.add("delete_expression");
		final ExpressionAdapter gridAdapter = new ExpressionAdapter(getActivity(), 1, subset);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String filename = (String) gridAdapter.getItem(i);
                    listener.onFaceClick(filename);
                }
            });
		return page;
	}

	public List<String> generateNames(int url) {
		List<String> names = new ArrayList<String>();
		for(int i=1;i<=url;i++){
			names.add("ee_gif_" + i);
		}
		return names;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			// The host activity must implement OnFaceClickListener; otherwise attaching fails with
			// a ClassCastException naming the activity.
			listener =(OnFaceClickListener) activity;
		}catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + "未实现OnFaceClickListener接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when the fragment was made through newInstance, which
		// stores the type.
		type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
	    View layout = inflater.inflate(R.layout.layout_face, paramViewGroup, false);
		viewPager = (ViewPager) layout.findViewById(R.id.pager);
		setupPages();
	    return layout;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
