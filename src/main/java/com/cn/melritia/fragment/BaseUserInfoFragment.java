/*
 * Shared base for profile screens. bindViews looks up the header views and sets this fragment as
 * their click handler. refreshUi fills the views from anchorInfo and then sets a blurred
 * background from the avatar. onCreate builds the circular avatar display options, and bindViews
 * must run before refreshUi. The dynamic, follow and fans areas call abstract methods that a
 * subclass implements; the edit-info label opens ChangeUserInfoActivity for a result.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.util.BitmapBlur;
import com.cn.melritia.activity.ChangeUserInfoActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ymts.wwzb.R;

/**
 *个人信息共用部分
 *
 */

public abstract class BaseUserInfoFragment extends YFragmentV4 implements View.OnClickListener {
    /**
     * Source of everything refreshUi shows; the subclass sets it, and refreshUi swaps in an empty
     * Anchorinfo when it is null.
     */
    public Anchorinfo anchorInfo;
    public ImageView headImage;//用户头像
    public ImageView genderIcon;//性别图标
    public TextView nameView;//用户名
    public TextView idView;//ID
    public TextView signatureView;//个人签名
    public TextView dynamicCountView;//动态数
    public TextView followCountView;//关注的人数
    public TextView fansCountView;//粉丝的人数

    private ImageView bgImage;//背景图片
    private DisplayImageOptions displayOptions;
    private void initDisplayOptions(){
        // One avatar placeholder covers loading, empty and failed URIs; the circle displayer crops
        // the loaded image round.
        displayOptions =  new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    public void refreshUi(){
        // After this replacement the getters below work on an empty object, which fills the views
        // with its default values.
        if(anchorInfo == null)
            anchorInfo = new Anchorinfo();
        //加载头像
        ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), headImage,displayOptions);
        //更换性别贴图
        if(2 == anchorInfo.getSexInt())
            genderIcon.setImageResource(R.drawable.ic_female);
        else
            genderIcon.setImageResource(R.drawable.ic_male);

        nameView.setText(anchorInfo.getNickName());
        // An empty nickname falls back to the user id; an empty user id blanks the ID line instead
        // of leaving it formatted.
        if(StringUtils.isEmpty(anchorInfo.getNickName()))
            nameView.setText(anchorInfo.getUserId());
        idView.setText(String.format(getString(R.string.me_userId), anchorInfo.getUserId()));
        if(StringUtils.isEmpty(anchorInfo.getUserId()))
            idView.setText("");

        signatureView.setText(anchorInfo.getRemark());

        // Three counts go into format strings: the diary count, the people this user follows, and
        // the people following this user.
        dynamicCountView.setText(String.format(getString(R.string.me_dynamic), String.valueOf(anchorInfo.getDiaryCount())));
        followCountView.setText(String.format(getString(R.string.me_follow), String.valueOf(anchorInfo.getToAttentionCount())));
        fansCountView.setText(String.format(getString(R.string.me_fans), String.valueOf(anchorInfo.getAttentionCount())));

        loadBgImage();
    }

    public void loadBgImage(){
        // With an avatar URL, the loaded bitmap is blurred into bgImage. Without one, or when the
        // load fails or is cancelled, the default avatar is blurred instead.
        if(anchorInfo != null && !StringUtils.isEmpty(anchorInfo.getIcon())){
            ImageLoader.getInstance().loadImage(anchorInfo.getIcon(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    bgImage.setImageBitmap(BitmapBlur.blur(bitmap));
                }

                // The load may end after the fragment is detached: the view's resources serve then.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Bitmap  iconBitmap = BitmapFactory.decodeResource(
                            bgImage.getResources(), R.drawable.icon_user_default);
                    bgImage.setImageBitmap(BitmapBlur.blur(iconBitmap));
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Bitmap  iconBitmap = BitmapFactory.decodeResource(
                            bgImage.getResources(), R.drawable.icon_user_default);
                    bgImage.setImageBitmap(BitmapBlur.blur(iconBitmap));
                }
            });
        }else{
            Bitmap  iconBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.icon_user_default);
            bgImage.setImageBitmap(BitmapBlur.blur(iconBitmap));
        }
    }

    public void bindViews(View view){
        // Must run before refreshUi or loadBgImage, since both use these fields.
        TextView changeInfo= (TextView) view.findViewById(R.id.me_top_changeInfo);

        headImage = (ImageView)view.findViewById(R.id.me_top_head);
        genderIcon = (ImageView)view.findViewById(R.id.me_top_female);
        nameView = (TextView)view.findViewById(R.id.me_top_name);
        idView = (TextView) view.findViewById(R.id.me_top_ID);
        signatureView = (TextView) view.findViewById(R.id.me_top_signature);
        dynamicCountView = (TextView) view.findViewById(R.id.me_dynamic_count);
        followCountView = (TextView) view.findViewById(R.id.me_follow_count);
        fansCountView = (TextView) view.findViewById(R.id.me_fans_count);
        bgImage = (ImageView) view.findViewById(R.id.me_top_renderScript_bg);

        changeInfo.setOnClickListener(this);
        view.findViewById(R.id.me_dynamic_layout).setOnClickListener(this);
        view.findViewById(R.id.me_follow_layout).setOnClickListener(this);
        view.findViewById(R.id.me_fans_layout).setOnClickListener(this);
    }


    public abstract void onDynamicClick();
    public abstract void onFollowClick();
    public abstract void onFansClick();

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the four ids wired in bindViews reach a case.
        switch (view.getId()){
            case R.id.me_dynamic_layout://动态
                onDynamicClick();
                break;
            case R.id.me_follow_layout://关注
                onFollowClick();
                break;
            case R.id.me_fans_layout://粉丝
                onFansClick();
                break;
            case R.id.me_top_changeInfo://编辑资料
                Intent intent = new Intent(getActivity(), ChangeUserInfoActivity.class);
                // anchorInfo is passed as an extra, and request code 0 marks the edit result when
                // it comes back.
                intent.putExtra("anchorinfo",anchorInfo);
                startActivityForResult(intent,0);
                break;
            default:break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display options are built here, before any view exists, so refreshUi can use them.
        initDisplayOptions();
    }

}
