/*
 * Base for fragments that show a feed of dynamic posts, each pairing an author record with post
 * content, in a recycler list built over the shared dynamicBeans list. initAdapter builds each
 * row: name and avatar, time, like and reply counts, level badge, follow button, images and text.
 * Clicks lead to subclass hooks, an image preview dialog, or ApiClient calls for liking a post and
 * following its author. Successful calls update the in-memory list or the application's
 * stringCache, then refresh the adapter and, for follows, broadcast the change. onCreate must run
 * before initAdapter, and initAdapter before any like or follow reply arrives, because the
 * callbacks use adapter directly.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.dialog.PhotoViewDialog;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.DynamicBean;
import com.cn.melritia.entity.DynamicInfoVo;
import com.cn.melritia.entity.ImagesVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.Reflect2UserTypeUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill dynamicBeans, call initAdapter, attach the adapter to a list view, and implement
 * the two click hooks declared at the end.
 */
public abstract class DynamicBaseFragment extends YFragmentV4 {

    /**
     * Row data for the adapter; likeDynamic indexes it by adapter position minus one and edits the
     * item in place.
     */
    public List<DynamicBean> dynamicBeans;
    public DisplayImageOptions avatarOptions;
    /**
     * Set only by the adapter's item-click listener, to the position that listener reports, with
     * no offset applied.
     */
    public int selectedPosition=0;
    //内容cell
    public RecyclerBaseAdapter<DynamicBean> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in initAdapter so the list exists before the adapter is built
        // over it; calling initAdapter before onCreate would hand the adapter a null list.
        dynamicBeans=new ArrayList<>();
        initDisplayOptions();
    }



    /**
     * Hides the text view when the diary text is empty so a blank row takes no space, and shows it
     * again otherwise, since a reused row may have been hidden before.
     */
    private void setDiaryText(final RecyclerViewHolder holder, final DynamicInfoVo vo){
        if (StringUtils.isEmpty(vo.getDiaryTextInfo())){
            holder.findView(R.id.dynamic_content).setVisibility(View.GONE);
        }else {
            holder.findView(R.id.dynamic_content).setVisibility(View.VISIBLE);
            holder.setTextString(R.id.dynamic_content, vo.getDiaryTextInfo());
        }
    }

    /**
     * Picks one of four layouts from the image list: null or empty hides both the grid and the
     * single image; one image uses the single image view; two or more fill the grid. Every branch
     * sets both views' visibility because a reused row keeps whatever state its previous item
     * left.
     */
    public void setImages(final RecyclerViewHolder holder, final List<ImagesVo> images) {
        GridView gridView = (GridView) holder.findView(R.id.gridView);
        if (images == null) {//用户没有上次图片
            gridView.setVisibility(View.GONE);
            holder.setVisible(R.id.dynamic_single_image,false);
        } else if (images.size() > 1) {
            gridView.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.dynamic_single_image,false);
            // Each grid cell shows the small image, served from the application's diskCache when
            // present; otherwise it shows a placeholder and loads the image asynchronously.
            gridView.setAdapter(new BaseListAdapter<ImagesVo>(getContext(), images, R.layout.gv_item_dynamic) {
                @Override
                public void convert(final ViewHolder viewHolder, final ImagesVo image) {
                    // The cache is keyed by the small-image URL, so a hit skips the network load
                    // entirely.
                    if (MelritiaApplication.getInstance().diskCache.get(image.getSmallImage()) != null) {
                        viewHolder.setImageBitmap(R.id.dynamic_user_image, MelritiaApplication.getInstance().diskCache.get(image.getSmallImage()));
                    } else {
                        viewHolder.setImageResource(R.id.dynamic_user_image, R.drawable.load_default_image);
                        ImageLoader.getInstance().loadImage(image.getSmallImage(), defaultOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                viewHolder.setImageBitmap(R.id.dynamic_user_image, loadedImage);
                                // Storing the loaded bitmap under its URL lets later binds of the
                                // same image take the cache branch above.
                                MelritiaApplication.getInstance().diskCache.put(image.getSmallImage(), loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                }
            });
            // Passes the tapped cell's position so the preview dialog opens on that image.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openImagePreview(view,position,images);
                }
            });
        } else if (images.size() == 1) {
            gridView.setVisibility(View.GONE);
            holder.setVisible(R.id.dynamic_single_image,true);
            // Tags the view with the URL it should now show; the load callback compares against
            // this tag because a recycled row may be rebound to another post before its load
            // finishes.
            holder.findView(R.id.dynamic_single_image).setTag(R.id.dynamic_single_image, images.get(0).getSmallImage());
            if (MelritiaApplication.getInstance().diskCache.get(images.get(0).getSmallImage()) != null) {
                holder.setImageBitmap2(R.id.dynamic_single_image, MelritiaApplication.getInstance().diskCache.get(images.get(0).getSmallImage()));
            } else {
                holder.setImageRes(R.id.dynamic_single_image, R.drawable.load_default_image);
                ImageLoader.getInstance().loadImage(images.get(0).getSmallImage(), defaultOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View v) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap loadedImage) {
                        // Writes the bitmap only when the tag still equals this URL. The cache put
                        // below runs either way, so the bitmap is kept even when the row has moved
                        // on.
                        if (images.get(0).getSmallImage().equals(holder.findView(R.id.dynamic_single_image).getTag(R.id.dynamic_single_image))) {
                            holder.setImageBitmap2(R.id.dynamic_single_image, loadedImage);
                        }
                        MelritiaApplication.getInstance().diskCache.put(images.get(0).getSmallImage(), loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason f) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {

                    }
                });
            }
            holder.findView(R.id.dynamic_single_image).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openImagePreview(v,0,images);
                }
            });
        } else {
            // Reached only for an empty, non-null list, which is handled the same way as null.
            gridView.setVisibility(View.GONE);
            holder.setVisible(R.id.dynamic_single_image,false);
        }
    }


    /**
     * Opens a PhotoViewDialog over the whole image list, starting at index; the single-image path
     * passes 0.
     */
    private void openImagePreview(View view ,int index,List<ImagesVo> images){

		new PhotoViewDialog(getContext(),index,images).show();

    }

    /**
     * Shows the follow button only when the author is someone else and not already followed.
     * Followed state comes from stringCache, where attentionUser stores author id to follower uid.
     * The flag is "1" only when that entry exists and equals the current user id, so an entry
     * written under another account does not count.
     */
    public void setAttentionButton(RecyclerViewHolder holder,final Anchorinfo anchorinfo){

        String myUid = "";
        // Falls back to an empty id when none is stored, so the equals calls below never run on
        // null.
        if (MelritiaApplication.getUserBaseInfo().getUserId() == null) {
            myUid = "";
        }else {
            myUid = MelritiaApplication.getUserBaseInfo().getUserId();
        }

        //已关注的主播记录在缓存中
        final String followFlag = MelritiaApplication.getInstance().stringCache.containsKey(
                anchorinfo.getUserId()) && myUid.equals(
                MelritiaApplication.getInstance().stringCache.get(anchorinfo.getUserId())) ? "1" : "0";


        // The current user's own posts get no follow button and no click listener.
        if (myUid.equals(anchorinfo.getUserId())) {
            holder.setVisible(R.id.dynamic_attention_live,false);
        } else {
            if (followFlag.equals("1")) {
                holder.setVisible(R.id.dynamic_attention_live,false);
            } else {
                holder.setVisible(R.id.dynamic_attention_live,true);
            }
            final String finalMyUid = myUid;
            holder.findView(R.id.dynamic_attention_live).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the self check before sending the follow request.
                    if (!finalMyUid.equals(anchorinfo.getUserId()))
                        attentionUser(anchorinfo.getUserId());
                }
            });
        }
    }


    /**
     * Level
     * @param holder
     * @param anchorinfo
     */
    public void setUserLevel(RecyclerViewHolder holder,final Anchorinfo anchorinfo,int type) {
        // A publish type of 2 always shows the official-user badge, whatever the author's own
        // level.
        if (2==type){
            holder.setText2(R.id.dynamic_userLevel, Reflect2UserTypeUtils.getSmiledText(getActivity(), "isOfficialUser"));
        }else {
            // Authors flagged as anchors get an anchor badge; everyone else gets a user-level
            // badge.
            if (1 == anchorinfo.getIsAnchor()) {
                if (StringUtils.isEmpty(anchorinfo.getAnchorLevel())) {
                    holder.setText2(R.id.dynamic_userLevel, Reflect2LevelAnchorUtils.getSmiledText(getActivity(), anchorinfo.getAnchorLevel()));
                } else {
                    // Before lookup, both "s" and "v" become "S", so a level of "v12" is looked up
                    // as "S12".
                    holder.setText2(R.id.dynamic_userLevel, Reflect2LevelAnchorUtils.getSmiledText(getActivity(), anchorinfo.getAnchorLevel().replace("s", "S").replace("v", "S")));
                }
            } else {
                if (StringUtils.isEmpty(anchorinfo.getUserLevel())) {
                    holder.setText2(R.id.dynamic_userLevel, Reflect2LevelUserUtils.getSmiledText(getActivity(), anchorinfo.getUserLevel()));
                } else {
                    // For users both letters become "V", so "s5" is looked up as "V5".
                    holder.setText2(R.id.dynamic_userLevel, Reflect2LevelUserUtils.getSmiledText(getActivity(), anchorinfo.getUserLevel().replace("s", "V").replace("v", "V")));
                }
            }
        }
    }





    /**
     * Sends a like request for dynamicId and, on a status of 0, raises the local count by one for
     * the item at position instead of reloading the feed.
     */
    private void likeDynamic(final int position,final long dynamicId){
        final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String usid = MemberPrefs.getInstance(getActivity()).getSessionId();
        // A user who is not logged in gets no request and no message; the tap does nothing.
        if (MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
            ApiClient.getInstance(getContext()).requestFavourite(uid, usid, 0, dynamicId, new ResponseCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(Object... t) {
                    try {
                        Result result = JsonUtil.parseJSonObject(Result.class, (String) t[0]);
                        if (result == null) {
                            showToast(getString(R.string.request_fail));
                        } else {
                            if (result.status == 0) {
                                showToast(getString(R.string.dynamic_like_succeed));
                                // position is fixed when the tap happens, so if dynamicBeans
                                // changes before the reply arrives, the increment may land on
                                // another item or throw; such a throw is caught below.
                                int praiseNum=dynamicBeans.get(position).getDynamicInfoVo().getPrizeTotalNum();
                                Logger.debug("doLike",position,praiseNum);
                                dynamicBeans.get(position).getDynamicInfoVo().setPrizeTotalNum(praiseNum+1);
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(result.decr);
                            }
                        }
                    }catch (Exception e){
                        // Parse errors, a failed cast of the response, and index errors are only
                        // logged, so the user sees no toast in those cases.
                        Logger.error(e.getMessage());
                    }
                }
            });
        }
    }



    /**
     * Requests a follow of target. On a status of 0 it records target to uid in stringCache, so
     * setAttentionButton hides the button when rows are redrawn. It then refreshes the adapter,
     * notifies other components by broadcast, and calls the subclass hook. Other statuses show the
     * server's text; a null parse shows a fixed failure toast.
     */
    public void attentionUser(final String target) {
        final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String usid = MemberPrefs.getInstance(getActivity()).getSessionId();
        ApiClient.getInstance(getActivity()).requestAttention(uid, target, usid, 1, new ResponseCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object... t) {
                Result result = JsonUtil.parseJSonObject(Result.class, (String) t[0]);
                if (result == null) {
                    showToast(R.string.toast_attention_fail);
                } else {
                    if (result.status == 0) {
                        showToast(R.string.toast_attention_succeed);
                        // The cached uid is compared against the current user id in
                        // setAttentionButton, which is why the value is the follower's id and not
                        // a flag.
                        MelritiaApplication.getInstance().stringCache.put(target, uid);
                        adapter.notifyDataSetChanged();
                        // Broadcasts the attention action with isShowFailToast set to true, then
                        // asks for user info to be refreshed.
                        sendAttentionBroadcast(true);
                        sendUserInfoBroadcast();
                        onAttentionChanged();
                    } else {
                        showToast(result.decr);
                    }
                }
            }
        });
    }


    /**
     * Empty by default; subclasses override it to react after a successful follow, and it runs
     * after the adapter refresh and both broadcasts.
     */
    public  void onAttentionChanged(){}

    private void sendAttentionBroadcast(boolean isShow) {
        Logger.debug("sendGetAttentionBReceiver");
        // The reply can arrive after the fragment has left its activity; without an activity there
        // is no context for the action name or for sending, so nothing is sent.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getAttentionAction(getActivity()));
        intent.putExtra("isShowFailToast", isShow);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Sends a bare broadcast with the user-info action and no extras; it is skipped when the
     * fragment has no activity.
     */
    public void sendUserInfoBroadcast() {
        Logger.debug("sendBroadcast2GetUserInfo");
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getUserInfoAction(getActivity()));
        getActivity().sendBroadcast(intent);
    }


    /**
     * 通过这个方法来初始化DisplayOptions
     *
     */
    private void initDisplayOptions() {
        // Avatar settings: the default user icon for loading, empty URI and failure, memory and
        // disk caching, and a circular crop of the loaded bitmap.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                //用RGB565让图片更省内存
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }

    /**
     * 创建adapter
     */
    public void initAdapter() {

        // The adapter binds each row through fillItem over dynamicBeans; it is not attached to any
        // view here.
        adapter = new RecyclerBaseAdapter<DynamicBean>(getContext(),R.layout.rv_item_dynamic_pop, dynamicBeans) {
            @Override
            public void fillItem(final RecyclerViewHolder holder, DynamicBean item) {
                final Anchorinfo anchorinfo=item.getAnchorinfo();
                final DynamicInfoVo dynamicInfo=item.getDynamicInfoVo();
                //头像昵称
                holder.setTextString(R.id.personal_info_name, anchorinfo.getNickName());
                holder.displayImage(R.id.personal_info_avatar,anchorinfo.getIcon(),avatarOptions, ImageLoader.getInstance());
                holder.findView(R.id.personal_info_avatar)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Adapter positions are shifted down by one before use as
                                // dynamicBeans indices, so adapter position 1 maps to item 0;
                                // likeDynamic and the reply button use the same offset.
                                onAvatarClick(holder.getAdapterPosition()-1);
                            }
                        });
                //发布时间
                holder.setTextString(R.id.dynamic_release_time, DateUtil.formatTime(dynamicInfo.getPublishTime()));
                //顶
                holder.setTextString(R.id.praise,String.valueOf(dynamicInfo.getPrizeTotalNum()));
                holder.findView(R.id.praise)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(),"dynamic_list_like");
                                // The dynamic id is read from the bound item when the row is
                                // filled, while the position is read at tap time.
                                likeDynamic(holder.getAdapterPosition()-1,dynamicInfo.getDynamicId());
                            }
                        });
                //回复
                holder.setTextString(R.id.reply,String.valueOf(dynamicInfo.getCommentTotalNum()));
                holder.findView(R.id.reply)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onReplyClick(holder.getAdapterPosition()-1);
                            }
                        });
                //等级
                setUserLevel(holder, anchorinfo, dynamicInfo.getPublishFromType());
                //关注
                setAttentionButton(holder,anchorinfo);
                //图片
                setImages(holder, dynamicInfo.getImagesVo());
                //内容
                setDiaryText(holder,dynamicInfo);
            }
        };
        // Whole-row clicks record the position and go to the same reply hook, but pass the
        // position reported by this listener without the minus-one offset used by the per-button
        // listeners.
        adapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition=position;
                onReplyClick(position);

            }
        });
    }

    /**
     * Subclasses receive positions computed as described above and decide what a reply or avatar
     * tap opens.
     */
    public abstract void onReplyClick(int position);
    public abstract void onAvatarClick(int position);

}
