/*
 * Drives the detail screen of a single dynamic: it fetches the comment list, the likers list and
 * the publisher's anchor info, and sends requests to comment, reply, like, follow, report or
 * delete. All requests go through ApiClient with a ResponseCallback. Every success handler parses
 * values[0] as a Result, treats status 0 as success and otherwise toasts result.decr. Results are
 * written into state inherited from DynamicDetailsBaseActivity, such as commentList, commentPage,
 * likesList, likesPage, replyTarget and the counts in dynamicInfo, and are then pushed to the
 * adapters and count views. onCreate sets likesLoadable before loading the first likers page, so
 * that page replaces the list rather than being appended to it.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.dialog.CommentMoreDialog;
import com.cn.melritia.dialog.DynamicMoreDialog;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.CommentVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the base class hooks (loadLikes, loadComments, sendComment, onCommentReply, report,
 * likeDynamic and others) by issuing network requests, and updates the inherited views when the
 * responses arrive.
 */
public class DynamicDetailsActivity extends DynamicDetailsBaseActivity {

    /** 删除评论 */
    private void deleteComment(int position, long commentId) {
        // Progress is shown before the request, and both callbacks hide it again, so a failed
        // request does not leave the indicator on screen.
        showProgress(true);
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        // The comment is identified by the inherited dynamicId plus commentId, along with the uid
        // and session id read from the preference stores.
        ApiClient.getInstance(this).requestDynamicComment(userId, sessionId, dynamicId, commentId, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    showProgress(false);
                    // values[0] is the raw JSON response string. If it cannot be parsed into a
                    // Result, the user gets request_fail and nothing local changes.
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToastByResId(R.string.request_fail);
                        return;
                    }
                    if (result.status == 0) {
                        showToastByResId(R.string.dynamic_delete_succeed);
                        // The entry is looked up by commentId, since commentList may have changed
                        // since the comment dialog opened.
                        for (int i = 0; i < commentList.size(); i++) {
                            if (commentList.get(i).getCommentId() == commentId) {
                                // The loop breaks straight after the removal, so at most one entry
                                // is removed and the shifted indices are never visited.
                                commentList.remove(i);
                                break;
                            }
                        }
                        commentAdapter.setItems(commentList);
                        int count = dynamicInfo.getCommentTotalNum();
                        // The local total never goes below zero. A total already at 0 stays 0
                        // instead of becoming -1.
                        if (count > 0) {
                            count--;
                        }
                        dynamicInfo.setCommentTotalNum(count);
                        replyCountView.setText(String.valueOf(dynamicInfo.getCommentTotalNum()));
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    // Parse or cast errors are only logged. Progress was already hidden as the
                    // first step of the try block.
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /*
     * 举报用户动态和评论
     *
     * @param commentId --‘commentId’为评论Id，如果content="1"，commentId=0，恒0即可
     *
     * @param content 如果是动态投诉content=1，如果举报的是评论，content=2
     */
    private void submitReport(long commentId, int content, String report) {
        // Shared by reportComment (content 2 with the comment's id) and reportDynamic (content 1
        // with commentId 0).
        showProgress(true);
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        // Both callers in this class pass an empty report reason.
        ApiClient.getInstance(this).requestAccusation(userId, sessionId, dynamicId, commentId, content, report, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    showProgress(false);
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToast(getString(R.string.request_fail));
                        return;
                    }
                    // A successful report only shows a toast. No list or count is changed.
                    if (result.status == 0) {
                        showToast(getString(R.string.dynamic_report_succeed));
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /** 举报评论 */
    private void reportComment(long commentId, String report) {
        submitReport(commentId, 2, report);
    }

    /** 发送评论 */
    private void sendComment(String content, long toCommentId, long dynamicId, int toCommentUserId) {
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        // When the user is not logged in, nothing is sent and no message is shown.
        if (MemberPrefs.getInstance(this).getIfUserLogin()) {
            showProgress(true);
            // toCommentUserId works as a flag here. sendComment(String) passes 1 for a reply to an
            // existing comment and 0 for a new top-level comment, and toCommentId is 0 in the
            // latter case.
            ApiClient.getInstance(this).requestPublishComment(userId, sessionId, content, toCommentId, dynamicId,
                    toCommentUserId, new ResponseCallback() {
                        @Override
                        public void onFailure() {
                            showProgress(false);
                        }

                        @Override
                        public void onSuccess(Object... values) {
                            try {
                                showProgress(false);
                                final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                                if (null == result) {
                                    showToast(getString(R.string.request_fail));
                                    return;
                                }
                                if (result.status == 0) {
                                    // The same flag picks the toast, so a reply and a new comment
                                    // get different success texts.
                                    showToast(toCommentUserId == 1 ? getString(R.string.dynamic_toCommentUser_succeed)
                                            : getString(R.string.dynamic_comment_succeed));
                                    refreshComments();
                                    // Clearing replyTarget and restoring the default hint makes
                                    // the next send a top-level comment again.
                                    replyTarget = null;
                                    replyEditText.setHint(getString(R.string.dynamic_detail_reply_hint));
                                    // The total is bumped locally by one. A later requestComments
                                    // response replaces it with the server's count.
                                    dynamicInfo.setCommentTotalNum(dynamicInfo.getCommentTotalNum() + 1);
                                    replyCountView.setText(String.valueOf(dynamicInfo.getCommentTotalNum()));
                                } else {
                                    showToast(result.decr);
                                }
                            } catch (Exception e) {
                                Logger.error(e.getMessage());
                            }
                        }
                    });
        }
    }

    private void sendAttentionBroadcast(boolean isShowFailToast) {
        Logger.info("sendGetAttentionBReceiver");
        Intent intent = new Intent();
        // The action string comes from AppInfoUtil, and isShowFailToast travels as an extra for
        // whichever receiver handles it.
        intent.setAction(AppInfoUtil.getAttentionAction(this));
        intent.putExtra("isShowFailToast", isShowFailToast);
        sendBroadcast(intent);
    }

    /*
     * 获取赞的用户列表
     *
     * @param position 页码
     */
    private void requestLikers(int position) {
        // position is the page index, 1 for the first page. likesItem is the page size.
        final Page page = ApiClient.getInstance(this).buildPage(position, likesItem);
        ApiClient.getInstance(this).requestDynamicPage(page, dynamicId, new ResponseCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    // The status is checked on the whole response first. The same string is then
                    // parsed again to extract the "users" object.
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToast(getString(R.string.request_fail));
                        return;
                    }
                    if (result.status == 0) {
                        // The "users" object supplies the total count, and its "list" array
                        // supplies the Anchorinfo entries. A missing "users" key throws
                        // JSONException, which the catch below only prints.
                        final Page likers = (Page) JsonUtil.parseJSonObject(Page.class,
                                new JSONObject((String) values[0]).getJSONObject("users").toString());
                        List<Anchorinfo> likes = JsonUtil.parseJSonList(Anchorinfo.class,
                                new JSONObject((String) values[0]).getJSONObject("users").toString(), "list");
                        // When the list cannot be parsed, neither the counts nor the adapter are
                        // touched, even if the page count was readable.
                        if (likes != null) {
                            if (null != likers) {
                                // An empty count is taken as 0. A non-numeric count throws
                                // NumberFormatException, which the catch block prints.
                                int realTotalCount = StringUtils.isEmpty(likers.getCount()) ? 0
                                        : Integer.parseInt(likers.getCount());
                                // Page count is rounded up: 25 likers at 10 per page gives 25 / 10
                                // = 2, and the remainder 5 adds a third page. likesItem must
                                // be non-zero.
                                likesTotalPages = realTotalCount / likesItem;
                                if (realTotalCount % likesItem > 0)
                                    likesTotalPages += 1;
                                // PrizeTotalNum holds the server's likers total, so this
                                // overwrites any local increment made by likeDynamic2.
                                dynamicInfo.setPrizeTotalNum(realTotalCount);
                            }
                            // likesLoadable selects replace or append. A first load replaces the
                            // list and sets likesPage to 2, the next page to fetch. Each later
                            // page appends and advances it, for example from 2 to 3.
                            if (likesLoadable) {
                                likesList = likes;
                                likesPage = 2;
                            } else {
                                likesList.addAll(likes);
                                likesPage++;
                            }
                            likesAdapter.setItems(likesList);
                            likesCountView.setText(String.valueOf(dynamicInfo.getPrizeTotalNum()));
                            // This runs after likesTotalPages and likesList are updated, so it
                            // sees the new values.
                            updateLikesMoreHint();
                        }
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /** 获取动态的评论列表 */
    private void requestComments(int pageSize) {
        // The argument goes where requestLikers passes its page index, and dynamicItem is the
        // per-page size.
        final Page page = ApiClient.getInstance(this).buildPage(pageSize, dynamicItem);
        ApiClient.getInstance(this).requestDynamicDetail(page, dynamicId, new ResponseCallback() {
            @Override
            public void onFailure() {
                // stopLoading runs on both failure and success, so the loading state ends either
                // way.
                stopLoading();
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    stopLoading();
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToast(getString(R.string.request_fail));
                        return;
                    }
                    if (result.status == 0) {
                        // Comments come from the "comment" object: the count from that object
                        // itself and the items from its "commentvos" array.
                        final Page comments = (Page) JsonUtil.parseJSonObject(Page.class,
                                new JSONObject((String) values[0]).getJSONObject("comment").toString());
                        List<CommentVo> list = JsonUtil.parseJSonList(CommentVo.class,
                                new JSONObject((String) values[0]).getJSONObject("comment").toString(), "commentvos");
                        // Unlike the likers handler, the comment total and page count are updated
                        // even when the item list fails to parse.
                        if (comments != null) {
                            int realTotalCount = StringUtils.isEmpty(comments.getCount()) ? 0
                                    : Integer.parseInt(comments.getCount());
                            // Rounded up like the likers count: 31 comments at 10 per page gives 3
                            // + 1 = 4 pages. dynamicItem must be non-zero.
                            commentTotalPages = realTotalCount / dynamicItem;
                            if (realTotalCount % dynamicItem > 0)
                                commentTotalPages += 1;
                            dynamicInfo.setCommentTotalNum(realTotalCount);
                        }
                        if (list != null) {
                            // refreshing selects replace or append, the same way likesLoadable
                            // does for likers. After a refresh, commentPage is 2, the next page to
                            // request.
                            if (refreshing) {
                                commentList = list;
                                commentPage = 2;
                            } else {
                                commentList.addAll(list);
                                commentPage++;
                            }
                            commentAdapter.setItems(commentList);
                        }
                        // The count view is refreshed even when no items were parsed, so it still
                        // shows the server total.
                        replyCountView.setText(String.valueOf(dynamicInfo.getCommentTotalNum()));
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * 发布者:关注用户
     *
     * @param followee
     *            被关注者Id
     */
    private void followAnchor(String followee) {
        // Follows the publisher as the logged-in user, taking the follower id from UserInfoPrefs.
        showProgress(true);
        String follower = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        ApiClient.getInstance(this).requestAttention(follower, followee, sessionId, 1, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    showProgress(false);
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToastByResId(R.string.toast_attention_fail);
                        return;
                    }
                    if (result.status == 0) {
                        showToastByResId(R.string.toast_attention_succeed);
                        // Records the pair in the application-wide stringCache, keyed by followee
                        // with the follower as the value.
                        MelritiaApplication.getInstance().stringCache.put(followee, follower);
                        // attentionChanged is left for the base class. The follow button view is
                        // then hidden so it cannot be tapped twice.
                        attentionChanged = true;
                        findViewById(R.id.dynamic_attention_live).setVisibility(View.GONE);
                        // 发送关注状态变化广播
                        sendAttentionBroadcast(true);
                        // A user info refresh broadcast is sent in addition to the follow
                        // broadcast.
                        sendGetUserInfoBroadcast();
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * 举报用户动态
     *
     * @param report
     *            投诉理由
     */
    private void reportDynamic(String report) {
        submitReport(0, 1, report);
    }

    /**
     * 删除用户动态
     */
    private void deleteDynamicRequest() {
        showProgress(true);
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        // The delete is sent through requestDynamicInfo using the current user's uid, the session
        // id and the inherited dynamicId.
        ApiClient.getInstance(this).requestDynamicInfo(userId, sessionId, dynamicId, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    showProgress(false);
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToast(getString(R.string.request_fail));
                        return;
                    }
                    if (result.status == 0) {
                        showToast(getString(R.string.dynamic_delete_succeed));
                        // isUpdated is set before finishWithResult, so the result handed back
                        // already reflects the deletion.
                        sendGetUserInfoBroadcast();
                        isUpdated = true;
                        finishWithResult();
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /** 点赞 */
    private void likeDynamic2() {
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        // Like sendComment, this is skipped without any message when the user is not logged in.
        if (MemberPrefs.getInstance(this).getIfUserLogin()) {
            showProgress(true);
            ApiClient.getInstance(this).requestFavourite(userId, sessionId, 0, dynamicId, new ResponseCallback() {
                @Override
                public void onFailure() {
                    showProgress(false);
                }

                @Override
                public void onSuccess(Object... values) {
                    try {
                        showProgress(false);
                        final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                        if (null == result) {
                            showToast(getString(R.string.request_fail));
                            return;
                        }
                        if (result.status == 0) {
                            showToast(getString(R.string.dynamic_like_succeed));
                            // The count is bumped locally for immediate feedback. The likers
                            // reload below then replaces it with the server total.
                            dynamicInfo.setPrizeTotalNum(dynamicInfo.getPrizeTotalNum() + 1);
                            likesCountView.setText(String.valueOf(dynamicInfo.getPrizeTotalNum()));
                            // likesLoadable is set before requesting page 1, so the response
                            // replaces likesList instead of appending a duplicate first page.
                            likesLoadable = true;
                            requestLikers(1);
                        } else {
                            showToast(result.decr);
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
            });
        }
    }

    private void checkDynamicStatus() {
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        if (MemberPrefs.getInstance(this).getIfUserLogin()) {
            // Only sent for a logged-in user. Failures and unparsable responses end without any
            // toast.
            ApiClient.getInstance(this).requestDynamicInfoByUser(userId, sessionId, dynamicId, new ResponseCallback() {

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(Object... values) {
                    try {
                        final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                        if (null == result) {
                            return;
                        }
                        int status = result.status;
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 加载赞用户列表
     */
    @Override
    public void loadLikes(int position) {
        // Forwards the page index from the base class unchanged.
        requestLikers(position);
    }

    @Override
    public void onCommentMore(final int position, final CommentVo comment) {
        // The dialog's callbacks capture position and this activity. Deleting uses the comment id
        // that the dialog passes back.
        new CommentMoreDialog(this, R.style.Theme_dialog, comment, new CommentMoreDialog.CommentMoreListener() {

            @Override
            public void onReportComment(long id) {
                // Comment reports are sent with an empty reason.
                reportComment(id, "");
            }

            @Override
            public void onDeleteComment(long id) {
                deleteComment(position, id);
            }
        }).show();
    }

    /** 删除用户动态 */
    @Override
    public void deleteDynamic() {
        deleteDynamicRequest();
    }

    @Override
    public void loadComments(int position) {
        requestComments(position);
    }

    @Override
    public void onCommentReply(int position, CommentVo comment) {
        // Stored so that the next sendComment(String) goes out as a reply to this comment and not
        // as a new comment.
        replyTarget = comment;
        Logger.info("replyCommentItem", replyTarget);
        replyEditText.requestFocus();
        showKeyboard();
        // The hint names the comment's author, so the user can see who the reply is for.
        replyEditText.setHint(String.format(getString(R.string.dynamic_comment_reply2item), comment.getNickname()));
    }

    @Override
    public void sendComment(String content) {
        // Example: with replyTarget null the call sends (content, 0, dynamicId, 0). With
        // replyTarget holding comment 57 it sends (content, 57, dynamicId, 1).
        final boolean publish = (replyTarget == null);
        // toString is only called when replyTarget is non-null, so logging a new comment cannot
        // throw.
        Logger.info("waitReplyCommentVo", replyTarget, (publish ? "null" : replyTarget.toString()));
        sendComment(content, publish ? 0 : replyTarget.getCommentId(), dynamicId, publish ? 0 : 1);
    }

    @Override
    public void report() {
        // The dialog's only action reports the whole dynamic, with an empty reason.
        new DynamicMoreDialog(this, R.style.Theme_dialog, new DynamicMoreDialog.DynamicMoreListener() {

            @Override
            public void onReport() {
                reportDynamic("");
            }
        }).show();
    }

    @Override
    public void attentionUser(String id) {
        followAnchor(id);
    }

    @Override
    public void likeDynamic() {
        likeDynamic2();
    }

    @Override
    public void loadDetail() {
        showProgress(true);
        // Uses the inherited userId field, not the uid from preferences, and passes an empty
        // second argument.
        ApiClient.getInstance(this).requestAnchorRoomOptional(userId, "", new ResponseCallback() {

            @Override
            public void onFailure() {
                // Even hiding the progress indicator is guarded, so an exception there is only
                // logged.
                try {
                    showProgress(false);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    showProgress(false);
                    final Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (null == result) {
                        showToastByResId(R.string.toast_getAnchorinfo_fail);
                        return;
                    }
                    if (result.status == 0) {
                        // Anchorinfo is parsed from the whole response. bindDetailViews runs only
                        // after anchorInfo is assigned.
                        anchorInfo = (Anchorinfo) JsonUtil.parseJSonObject(Anchorinfo.class, (String) values[0]);
                        bindDetailViews();
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /** 广播通知重新获取用户信息 */
    public void sendGetUserInfoBroadcast() {
        Logger.info("sendBroadcast2GetUserInfo");
        Intent intent = new Intent();
        // This broadcast carries no extras, only the action string supplied by AppInfoUtil.
        intent.setAction(AppInfoUtil.getUserInfoAction(this));
        sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // likesLoadable must be set before loadLikes(1), so the first likers page replaces
        // likesList.
        likesLoadable = true;
        refreshComments();
        loadLikes(1);
        checkDynamicStatus();
    }

}
