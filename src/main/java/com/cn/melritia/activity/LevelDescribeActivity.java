/*
 * Shows a reference table for one of two level ladders, chosen by the "levelType" intent extra: 0
 * gives the user ladder with "V" codes, and any other value gives the popularity ladder with "R"
 * codes. onCreate reads the extra and fills levels with the matching hard-coded list, then
 * bindBackButton fills the header with the logged-in user's own level from UserInfoPrefs and binds
 * the list through a BaseListAdapter. The order matters because the adapter is handed whatever
 * levels holds at that moment, so the list must be built first. levelType is read both by the
 * header and by every row's convert callback.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.custom.YActivity;
import com.cn.melritia.util.Reflect2LevelPopularityUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class LevelDescribeActivity extends YActivity {

	/**
	 * Replaced, not appended to, by whichever load method runs, so each call leaves exactly one
	 * ladder in the list.
	 */
	private List<LevelInfo> levels;
	/**
	 * Set once in onCreate from the intent extra, defaulting to 0 when the extra is absent; 0
	 * selects the user ladder and every other value selects the popularity ladder.
	 */
	private int levelType;

	/**
	 * Row holder for one ladder step; requiredAmount is kept as preformatted text with thousands
	 * separators, so it is shown verbatim and never parsed or compared as a number.
	 */
	public static class LevelInfo {
		public String levelCode;
		public String levelTitle;
		public String requiredAmount;

		public LevelInfo(String levelCode, String levelTitle,
				String requiredAmount) {
			super();
			this.levelCode = levelCode;
			this.levelTitle = levelTitle;
			this.requiredAmount = requiredAmount;
		}
	}

	/**
	 * Builds 31 entries, V0 to V30, in ascending order of amount; each code goes to
	 * Reflect2LevelUserUtils.getSmiledText in the same "V" + number form the header builds from
	 * the stored level, so a row and the header badge for the same level get the same argument.
	 */
	private void loadUserLevels() {
		levels = new ArrayList<LevelDescribeActivity.LevelInfo>();

		levels.add(new LevelInfo("V0", "草民", "0"));
		levels.add(new LevelInfo("V1", "1富", "10,000"));
		levels.add(new LevelInfo("V2", "2富", "30,000"));
		levels.add(new LevelInfo("V3", "3富", "50,000"));
		levels.add(new LevelInfo("V4", "4富", "100,000"));
		levels.add(new LevelInfo("V5", "5富", "200,000"));
		levels.add(new LevelInfo("V6", "6富", "400,000"));
		levels.add(new LevelInfo("V7", "7富", "700,000"));
		levels.add(new LevelInfo("V8", "8富", "1,200,000"));
		levels.add(new LevelInfo("V9", "9富", "1,800,000"));
		levels.add(new LevelInfo("V10", "10富", "2,600,000"));
		levels.add(new LevelInfo("V11", "勋爵", "3,500,000"));
		levels.add(new LevelInfo("V12", "男爵", "4,500,000"));
		levels.add(new LevelInfo("V13", "子爵", "7,000,000"));
		levels.add(new LevelInfo("V14", "伯爵", "10,000,000"));
		levels.add(new LevelInfo("V15", "候爵", "15,000,000"));
		levels.add(new LevelInfo("V16", "公爵", "20,000,000"));
		levels.add(new LevelInfo("V17", "郡公", "25,000,000"));
		levels.add(new LevelInfo("V18", "国公", "35,000,000"));
		levels.add(new LevelInfo("V19", "王爵", "50,000,000"));
		levels.add(new LevelInfo("V20", "藩王", "80,000,000"));
		levels.add(new LevelInfo("V21", "郡王", "120,000,000"));
		levels.add(new LevelInfo("V22", "亲王", "170,000,000"));
		levels.add(new LevelInfo("V23", "王储", "230,000,000"));
		levels.add(new LevelInfo("V24", "国王", "300,000,000"));
		levels.add(new LevelInfo("V25", "皇帝", "380,000,000"));
		levels.add(new LevelInfo("V26", "大帝", "470,000,000"));
		levels.add(new LevelInfo("V27", "圣皇", "570,000,000"));
		levels.add(new LevelInfo("V28", "天君", "680,000,000"));
		levels.add(new LevelInfo("V29", "天尊", "900,000,000"));
		levels.add(new LevelInfo("V30", "神", "1,280,000,000"));
	}

	/**
	 * Builds 47 entries, R0 to R46, in ascending order; the codes follow the "R" + number form the
	 * header builds from "renqLevel".
	 */
	private void loadPopularityLevels() {
		levels = new ArrayList<LevelDescribeActivity.LevelInfo>();

		levels.add(new LevelInfo("R0", "初0", "0"));
		levels.add(new LevelInfo("R1", "初1", "5,000"));
		levels.add(new LevelInfo("R2", "初2", "10,000"));
		levels.add(new LevelInfo("R3", "初3", "20,000"));
		levels.add(new LevelInfo("R4", "初4", "50,000"));
		levels.add(new LevelInfo("R5", "初5", "70,000"));
		levels.add(new LevelInfo("R6", "青1", "100,000"));
		levels.add(new LevelInfo("R7", "青2", "150,000"));
		levels.add(new LevelInfo("R8", "青3", "200,000"));
		levels.add(new LevelInfo("R9", "青4", "300,000"));
		levels.add(new LevelInfo("R10", "青5", "500,000"));
		levels.add(new LevelInfo("R11", "冠1", "800,000"));
		levels.add(new LevelInfo("R12", "冠2", "1,000,000"));
		levels.add(new LevelInfo("R13", "冠3", "1,200,000"));
		levels.add(new LevelInfo("R14", "冠4", "1,500,000"));
		levels.add(new LevelInfo("R15", "冠5", "1,800,000"));
		levels.add(new LevelInfo("R16", "冠6", "2,100,000"));
		levels.add(new LevelInfo("R17", "冠7", "2,500,000"));
		levels.add(new LevelInfo("R18", "冠8", "3,000,000"));
		levels.add(new LevelInfo("R19", "冠9", "3,500,000"));
		levels.add(new LevelInfo("R20", "冠10", "4,000,000"));
		levels.add(new LevelInfo("R21", "偶1", "4,500,000"));
		levels.add(new LevelInfo("R22", "偶2", "5,000,000"));
		levels.add(new LevelInfo("R23", "偶3", "5,600,000"));
		levels.add(new LevelInfo("R24", "偶4", "6,200,000"));
		levels.add(new LevelInfo("R25", "偶5", "6,800,000"));
		levels.add(new LevelInfo("R26", "偶6", "7,500,000"));
		levels.add(new LevelInfo("R27", "偶7", "8,200,000"));
		levels.add(new LevelInfo("R28", "偶8", "8,900,000"));
		levels.add(new LevelInfo("R29", "偶9", "10,000,000"));
		levels.add(new LevelInfo("R30", "偶10", "12,000,000"));
		levels.add(new LevelInfo("R31", "万1", "14,000,000"));
		levels.add(new LevelInfo("R32", "万2", "16,000,000"));
		levels.add(new LevelInfo("R33", "万3", "19,000,000"));
		levels.add(new LevelInfo("R34", "万4", "22,000,000"));
		levels.add(new LevelInfo("R35", "万5", "25,000,000"));
		levels.add(new LevelInfo("R36", "万6", "30,000,000"));
		levels.add(new LevelInfo("R37", "万7", "35,000,000"));
		levels.add(new LevelInfo("R38", "万8", "40,000,000"));
		levels.add(new LevelInfo("R39", "万9", "48,000,000"));
		levels.add(new LevelInfo("R40", "万10", "56,000,000"));
		levels.add(new LevelInfo("R41", "星1", "65,000,000"));
		levels.add(new LevelInfo("R42", "星2", "75,000,000"));
		levels.add(new LevelInfo("R43", "星3", "90,000,000"));
		levels.add(new LevelInfo("R44", "星4", "105,000,000"));
		levels.add(new LevelInfo("R45", "星5", "125,000,000"));
		levels.add(new LevelInfo("R46", "星6", "150,000,000"));

	}

	@Override
	protected void bindBackButton() {
		// Besides the back button set up by the superclass, this override fills the header and
		// binds the list, so levels and levelType must already be set when it runs.
		super.bindBackButton();

		TextView levelImageView = (TextView) findViewById(R.id.level_describe_my_levelImage);
		TextView levelNameView = (TextView) findViewById(R.id.level_describe_my_levelName);
		TextView hint2View = (TextView) findViewById(R.id.level_describe_hint2);
		TextView hint3View = (TextView) findViewById(R.id.level_describe_hint3);
		TextView hint5View = (TextView) findViewById(R.id.level_describe_hint5);

		// When nobody is logged in, only the name view gets the not-logged-in text; the badge and
		// hint views keep their layout defaults, and the list below is still bound.
		if (MemberPrefs.getInstance(this).getIfUserLogin()) {
			if (levelType == 0) {
				// Example: a stored "level" of 5 gives the badge argument "V5" and the name text
				// of the nickname, a tab, and "LV5".
				int level = UserInfoPrefs.getInstance(this).getInt("level");
				levelImageView.setText(Reflect2LevelUserUtils.getSmiledText(
						this, "V" + level));
				levelNameView.setText(UserInfoPrefs.getInstance(this)
						.getString("nickname")
						+ "\t" + "LV" + level);
				hint2View.setText(getString(R.string.level_describe_hint2));
				hint3View.setText(getString(R.string.level_describe_hint3));
				hint5View.setText(getString(R.string.level_describe_hint5));
			} else {
				// The popularity ladder reads "renqLevel" and badges with "R", but the name text
				// still uses the "LV" prefix, e.g. renqLevel 12 gives "R12" and the nickname, a
				// tab, and "LV12".
				int level = UserInfoPrefs.getInstance(this).getInt("renqLevel");
				levelImageView.setText(Reflect2LevelPopularityUtils
						.getSmiledText(this, "R" + level));
				levelNameView.setText(UserInfoPrefs.getInstance(this)
						.getString("nickname")
						+ "\t" + "LV" + level);
				hint2View.setText(getString(R.string.level_describe_renq_hint2));
				hint3View.setText(getString(R.string.level_describe_renq_hint3));
				hint5View.setText(getString(R.string.level_describe_renq_hint5));
			}
		} else {
			levelNameView.setText(getString(R.string.main_home_unLogin));
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter calls convert once per visible row, with the LevelInfo at that position.
		listView.setAdapter(new BaseListAdapter<LevelInfo>(this, levels,
				R.layout.lv_item_level_describe) {
			@Override
			public void convert(ViewHolder viewholder, LevelInfo bean) {
				// The ladder is chosen per row from levelType; because levelType does not change
				// after onCreate, every row uses the same badge helper as the header.
				if (levelType == 0) {
					viewholder
							.setText(R.id.level_describe_lv_item_levelImage,
									Reflect2LevelUserUtils.getSmiledText(
											LevelDescribeActivity.this,
											bean.levelCode));
				} else {
					viewholder.setText(
							R.id.level_describe_lv_item_levelImage,
							Reflect2LevelPopularityUtils.getSmiledText(
									LevelDescribeActivity.this, bean.levelCode));
				}
				viewholder.setText(R.id.level_describe_lv_item_levelName,
						bean.levelTitle);
				viewholder.setText(R.id.level_describe_lv_item_empirical,
						bean.requiredAmount);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_describe);
		// A missing extra yields 0, so the user ladder is the default.
		levelType = getIntent().getIntExtra("levelType", 0);
		registerActivity();
		// This must come before bindBackButton, which hands levels to the adapter.
		if (levelType == 0) {
			loadUserLevels();
		} else {
			loadPopularityLevels();
		}
		bindBackButton();
		setTitleText(levelType == 0 ? getString(R.string.me_rich_lv2)
				: getString(R.string.me_renq_lv2));
	}
}
