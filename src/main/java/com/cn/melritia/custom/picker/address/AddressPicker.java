/*
 * Builds a three-level province, city and district picker from a raw JSON resource whose keys are
 * provinces, each mapping city names to district arrays. The constructor loads the whole tree into
 * ordered maps once, and bindWheels must be called before any getter can return a name. A province
 * change rebuilds the city wheel and a city change rebuilds the district wheel, each reset to its
 * first item. The getters read each wheel's current item from the matching array.
 */
package com.cn.melritia.custom.picker.address;

import android.content.Context;

import com.cn.display.Logger;
import com.cn.nineshowslibrary.custom.wheel.OnWheelChangedListener;
import com.cn.nineshowslibrary.custom.wheel.WheelView;
import com.cn.nineshowslibrary.custom.wheel.adapters.ArrayWheelAdapter;
import com.ymts.wwzb.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省、市、区三级联动的地址选择器，数据来自res/raw/address_pca.json（省 -> 市 -> 区县列表）
 */
public class AddressPicker {

	private Context context;
	/** 省 -> 市 -> 区县 */
	private Map<String, Map<String, List<String>>> data = new LinkedHashMap<String, Map<String, List<String>>>();
	/**
	 * Each array mirrors what its wheel shows, and itemAt indexes it by the wheel's current item,
	 * so an array must be replaced together with its wheel's adapter.
	 */
	private String[] provinces = new String[0];
	private String[] cities = new String[0];
	private String[] districts = new String[0];

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;

	public AddressPicker(Context context) {
		this.context = context;
		loadData();
	}

	/** 读取省市区数据，保持文件中的顺序 */
	private void loadData() {
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(R.raw.address_pca);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole resource is read into memory and decoded as UTF-8 before parsing.
			JSONObject root = new JSONObject(out.toString("UTF-8"));
			Iterator<String> provinceKeys = root.keys();
			while (provinceKeys.hasNext()) {
				String province = provinceKeys.next();
				JSONObject cityObject = root.getJSONObject(province);
				Map<String, List<String>> cityMap = new LinkedHashMap<String, List<String>>();
				Iterator<String> cityKeys = cityObject.keys();
				while (cityKeys.hasNext()) {
					String city = cityKeys.next();
					JSONArray array = cityObject.getJSONArray(city);
					List<String> districtList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						districtList.add(array.getString(i));
					}
					cityMap.put(city, districtList);
				}
				data.put(province, cityMap);
			}
		} catch (Exception e) {
			// On a read or parse failure the error is logged and the provinces parsed before it
			// remain; if none were parsed, all wheels stay empty.
			Logger.error(e.getMessage());
		} finally {
			if (is != null) {
				try {
					// A failure to close the stream is ignored.
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// Placed after the finally block so provinces matches data even after a failure.
		provinces = data.keySet().toArray(new String[data.size()]);
	}

	/**
	 * 绑定三个滚轮，选省后刷新市，选市后刷新区县
	 */
	public void bindWheels(WheelView province, WheelView city, WheelView district) {
		this.provinceWheel = province;
		this.cityWheel = city;
		this.districtWheel = district;

		// Only the province adapter is set here; updateCities fills the city and district wheels
		// from the province wheel's current item.
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
		provinceWheel.setVisibleItems(5);
		cityWheel.setVisibleItems(5);
		districtWheel.setVisibleItems(5);
		// Must run after all three fields are assigned, because updateCities and updateDistricts
		// use cityWheel and districtWheel.
		updateCities();

		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDistricts();
			}
		});
	}

	private void updateCities() {
		// A province not in data, such as "" from an empty wheel, gives a null map and an empty
		// city list.
		Map<String, List<String>> cityMap = data.get(getProvince());
		cities = cityMap == null ? new String[0] : cityMap.keySet().toArray(new String[cityMap.size()]);
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		// Resets to the first city so getCity reads a valid index of the new array before
		// updateDistricts looks up its districts.
		cityWheel.setCurrentItem(0);
		updateDistricts();
	}

	private void updateDistricts() {
		Map<String, List<String>> cityMap = data.get(getProvince());
		// Both lookups use the names shown on the wheels, so an empty province or city name yields
		// an empty district wheel.
		List<String> list = cityMap == null ? null : cityMap.get(getCity());
		districts = list == null ? new String[0] : list.toArray(new String[list.size()]);
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, districts));
		districtWheel.setCurrentItem(0);
	}

	private static String itemAt(String[] items, WheelView wheel) {
		if (wheel == null) {
			return "";
		}
		int index = wheel.getCurrentItem();
		// An index outside the array gives "" instead of throwing; for example, index 3 on a
		// two-item array.
		return index >= 0 && index < items.length ? items[index] : "";
	}

	public String getProvince() {
		return itemAt(provinces, provinceWheel);
	}

	public String getCity() {
		return itemAt(cities, cityWheel);
	}

	public String getDistrict() {
		return itemAt(districts, districtWheel);
	}
}
