/*
 * Base screen for one post's details: a paged, pull-to-refresh comment list, a horizontal row of
 * liker avatars, the post header with its images, and a reply box with an emoticon panel. onCreate
 * reads the post and its author from the intent, builds the adapters and listeners in
 * bindBackButton, then either binds the header at once or calls loadDetail when no author was
 * passed. Subclasses do the loading and sending through the abstract methods and own the shared
 * state the listeners here read: commentList, likesList, the page counters and replyTarget.
 * Leaving by the back button or key hands change flags and counts back to the caller through
 * finishWithResult.
 */
package com.cn.melritia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.OnRcvScrollListener;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.dialog.DynamicDeleteDialog;
import com.cn.melritia.dialog.PhotoViewDialog;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.CommentVo;
import com.cn.melritia.entity.DynamicInfoVo;
import com.cn.melritia.entity.ImagesVo;
import com.cn.melritia.fragment.FaceFragment;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.Reflect2UserTypeUtils;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: DynamicDetailsBaseActivity 动态详情(基类方法)
 */
public abstract class DynamicDetailsBaseActivity extends YFragmentActivity implements FaceFragment.OnFaceClickListener {
    public DisplayImageOptions displayOptions;
    public XRecyclerView commentRecyclerView;// 评论
    public RecyclerBaseAdapter<CommentVo> commentAdapter;
    public List<CommentVo> commentList;
    /**
     * Set by the comment list's refresh and load-more callbacks, and read by stopLoading to choose
     * refreshComplete or loadMoreComplete.
     */
    public boolean refreshing = true;
    public boolean isUpdated = false;// 是否有更新
    public boolean attentionChanged = false;// 关注是否改变
    /**
     * Next page to request; the load-more listeners only read these and the total page counts, so
     * advancing them is left to the subclass's load methods.
     */
    public int commentPage = 1, likesPage = 1;// 默认是第一页
    public int commentTotalPages = 1, likesTotalPages = 1;
    public long dynamicId;

    // 点赞
    public RecyclerView likesRecyclerView;// 点赞
    public RecyclerBaseAdapter<Anchorinfo> likesAdapter;
    public List<Anchorinfo> likesList;

    public TextView replyCountView, likesCountView, likesMoreHint, sendView;
    public EditText replyEditText;
    public Anchorinfo anchorInfo;
    public DynamicInfoVo dynamicInfo;
    private InputMethodManager inputMethodManager;
    /**
     * Enforced in two places: the text watcher cuts longer text back to this length, and
     * onFaceClick only appends an emoticon while at most maxReplyLength - 6 characters are
     * present.
     */
    public int maxReplyLength = 20;// 评论限制字符数量
    /**
     * replyEdited records that the text changed since the last delete key pressed on an empty box;
     * the key listener uses it to delay clearing the reply target by one press.
     */
    public boolean likesLoadable = true, replyEdited = false;
    public int dynamicItem = 36, likesItem = 36;
    private Pair<Integer, Integer> screenSize;
    /**
     * Comment being replied to; null means the reply goes to the post itself, and both the bottom
     * reply button and a delete on an empty box reset it to null.
     */
    public CommentVo replyTarget;
    public String userId, loginUserId;

    private RelativeLayout faceContainer;
    /**
     * Guards initFacePanel so the FaceFragment is added to its container only once.
     */
    private boolean facePanelLoaded = false;
    private ImageView emoticonsCheckedView, emoticonsNormalView;

    @Override
    protected void bindBackButton() {
        // Runs the parent's binding first, then wires this screen's views; commentList and
        // likesList must already exist because both adapters are built on them.
        super.bindBackButton();

        commentRecyclerView = findViewById(R.id.dynamic_details_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(layoutManager);
        faceContainer = findViewById(R.id.dynamic_details_face_container);
        likesRecyclerView = findViewById(R.id.dynamic_details_likes_rv);
        // The likes row scrolls sideways, so its paging listener below triggers when the user
        // reaches the row's end.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        likesRecyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.dynamic_details_likes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(DynamicDetailsBaseActivity.this, "dynamic_details_like");
                likeDynamic();
            }
        });

        emoticonsNormalView = findViewById(R.id.dynamic_details_emoticons_normal);
        emoticonsCheckedView = findViewById(R.id.dynamic_details_emoticons_checked);
        emoticonsNormalView.setVisibility(View.VISIBLE);
        emoticonsCheckedView.setVisibility(View.INVISIBLE);
        emoticonsNormalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacePanel();
            }
        });
        emoticonsCheckedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFacePanel();
            }
        });

        replyEditText = findViewById(R.id.dynamic_details_reply_et);
        replyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    closeFacePanel();
                }
            }
        });
        replyEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeFacePanel();
            }
        });
        replyEditText.setOnKeyListener(new View.OnKeyListener() {// 软键盘回车监听和删除监听
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent keyEvent) {
                boolean filtered = false;
                // Enter is always consumed, so no newline reaches the box; the keyboard is hidden
                // only when the text is non-empty and under the limit, e.g. 5 of 20 characters.
                if (arg1 == KeyEvent.KEYCODE_ENTER) { // 监听回车
                    int size = replyEditText.getText().length();
                    if (size > 0 && size < maxReplyLength) {
                        hideKeyboard();
                    }
                    filtered = true;
                } else if (arg1 == KeyEvent.KEYCODE_DEL) {
                    int size = replyEditText.getText().length();
                    // Delete on an empty box clears the reply target only when no edit happened
                    // since the previous such press: after typing and erasing text, the first
                    // press just resets replyEdited and the next one restores the plain hint.
                    if (size == 0) {
                        if (!replyEdited) {
                            replyTarget = null;
                            replyEditText.setHint(getString(R.string.dynamic_detail_reply_hint));
                        }
                        replyEdited = false;
                    }
                }
                return filtered;
            }

        });
        replyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Editable ed = replyEditText.getText();
                int size = ed.length();
                replyEdited = true;
                // Over the limit the text is cut to its first maxReplyLength characters and
                // re-rendered with smileys; setText fires this watcher again with the shortened
                // text, and the caret is clamped, e.g. 22 characters with the caret at 22 become
                // 20 with the caret at 20.
                if (size > maxReplyLength) {
                    int selEndIndex = Selection.getSelectionEnd(ed);
                    String tempStr = ed.toString().substring(0, maxReplyLength);
                    Spannable span = Reflect2SmileUtils.getSmiledText(DynamicDetailsBaseActivity.this, tempStr);
                    replyEditText.setText(span, TextView.BufferType.SPANNABLE);
                    ed = replyEditText.getText();
                    if (selEndIndex > ed.length()) {
                        selEndIndex = ed.length();
                    }
                    Selection.setSelection(ed, selEndIndex);
                } else {
                    // Within the limit the new length goes to the hook, which does nothing here
                    // and can be overridden.
                    onReplyLengthChanged(size);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commentAdapter = new RecyclerBaseAdapter<CommentVo>(this, R.layout.dymanic_details_rv_item, commentList) {
            @Override
            public void fillItem(RecyclerViewHolder holder, final CommentVo item) {
                holder.displayImage(R.id.dynamic_details_icon, item.getAvatar(), displayOptions, ImageLoader.getInstance());
                holder.findView(R.id.dynamic_details_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent it = new Intent(DynamicDetailsBaseActivity.this, UserInfoDetailActivity.class);
                            it.putExtra("userId", item.getUserId());
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.setTextString(R.id.dynamic_details_name, item.getNickname());
                holder.setTextString(R.id.dynamic_details_timeInfo, DateUtil.formatTime(item.getCommentTime()));
                TextView replyInfoView = holder.findView(R.id.dynamic_details_content);
                // A comment with no target nickname shows only its smiley-rendered text; otherwise
                // a formatted "reply to" prefix with that nickname goes before the text.
                if (StringUtils.isEmpty(item.getToNickname())) {
                    replyInfoView.setText(Reflect2SmileUtils.getSmiledText(DynamicDetailsBaseActivity.this, item.getContent().trim()));
                } else {
                    replyInfoView.setText("");
                    replyInfoView.append(SpannableUtil.toSpanned(String.format(getString(R.string.dynamic_comment_replyStr), item.getToNickname())));
                    replyInfoView.append(Reflect2SmileUtils.getSmiledText(DynamicDetailsBaseActivity.this, item.getContent().trim()));
                }
                holder.findView(R.id.dynamic_details_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position is offset by one for the header row XRecyclerView
                        // puts first, giving the index into commentList.
                        onCommentMore(holder.getAdapterPosition() - 1, item);
                    }
                });
                holder.findView(R.id.dynamic_details_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(DynamicDetailsBaseActivity.this, "dynamic_details_comment");
                        onCommentReply(holder.getAdapterPosition() - 1, item);
                    }
                });
            }
        };
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1; refreshing = true makes stopLoading
                // finish the refresh header rather than the footer.
                refreshing = true;
                loadComments(1);
            }

            @Override
            public void onLoadMore() {
                refreshing = false;
                // Once commentPage passes commentTotalPages nothing is requested; the footer is
                // stopped on a posted runnable, so it runs after this callback returns, and a
                // no-more-data toast is shown.
                if (commentPage <= commentTotalPages) {
                    loadComments(commentPage);
                } else {
                    stopLoadingDelayed();
                    showToastByResId(R.string.toast_noMoreData);
                }
            }
        });

        // 点赞的头像列表
        likesAdapter = new RecyclerBaseAdapter<Anchorinfo>(this, R.layout.dynamic_details_likes_item, likesList) {
            @Override
            public void fillItem(RecyclerViewHolder holder, final Anchorinfo item) {
                holder.displayImage(R.id.dynamic_details_likes_item_iv, item.getIcon(), displayOptions, ImageLoader.getInstance());
                holder.findView(R.id.dynamic_details_likes_item_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击头像进入个人中心
                        try {
                            Intent intent = new Intent(DynamicDetailsBaseActivity.this, UserInfoDetailActivity.class);
                            intent.putExtra("userId", item.getUserId());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        likesRecyclerView.setAdapter(likesAdapter);
        likesRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                // Requests the next likes page only while pages remain, clearing likesLoadable
                // before the call.
                if (likesPage <= likesTotalPages) {
                    likesLoadable = false;
                    loadLikes(likesPage);
                }
            }
        });
    }

    public void setUserLevelText(TextView textView, Anchorinfo mAnchorinfo, int isFeatured) {
        // A value of 2 shows the official-user badge no matter what the user record says;
        // otherwise the anchor flag picks the anchor or the user level table.
        if (2 == isFeatured) {
            textView.setText(Reflect2UserTypeUtils.getSmiledText(this, "isOfficialUser"));
        } else if (1 == mAnchorinfo.getIsAnchor()) { // isAnchor 1是0不是
            if (StringUtils.isEmpty(mAnchorinfo.getAnchorLevel())) {
                textView.setText(Reflect2LevelAnchorUtils.getSmiledText(this, mAnchorinfo.getAnchorLevel()));
            } else {
                // Anchor levels map both 's' and 'v' to 'S', e.g. "v12" becomes "S12"; user levels
                // below map both to 'V', e.g. "s5" becomes "V5"; an empty level is passed on
                // unchanged.
                textView.setText(Reflect2LevelAnchorUtils.getSmiledText(this, mAnchorinfo.getAnchorLevel().replace("s", "S").replace("v", "S")));
            }
        } else {
            if (StringUtils.isEmpty(mAnchorinfo.getUserLevel())) {
                textView.setText(Reflect2LevelUserUtils.getSmiledText(this, mAnchorinfo.getUserLevel()));
            } else {
                textView.setText(Reflect2LevelUserUtils.getSmiledText(this, mAnchorinfo.getUserLevel().replace("s", "V").replace("v", "V")));
            }
        }
    }

    public void onReplyLengthChanged(int replyLength) {
    }

    public abstract void loadLikes(int page);

    public abstract void likeDynamic();

    public abstract void loadComments(int page);

    public abstract void sendComment(String text);

    public abstract void onCommentMore(int position, CommentVo commentVo);

    public abstract void onCommentReply(int position, CommentVo commentVo);

    public abstract void loadDetail();

    /**
     * The result code is RESULT_CANCELED, yet the intent still carries the update and follow flags
     * and the post's current comment and like totals; dynamicInfo must be non-null here.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdated);
        intent.putExtra("isAttentionResult", attentionChanged);
        intent.putExtra("commentSize", dynamicInfo.getCommentTotalNum());
        intent.putExtra("likeSize", dynamicInfo.getPrizeTotalNum());
        setResult(RESULT_CANCELED, intent);
        unregisterActivity();
    }

    public void refreshComments() {
        try {
            commentRecyclerView.refresh();
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    public void stopLoadingDelayed() {
        // Posting defers stopLoading to a later main-thread turn, so it can be called from inside
        // a loading callback or from a background result.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
    }

    public void stopLoading() {
        if (refreshing) {
            commentRecyclerView.refreshComplete();
        } else {
            commentRecyclerView.loadMoreComplete();
        }
    }

    public abstract void report();

    public abstract void deleteDynamic();

    public abstract void attentionUser(String userId);

    /**
     * Needs anchorInfo, dynamicInfo and loginUserId to be set, since the owner checks call
     * loginUserId.equals; it is called from onCreate when the author came with the intent, and
     * otherwise is left to the subclass.
     */
    public void bindDetailViews() {
        ((TextView) findViewById(R.id.personal_info_name)).setText(anchorInfo.getNickName());
        ImageView userIcon = findViewById(R.id.personal_info_avatar);
        ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), userIcon, displayOptions);

        // 动态发布时间
        ((TextView) findViewById(R.id.dynamic_release_time)).setText(DateUtil.formatTime(dynamicInfo.getPublishTime()));
        // 动态回复数量
        replyCountView = findViewById(R.id.reply);
        replyCountView.setText(String.valueOf(dynamicInfo.getCommentTotalNum()));
        // 点赞数量
        likesCountView = findViewById(R.id.dynamic_details_likes_tv);
        likesCountView.setText(String.valueOf(dynamicInfo.getPrizeTotalNum()));
        // 点赞更多提示
        likesMoreHint = findViewById(R.id.dynamic_details_likes_moreHint);
        // 动态详情的更多举报点击监听
        TextView moreReportView = findViewById(R.id.dynamic_details_report);
        moreReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post's owner gets a delete confirmation dialog that calls deleteDynamic;
                // anyone else goes straight to report.
                if (loginUserId.equals(anchorInfo.getUserId())) {
                    DynamicDeleteDialog deleteDialog = new DynamicDeleteDialog(DynamicDetailsBaseActivity.this,
                            R.style.Theme_dialog, new DynamicDeleteDialog.DynamicDeleteListener() {
                        @Override
                        public void onDelete() {
                            deleteDynamic();
                        }
                    });
                    deleteDialog.show();
                } else {
                    report();
                }
            }
        });
        // 如果是自己的帖子，那么举报的布局图标变为删除按钮
        if (loginUserId.equals(anchorInfo.getUserId())) {
            moreReportView.setText(getString(R.string.button_delete));
        } else {
            moreReportView.setText(getString(R.string.live_more_report));
        }
        // 发送按钮
        sendView = findViewById(R.id.send);
        sendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Whitespace-only input counts as empty and is refused with a toast; after
                // sendComment the box is cleared, and that change fires the text watcher again.
                String content = replyEditText.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    showToastByResId(R.string.chat_send_isEmptyStr_prompt);
                    return;
                }
                sendComment(content);
                replyEditText.setText("");
            }
        });
        // 底部回复
        findViewById(R.id.dynamic_details_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing replyTarget makes the next comment a reply to the post rather than to a
                // comment, and the hint is reset to match.
                replyTarget = null;
                replyEditText.requestFocus();
                showKeyboard();
                replyEditText.setHint(getString(R.string.dynamic_detail_reply_hint));
                MobclickAgent.onEvent(DynamicDetailsBaseActivity.this, "dynamic_details_comment");
            }
        });
        // 动态文本内容
        TextView contentView = findViewById(R.id.dynamic_content);
        contentView.setText(dynamicInfo.getDiaryTextInfo());
        // A post with no text hides its text view.
        if (StringUtils.isEmpty(dynamicInfo.getDiaryTextInfo())) {
            contentView.setVisibility(View.GONE);
        }
        // 设置用户等级数据
        TextView textView = findViewById(R.id.dynamic_userLevel);
        setUserLevelText(textView, anchorInfo, dynamicInfo.getPublishFromType());
        // 关注按钮数据
        TextView attentionView = findViewById(R.id.dynamic_attention_live);
        bindFollowButton(attentionView, anchorInfo);
        // 具体的图片信息
        bindImages(dynamicInfo.getImagesVo());
    }

    public void bindFollowButton(TextView attentionView, final Anchorinfo anchor) {
        // The cache maps a followed user's id to the id of the user who follows them, so a follow
        // counts only when that entry equals the current user's id; a null current id is read as
        // an empty string.
        HashMap<String, String> checkMap = MelritiaApplication.getInstance().stringCache;
        boolean isAttentioned = false;
        String currentUserId = MelritiaApplication.getUserBaseInfo().getUserId() == null ? "" : MelritiaApplication.getUserBaseInfo().getUserId();
        if (checkMap.containsKey(anchor.getUserId()) && currentUserId.equals(checkMap.get(anchor.getUserId()))) {
            isAttentioned = true;
        }
        // The button is hidden on the current user's own posts and on users already followed; the
        // click still checks the user ids before calling attentionUser.
        if (currentUserId.equals(anchor.getUserId())) {
            attentionView.setVisibility(View.GONE);
        } else {
            if (isAttentioned) {
                attentionView.setVisibility(View.GONE);
            } else {
                attentionView.setVisibility(View.VISIBLE);
            }
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentUserId.equals(anchor.getUserId())) {
                        attentionUser(anchor.getUserId());
                    }
                }
            });
        }
    }

    public void bindImages(final List<ImagesVo> imagesVo) {
        final GridView gridView = findViewById(R.id.gridView);
        final ImageView singleImage = findViewById(R.id.dynamic_single_image);
        // A null or empty list hides both image views, a single image uses the large single view,
        // and two or more go to the grid.
        if (imagesVo == null) {
            gridView.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
        } else {
            if (imagesVo.size() > 1) {
                gridView.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                gridView.setAdapter(new BaseListAdapter<ImagesVo>(this, imagesVo, R.layout.gv_item_dynamic) {
                    @Override
                    public void convert(ViewHolder mHolder, ImagesVo mSingleItem) {
                        // The disk cache is keyed by the small-image URL; on a miss a placeholder
                        // is shown, the image is loaded in the background and put into the cache
                        // on success, while a failed load leaves the placeholder.
                        if (MelritiaApplication.getInstance().diskCache.get(mSingleItem.getSmallImage()) != null) {
                            mHolder.setImageBitmap(R.id.dynamic_user_image, MelritiaApplication.getInstance().diskCache.get(mSingleItem
                                    .getSmallImage()));
                        } else {
                            mHolder.setImageResource(R.id.dynamic_user_image, R.drawable.load_default_image);
                            ImageLoader.getInstance().loadImage(mSingleItem.getSmallImage(), defaultOptions, new com.nostra13
                                    .universalimageloader.core.listener.SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    mHolder.setImageBitmap(R.id.dynamic_user_image, loadedImage);
                                    MelritiaApplication.getInstance().diskCache.put(mSingleItem.getSmallImage(),
                                            loadedImage);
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
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The gallery opens on the tapped grid position over the full image list.
                        showImageGallery(view, position, imagesVo);
                    }
                });
            } else if (imagesVo.size() == 1) {
                gridView.setVisibility(View.GONE);
                singleImage.setVisibility(View.VISIBLE);
                if (MelritiaApplication.getInstance().diskCache.get(imagesVo.get(0).getSmallImage()) != null) {
                    singleImage.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(imagesVo.get(0)
                            .getSmallImage()));
                } else {
                    singleImage.setImageResource(R.drawable.load_default_image);
                    ImageLoader.getInstance().loadImage(imagesVo.get(0).getSmallImage(), defaultOptions, new com.nostra13
                            .universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            singleImage.setImageBitmap(loadedImage);
                            MelritiaApplication.getInstance().diskCache.put(imagesVo.get(0).getSmallImage(), loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
                singleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageGallery(v, 0, imagesVo);
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
                singleImage.setVisibility(View.GONE);
            }
        }
    }

    private void showImageGallery(View v, int pos, List<ImagesVo> list) {
        PhotoViewDialog photoViewDialog = new PhotoViewDialog(DynamicDetailsBaseActivity.this, pos, list);
        photoViewDialog.show();
    }

    public void updateLikesMoreHint() {
        try {
            // Estimates whether the avatar row overflows the screen width: width minus 60dp minus
            // 35dp per liker below 10px shows the hint, e.g. at 3px per dp on a 1080px screen 8
            // likers leave 60px (hidden) and 9 leave -45px (shown).
            boolean isOverFlow = screenSize.first - CollectionUtil.dpToPx(DynamicDetailsBaseActivity.this, 60.0F)
                    - likesList.size() * CollectionUtil.dpToPx(DynamicDetailsBaseActivity.this, 35.0F) < 10;
            likesMoreHint.setVisibility(isOverFlow ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    public void showKeyboard() {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(replyEditText, 0);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    public void hideKeyboard() {
        try {
            // Skips hiding when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and
            // needs a focused view to supply the window token.
            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    private void initFacePanel() {
        if (!facePanelLoaded) {
            FaceFragment faceFragment = FaceFragment.newInstance(0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dynamic_details_face_container, faceFragment).show(faceFragment).commitAllowingStateLoss();
        }
        facePanelLoaded = true;
    }

    public void closeFacePanel() {
        faceContainer.setVisibility(View.GONE);
        emoticonsNormalView.setVisibility(View.VISIBLE);
        emoticonsCheckedView.setVisibility(View.INVISIBLE);
    }

    public void openFacePanel() {
        initFacePanel();
        faceContainer.setVisibility(View.VISIBLE);
        emoticonsNormalView.setVisibility(View.INVISIBLE);
        emoticonsCheckedView.setVisibility(View.VISIBLE);
        // The keyboard is hidden so it does not cover the panel; when the reply box gains focus
        // the panel closes in turn.
        hideKeyboard();
    }

    @Override
    public void onFaceClick(String content) {
        try {
            if (!"delete_expression".equals(content)) { //非删除键
                // content names a public static field of Reflect2SmileUtils whose value is the
                // emoticon's text token; an unknown name throws, and the empty catch below drops
                // that tap.
                Class clas = Class.forName("com.cn.melritia.util.Reflect2SmileUtils");
                Field field = clas.getField(content);
                // Appends only while the text is at most 6 characters under the limit, e.g. 14 of
                // 20, leaving room for a token without going past maxReplyLength.
                if (replyEditText.getText().length() <= maxReplyLength - 6) {
                    replyEditText.append(Reflect2SmileUtils.getSmiledText(this, (String) field.get(null)));
                }
            } else { // 删除键的操作
                if (!TextUtils.isEmpty(replyEditText.getText())) {
                    int selectionStart = replyEditText.getSelectionStart();// 获取光标的位置
                    if (selectionStart > 0) {
                        String body = replyEditText.getText().toString().substring(0, selectionStart);
                        // Deletion looks back from the caret to the last '['; if the text from
                        // there to the caret is a known emoticon key the whole token goes,
                        // otherwise only the one character before the caret.
                        int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情位置
                        if (lastIndexOf != -1) {
                            CharSequence cs = body.substring(lastIndexOf, selectionStart);
                            if (Reflect2SmileUtils.containsKey(cs.toString()))
                                replyEditText.getEditableText().delete(lastIndexOf, selectionStart);
                            else
                                replyEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                        } else {
                            replyEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                }
            }
        } catch (Exception e1) {
        }
    }

    @Override
    public void dispatchTouch(MotionEvent ev) {
        super.dispatchTouch(ev);
        // Called for every touch: the panel closes unless the touch lands inside the panel or on
        // the open-panel button, so tapping that button keeps the panel and lets its click open
        // it.
        if (!isTouchInView(faceContainer, ev)) { // 表情选择面板
            if (!isTouchInView(emoticonsNormalView, ev)) { // 未点击到"表情按钮"
                closeFacePanel();
            }
        }
    }

    /**
     * Bounds are inclusive: for a 100x50 view at screen (20, 300), a touch at (120, 350) counts as
     * inside and one at (121, 350) does not.
     */
    private boolean isTouchInView(View v, MotionEvent ev) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x) {
            return false;
        }
        if (ev.getX() > x + v.getWidth()) {
            return false;
        }
        if (ev.getY() < y) {
            return false;
        }
        if (ev.getY() > y + v.getHeight()) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishWithResult();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also records the result, then still passes to the parent's handling.
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dynamic_details);
        // Order matters: the lists and the intent data must be read before bindBackButton builds
        // the adapters, and the views must be bound before the header is filled.
        registerActivity();
        commentList = new ArrayList<>();
        likesList = new ArrayList<>();
        loginUserId = UserInfoPrefs.getInstance(this).getString("uid");
        // getExtras must be non-null and dynamicInfoVo present, since dynamicId is read from it
        // directly.
        anchorInfo = getIntent().getExtras().containsKey("anchorinfo") ? (Anchorinfo) getIntent()
                .getExtras().getParcelable("anchorinfo") : null;
        userId = getIntent().getStringExtra("userId");
        dynamicInfo = getIntent().getParcelableExtra("dynamicInfoVo");
        dynamicId = dynamicInfo.getDynamicId();
        screenSize = DisplaySize.getScreenSize(this);// 获得屏幕宽高
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initImageOptions();
        bindBackButton();
        initProgressView();
        setTitleText(getString(R.string.activity_dynamic_detail_title));
        // Without an author in the intent an empty Anchorinfo stands in until loadDetail fills it,
        // and binding the header is left to that path.
        if (anchorInfo == null) {
            anchorInfo = new Anchorinfo();
            loadDetail();
        } else {
            bindDetailViews();
        }
    }

    private void initImageOptions() {
        // Avatar options: default icon while loading, for empty URLs and on failure, cached in
        // memory and on disk, decoded as RGB_565 and drawn as a circle.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }
}
