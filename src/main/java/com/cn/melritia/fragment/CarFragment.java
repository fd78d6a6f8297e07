/*
 * Dialog that lists stored cars and the users a car can be given to, and opens a CarBuyDialog for
 * the chosen pair. onResume asks the host for users, loads the sorted cars from CarStore and shows
 * the gold kept in UserInfoPrefs under "newGold". The host answers through setUserList and
 * setCars. After a successful gift the same preference is reduced by the car price. The
 * package-private hooks are empty here and do nothing unless a subclass overrides them.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.account.CarStore;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.dialog.CarBuyDialog;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.entity.Give2UserInfo;
import com.cn.melritia.listener.DialogActionListener;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.util.ToastUtil;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的座驾面板：选一辆座驾和赠送对象，买下送给对方
 */
public class CarFragment extends DialogFragment {

	private List<CarVo> cars = new ArrayList<CarVo>();
	private List<Give2UserInfo> users = new ArrayList<Give2UserInfo>();
	/**
	 * Index into cars, -1 when nothing is chosen. Every setCars resets it, so an old index never
	 * points into a new list.
	 */
	private int selectedCar = -1;
	/**
	 * Index into users. It wraps round on each tap and drops back to 0 when a shorter list
	 * arrives.
	 */
	private int selectedUser = 0;
	private ListView carListView;
	private TextView receiverText;
	private TextView goldText;
	private ArrayAdapter<String> carAdapter;

	/**
	 * 座驾送出成功
	 */
	void onCarGiven(String userId, String nickname, int carId) {
	}

	/**
	 * 需要赠送对象列表，宿主调用setUserList
	 */
	void onUserListRequested() {
	}

	/**
	 * 未登录时赠送
	 */
	void onLoginRequired() {
	}

	/**
	 * 本地没有座驾信息，需要从服务器更新
	 */
	void onCarInfoRequested() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_car_fragment, container, false);
		carListView = (ListView) view.findViewById(R.id.car_listView);
		receiverText = (TextView) view.findViewById(R.id.car_receiver);
		goldText = (TextView) view.findViewById(R.id.car_gold);
		carAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
		carListView.setAdapter(carAdapter);
		carListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				selectedCar = position;
			}
		});
		receiverText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 依次切换赠送对象
				if (users.size() > 0) {
					// Cycles through the list: with 3 users the index goes 0, 1, 2, 0.
					selectedUser = (selectedUser + 1) % users.size();
					showReceiver();
				}
			}
		});
		view.findViewById(R.id.car_recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRecharge(false);
			}
		});
		view.findViewById(R.id.car_give).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveCar();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user list is requested first so the receiver can appear, then stored cars are
		// loaded. An empty store also asks the host to fetch cars, but the empty list stays on
		// screen until setCars is called again.
		onUserListRequested();
		List<CarVo> stored = new CarStore(getActivity()).loadSortedCars();
		if (stored == null || stored.size() == 0) {
			onCarInfoRequested();
		}
		setCars(stored);
		refreshData();
	}

	public void setUserList(List<Give2UserInfo> userList) {
		users = userList == null ? new ArrayList<Give2UserInfo>() : userList;
		// Keeps the chosen index valid: if index 4 was chosen and only 2 users arrive, it falls
		// back to the first user.
		if (selectedUser >= users.size()) {
			selectedUser = 0;
		}
		showReceiver();
	}

	public void setCars(List<CarVo> carList) {
		cars = carList == null ? new ArrayList<CarVo>() : carList;
		selectedCar = -1;
		if (carAdapter != null) {
			carAdapter.clear();
			for (CarVo car : cars) {
				// Each row reads the name, two spaces, then the price with any fraction cut off by
				// the long cast, so 1200.0 shows as 1200.
				carAdapter.add(car.getCarName() + "  " + (long) car.getCarSpendGolds());
			}
			carListView.clearChoices();
			carAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 充值到账后增加显示的金币
	 */
	public void addGold(long gold) {
		long current = UserInfoPrefs.getInstance(getActivity()).getLong("newGold");
		// Only the cached balance in UserInfoPrefs changes here.
		UserInfoPrefs.getInstance(getActivity()).putLong("newGold", current + gold);
		refreshData();
	}

	/**
	 * 刷新显示的金币
	 */
	public void refreshData() {
		if (goldText != null && getActivity() != null) {
			goldText.setText(String.valueOf(UserInfoPrefs.getInstance(getActivity()).getLong("newGold")));
		}
	}

	private void showReceiver() {
		if (receiverText != null && users.size() > selectedUser) {
			receiverText.setText(users.get(selectedUser).userName);
		}
	}

	private void giveCar() {
		// Checks run in order: login, then car, then receiver. Without a login the dialog closes
		// before the host hook runs.
		if (!MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
			dismiss();
			onLoginRequired();
			return;
		}
		if (selectedCar < 0 || selectedCar >= cars.size()) {
			ToastUtil.show(getActivity(), getString(R.string.car_select_hint));
			return;
		}
		if (users.size() <= selectedUser) {
			// With no receiver yet, it asks the host for users again instead of showing a message.
			onUserListRequested();
			return;
		}
		final CarVo car = cars.get(selectedCar);
		final Give2UserInfo user = users.get(selectedUser);
		new CarBuyDialog(getActivity(), R.style.Theme_dialog, car.getCarId(), car.getCarSpendGolds(), car.getCarName(),
				car.getCarEffectiveDays(), car.getStatus(), user.userID, user.userName, new DialogActionListener() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onGiveSuccess() {
						// Deducts the price from the cached gold and clamps at 0; for example, 500
						// gold minus a 1200 price stores 0, not -700.
						long gold = UserInfoPrefs.getInstance(getActivity()).getLong("newGold") - (long) car.getCarSpendGolds();
						UserInfoPrefs.getInstance(getActivity()).putLong("newGold", gold < 0 ? 0 : gold);
						refreshData();
						onCarGiven(user.userID, user.userName, car.getCarId());
					}

					@Override
					public void onBuyRefused() {
						// A refusal opens recharge with showToast true, while the recharge button
						// passes false.
						openRecharge(true);
					}
				}).show();
	}

	private void openRecharge(boolean showToast) {
		Intent intent = new Intent(getActivity(), RechargeActivity.class);
		intent.putExtra("gold", UserInfoPrefs.getInstance(getActivity()).getLong("newGold"));
		intent.putExtra("showToast", showToast);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}
}
