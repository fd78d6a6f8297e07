/*
 * Abstract bottom-anchored input dialog with an emoticon panel: text goes into an EditText and
 * emoticons are picked from a four-page ViewPager of grids. The constructor runs initView, which
 * sets the layout and window, binds views, builds the names and pages, and resets the icons, in
 * that order. A grid tap calls insertExpression, which appends an emoticon or, for the trailing
 * delete cell, removes the emoticon or character before the cursor. The two emoticon icons open
 * and close the panel through onClick.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.melritia.adapter.ExpressionAdapter;
import com.cn.melritia.adapter.ViewListPagerAdapter;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.widget.ExpandGridView;
import com.ymts.wwzb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情输入框
 *
 */
public abstract class ExpressionDialog extends Dialog implements View.OnClickListener {

	/**
	 * Length cap used by insertExpression: an emoticon is added only while the text has at most 40
	 * - 6 = 34 characters.
	 */
	public int maxInputLength = 40;
	public EditText inputEditText;// 输入框
	public ViewPager viewPager;

	public View moreContainer;
	public LinearLayout faceContainer;
	public ImageView emoticonsNormal;
	public ImageView emoticonsChecked;
	/**
	 * Names "ee_gif_1" to "ee_gif_75", filled by initPager before any page is built.
	 */
	public List<String> expressions;
	public InputMethodManager inputMethodManager;
	
	public ExpressionDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	/**
	 * Page 1 takes names 0 to 19, page 2 takes 20 to 39, page 3 takes 40 to 59, and any other
	 * index takes 60 to the end, which is 15 names for the 75 built in initPager.
	 */
	private View createExpressionPage(int index) {
		View view = View.inflate(getContext(), R.layout.expression_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> groups = new ArrayList<String>();
		if (index==1) {
			groups.addAll(expressions.subList(0, 20));
		}else if (index==2) {
			groups.addAll(expressions.subList(20, 40));
		} else if (index==3) {
			groups.addAll(expressions.subList(40, 60));
		}else{
			groups.addAll(expressions.subList(60, expressions.size()));
		}
		// Each page ends with this delete cell, which insertExpression treats as a backspace
		// instead of an emoticon.
		groups.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				getContext(), 1, groups);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				insertExpression(filename);
			}
		});
		return view;
	}

	// 初始化表情按钮
	public void updateEmoticonIcons() {
		emoticonsNormal.setVisibility(View.VISIBLE);
		emoticonsChecked.setVisibility(View.INVISIBLE);
	}

	// 初始化view
	public void initView(Context content) {
		setContentView(R.layout.layout_horn_act2);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplaySize.getScreenSize(content).first;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// 初始化各个控件
		bindViews();
		initPager();
		updateEmoticonIcons();
	}

	// 添加或删除表情
	public void insertExpression(String filename) {
		try {
			if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
				// The emoticon name is read as a public static field of Reflect2SmileUtils; a name
				// with no such field throws, the catch below ignores it, and the text stays as it
				// was.
				Class<?> getFile = Class
						.forName("com.cn.melritia.util.Reflect2SmileUtils");
				Field field = getFile.getField(filename);
				// With maxInputLength 40, text of 34 characters still gets an emoticon appended
				// and text of 35 does not.
				if (inputEditText.getText().length() <= (maxInputLength - 6)) {
					inputEditText.append(Reflect2SmileUtils.getSmiledText(
							getContext(), (String) field.get(null)));
				}
			} else { // 删除文字或者表情
				if (!TextUtils.isEmpty(inputEditText.getText())) {
					int selectionStart = inputEditText.getSelectionStart();// 获取光标的位置
					if (selectionStart > 0) {
						String body = inputEditText.getText().toString()
								.substring(0, selectionStart);
						// Finds the start of a bracketed token before the cursor; for "hi[ab]"
						// with the cursor at 6, lastIndexOf is 2 and the candidate is "[ab]".
						int lastIndexOf = body.lastIndexOf("[");
						if (lastIndexOf != -1) {
							String tempStr = "";
							tempStr = body.substring(lastIndexOf, selectionStart).toString();
							// A known emoticon key is removed whole (positions 2 to 6 in that
							// example); otherwise only the single character before the cursor
							// goes.
							if (Reflect2SmileUtils.containsKey(tempStr)) {
								inputEditText.getEditableText().delete(
										lastIndexOf, selectionStart);
							} else {
								inputEditText.getEditableText().delete(
										selectionStart - 1, selectionStart);
							}
						} else {
							inputEditText.getEditableText().delete(
									selectionStart - 1, selectionStart);
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Numbers start at 1, so count 3 gives "ee_gif_1", "ee_gif_2", "ee_gif_3"; insertExpression
	 * looks these names up as field names in Reflect2SmileUtils.
	 */
	public List<String> buildExpressionNames(int count) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			names.add("ee_gif_" + i);
		}
		return names;
	}

	protected void showToast(String content) {
		ToastUtil.show(getContext(), content);
	}

	public void bindViews() {
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputEditText = (EditText) findViewById(R.id.chat_et_sendmessage);
		viewPager = (ViewPager) findViewById(R.id.pager);
		moreContainer = findViewById(R.id.chat_ll_all_more);
		faceContainer = (LinearLayout) findViewById(R.id.chat_ll_face_container);
		emoticonsNormal = (ImageView) findViewById(R.id.chat_iv_emoticons_normal);
		emoticonsChecked = (ImageView) findViewById(R.id.chat_iv_emoticons_checked);
		emoticonsNormal.setOnClickListener(this);
		emoticonsChecked.setOnClickListener(this);

	}

	protected void showToastRes(int msgId) {
		try {
			String msg = getContext().getResources().getString(msgId);
			ToastUtil.show(getContext(), msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// 初始化表情面板
	public void initPager() {
		// 75 names fill pages of 20, 20, 20 and 15, each plus the delete cell; a count below 60
		// would make subList throw for the later pages.
		int count = 75;
		expressions = buildExpressionNames(count);
		List<View> views = new ArrayList<View>();
		View View_one = createExpressionPage(1);
		View View_two = createExpressionPage(2);
		View View_three = createExpressionPage(3);
		View View_four = createExpressionPage(4);

		views.add(View_one);
		views.add(View_two);
		views.add(View_three);
		views.add(View_four);
		viewPager.setAdapter(new ViewListPagerAdapter(views));

	}

	public void hideKeyboard() {
		try {
			// Skipped only when the soft input mode equals the hidden state; the ALWAYS_HIDDEN
			// mode set in bindViews is a different value, so the keyboard is normally asked to
			// hide.
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				// Hiding needs a focused view's window token, so nothing happens when no view has
				// focus.
				if (getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// 隐藏表情
	public void hideEmoticonPanel() {
		try {
			moreContainer.setVisibility(View.GONE);
			emoticonsNormal.setVisibility(View.VISIBLE);
			emoticonsChecked.setVisibility(View.INVISIBLE);
			faceContainer.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// 显示表情
	public void showEmoticonPanel() {
		try {
			moreContainer.setVisibility(View.VISIBLE);
			emoticonsNormal.setVisibility(View.INVISIBLE);
			emoticonsChecked.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_iv_emoticons_normal:
			// Opening the panel swaps the icons so the checked one becomes the visible, clickable
			// one, then hides the keyboard.
			showEmoticonPanel();
			hideKeyboard();
			break;
		case R.id.chat_iv_emoticons_checked:
			hideEmoticonPanel();
			break;
		}
	}
}
