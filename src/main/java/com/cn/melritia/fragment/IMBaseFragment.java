/*
 * Base fragment that manages a chat-style input box capped at maxInputLength, shows and hides a
 * face panel, hides the soft keyboard, and inserts or deletes expression tokens in the input box.
 * initEmoticonViews must run before hideFacePanel, showFacePanel or insertExpression, because it
 * fills the view fields those methods use. hideFacePanel and showFacePanel catch and log the
 * exception they get when those fields are still null. onCreate fetches the InputMethodManager
 * that hideSoftInput needs. onClick and onInputLengthChanged are empty hooks for subclasses.
 */
package com.cn.melritia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YStatedFragmentV4;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.ymts.wwzb.R;

import java.lang.reflect.Field;

/**
 * <P>Per:IM基类，主要是加载表情相关的视图</P>
 */
public class IMBaseFragment extends YStatedFragmentV4 implements View.OnClickListener{


    /**消息输入框*/
    public EditText inputEdit;
    /**消息输入框默认可以输入的最大字符数*/
    public int maxInputLength = 40;
    /**表情容器*/
    private LinearLayout faceContainer;
    /**表情分页器*/
    private Fragment[] faceFragments;
    /**内容容器*/
    private View moreView;
    /**默认的表情按钮*/
    private ImageView emoticonsNormalButton;
    /**点击后的表情按钮*/
    private ImageView emoticonsCheckedButton;
    /**选中的表情分页*/
    private int selectedIndex = 0;
    /**输入法的输入管理器*/
    private InputMethodManager inputMethodManager;

    /**
     * Hook called by the text watcher with the new length, but only when the text is within
     * maxInputLength; the truncation branch does not call it.
     */
    public void onInputLengthChanged(int length) {

    }

    /**
     * <P>Per:加载发文时选择表情的视图</P>
     */
    public void initEmoticonViews(View rootView) {
        // Every id must exist in rootView; a missing one leaves a null, and the casts or setter
        // calls below then throw.
        moreView = rootView.findViewById(R.id.chat_ll_all_more);
        faceContainer = (LinearLayout) rootView.findViewById(R.id.chat_ll_face_container);
        emoticonsNormalButton = (ImageView) rootView.findViewById(R.id.chat_iv_emoticons_normal);
        emoticonsCheckedButton = (ImageView) rootView.findViewById(R.id.chat_iv_emoticons_checked);

        // Starting state matches hideFacePanel: normal button shown, checked button hidden.
        emoticonsNormalButton.setVisibility(View.VISIBLE);
        emoticonsCheckedButton.setVisibility(View.INVISIBLE);

        // Both buttons go to this fragment's onClick, which is empty here, so a subclass must
        // override onClick to toggle the panel.
        emoticonsNormalButton.setOnClickListener(this);
        emoticonsCheckedButton.setOnClickListener(this);

        inputEdit = (EditText) rootView.findViewById(R.id.chat_et_sendmessage);
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Reads the live Editable from the view rather than s, so the length is that of
                // the text after the change.
                Editable edt = inputEdit.getText();
                int length = edt.length();
                // Example: with the default limit of 40, pasting text that makes 43 characters
                // keeps only the first 40.
                if (length > maxInputLength) {
                    // The cursor end is saved before setText, because replacing the text resets
                    // the selection.
                    int selEndIndex = Selection.getSelectionEnd(edt);


                    String str = edt.toString();
                    //截取新字符串
                    str = str.substring(0, maxInputLength);
                    // The cut string goes back through getSmiledText, so the new text keeps spans;
                    // setText fires this watcher again on the replaced text.
                    Spannable se = Reflect2SmileUtils.getSmiledText(getActivity(), str);
                    inputEdit.setText(se, TextView.BufferType.SPANNABLE);

                    // Re-read because setText installed a new Editable.
                    edt = inputEdit.getText();
                    int newLen = edt.length();
                    // Example: a cursor at 43 in a text now 40 long is clamped to 40, so
                    // setSelection gets an index within range.
                    if (selEndIndex > newLen) {
                        selEndIndex = edt.length();
                    }
                    Selection.setSelection(edt, selEndIndex);

                } else {
                    onInputLengthChanged(length);
                }

            }
        });
    }

    /**
     * <P>Per:加载表情</P>
     * @param rootView 根视图
     */
    public void initFaceFragment(View rootView){
        // A one-page pager; only index 0 is filled.
        faceFragments = new Fragment[1];
        //表情列表
        faceFragments[0] = FaceFragment.newInstance(0);
        // Adds to the child fragment manager's main_content container; each call adds another
        // FaceFragment. commitAllowingStateLoss allows a commit after state is saved, at the cost
        // that the change can be lost on restore.
        getChildFragmentManager().beginTransaction().add(R.id.main_content, faceFragments[0])
                .show(faceFragments[0]).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity. The keyboard starts hidden for the whole host window.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 默认隐藏输入法
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * <P>Per:隐藏表情视图</P>
     */
    public void hideFacePanel(){
        // A call made before initEmoticonViews throws on the null fields; the exception is logged
        // and the views stay unchanged.
        try {
            moreView.setVisibility(View.GONE);
            emoticonsNormalButton.setVisibility(View.VISIBLE);
            emoticonsCheckedButton.setVisibility(View.INVISIBLE);
            faceContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * <P>Per:显示表情视图</P>
     */
    public void showFacePanel(){
        // Exact mirror of hideFacePanel, with the same logging of a null-field exception.
        try {
            moreView.setVisibility(View.VISIBLE);
            emoticonsNormalButton.setVisibility(View.INVISIBLE);
            emoticonsCheckedButton.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void hideSoftInput(){
        try {
            // Compares the whole softInputMode field with SOFT_INPUT_STATE_HIDDEN. The
            // ALWAYS_HIDDEN value set in onCreate is a different constant, so it does not skip the
            // hide.
            if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                // The window token comes from the focused view; with no focus, nothing is hidden.
                if (getActivity().getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * <P>Per:插入表情到输入框中</P>
     * @param expressionName 表情在Reflect2SmileUtils中的字段名
     */
    public void insertExpression(String expressionName){
        // The special name "delete_expression" works as a backspace. Any other name is read as a
        // public static String field of Reflect2SmileUtils.
        try {
            if (!"delete_expression".equals(expressionName)) {
                // getField finds only public fields. An unknown name throws NoSuchFieldException,
                // which the empty catch absorbs, so nothing is inserted.
                Class<?> clazz = Class.forName("com.cn.melritia.util.Reflect2SmileUtils");
                Field field = clazz.getField(expressionName);
                // With the default limit of 40, text is appended only while the length is 34 or
                // less; the expression goes at the end, not at the cursor.
                if (inputEdit.getText().length() <= (maxInputLength-6)) {
                    inputEdit.append(Reflect2SmileUtils.getSmiledText(getActivity(), ((String) field.get(null))));
                }
            } else {
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    int selectionStart = inputEdit.getSelectionStart();
                    if (selectionStart > 0) {
                        // Deletion works on the text before the cursor only.
                        String body = inputEdit.getText().toString().substring(0, selectionStart);
                        int lastIndex_a = body.lastIndexOf("[");// 取最后一个位置
                        if (lastIndex_a != -1) {
                            // Example: for "hi[ab]" with the cursor at 6, lastIndex_a is 2 and the
                            // candidate is "[ab]". If containsKey accepts it, all four characters
                            // go; otherwise only the last character goes.
                            CharSequence cs = body.substring(lastIndex_a, selectionStart);
                            String emoji = cs.toString();
                            if (Reflect2SmileUtils.containsKey(emoji)) {
                                inputEdit.getEditableText().delete(lastIndex_a, selectionStart);
                            } else {
                                inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                            }
                        } else {
                            // With no "[" before the cursor, only one character is removed.
                            inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

}
