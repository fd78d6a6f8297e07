/*
 * Shows a fixed four-row inbox list: news, comment messages, private chat and system messages.
 * onCreate builds the rows in msgItems in a fixed order, and every later update writes to a row by
 * its index 0–3, then calls notifyItemChanged for that position. Each onResume refreshes rows from
 * three sources: private chat and system rows come from MessageDao through delayed runnables on
 * MainHandler, the comment row from a paged session request, and the news row from a banner
 * request. Tapping a row picks a target by the row's type and passes along the lists those
 * requests last stored. The host activity must implement OnMsgCallback.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.account.MessageDao;
import com.cn.melritia.activity.DynamicCommentMsgActivity;
import com.cn.melritia.activity.MessageInfoActivity;
import com.cn.melritia.activity.NewspaperActivity;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.listener.OnMsgCallback;
import com.cn.melritia.entity.CommentVo;
import com.cn.melritia.entity.DynamicCommentMsgBean;
import com.cn.melritia.entity.GwFilesVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * <p/>消息页面
 */
public class InformationFragment extends YFragmentV4{

    /**消息列表*/
    private List<MsgItem> msgItems;
    /**适配器*/
    private RecyclerBaseAdapter<MsgItem> adapter;
    /**动态评论消息*/
    private List<DynamicCommentMsgBean> commentMsgs;
    /**最新新闻*/
    private List<GwFilesVo> newspapers;
    /**消息数据回调*/
    private OnMsgCallback callback;
    /**每页尺寸*/
    public int pageSize = 36;
    /**当前页码*/
    public int currentPage=1;
    /**总页码*/
    public int totalPages=1;

    /**
     * The arguments bundle is empty; no parameters are passed in.
     */
    public static InformationFragment newInstance(){
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The back button is hidden; the title comes from a string resource.
        View view = inflater.inflate(R.layout.layout_information, container, false);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.title)).setText(getString(R.string.inbox_msg_title));
        // Creates the adapter here; the refresh callbacks later call notifyItemChanged on it.
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are built before onCreateView so the adapter gets a non-null list. The order
        // of the adds fixes the row indexes the refresh code writes to: 0 news, 1 comments, 2
        // private chat, 3 system.
        msgItems=new ArrayList<>();
        commentMsgs =new ArrayList<>();
        newspapers =new ArrayList<>();
        // Every row starts with empty content, so fillItem shows the no-data text until a refresh
        // fills it.
        msgItems.add(new MsgItem(R.drawable.ic_msg_type_report, 1, getString(R.string.main_msg_type_report),"", "",0));
        msgItems.add(new MsgItem(R.drawable.ic_msg_type_dynamic,2,getString(R.string.main_msg_type_dynamic),"","",0));
        msgItems.add(new MsgItem(R.drawable.ic_msg_type_private_chat,3,getString(R.string.main_msg_type_pChat),"","",0));
        msgItems.add(new MsgItem(R.drawable.ic_msg_type_sys,4,getString(R.string.main_msg_type_sys),"","",0));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without OnMsgCallback fails at attach with a ClassCastException that
            // names the activity.
            callback =(OnMsgCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+"未实现OnMsgCallback接口");
        }
    }

    @Override
    public void onResume() {
        // Every resume queries all three sources again, so the rows reflect what changed while the
        // page was away.
        super.onResume();
        refreshMessages();
        loadCommentMsgs();
        loadNewspapers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The host is asked to refresh message state on both show and hide; the null check covers
        // a call before attach.
        if(callback!=null)
            callback.refreshMsgState();
    }

    /**
     * Runs later on MainHandler: looks up the latest stored message of msgType for the current
     * uid. msgType 2 writes row 2; any other value writes row 3. Any exception is logged and the
     * row keeps its old values.
     */
    private void refreshItemDelayed(final int msgType, long delayMillis) {
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    String userId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
                    MessageDao msgDao = new MessageDao(getActivity());
                    MsgData latestData = msgDao.getLatestMessage(userId, msgType);

                    if(latestData!=null) {

                        if (msgType == 2) {
                            // The private chat row shows "nickname:content".
                            msgItems.get(2).content=latestData.getUser().getNickname() + ":" + latestData.getContent();
                            msgItems.get(2).receiveTime = latestData.getTimestamp();
                            // The unread count is narrowed to int for the row.
                            msgItems.get(2).unreadCount=(int)latestData.getUnReadCount();
                            adapter.notifyItemChanged(2);
                        }else{
                            msgItems.get(3).content=latestData.getContent();
                            msgItems.get(3).receiveTime=latestData.getTimestamp();
                            msgItems.get(3).unreadCount=(int)latestData.getUnReadCount();
                            adapter.notifyItemChanged(3);
                        }
                    } else {

                        // With no stored message the row is cleared, so fillItem shows the no-data
                        // text again.
                        if (msgType == 2) {
                            msgItems.get(2).content="";
                            msgItems.get(2).receiveTime="";
                            msgItems.get(2).unreadCount=0;
                            adapter.notifyItemChanged(2);
                        }else{
                            msgItems.get(3).content="";
                            msgItems.get(3).receiveTime="";
                            msgItems.get(3).unreadCount=0;
                            adapter.notifyItemChanged(3);
                        }
                    }

                } catch (Exception e) {

                    Logger.error(e.getMessage());
                }


            }
        }, delayMillis);
    }

    public void openMessageInfo(int msgType, String msgTitle) {
        // MessageInfoActivity gets the type under "msgType" and the row name under "title".
        Intent intent=new Intent(getActivity(),MessageInfoActivity.class);
        intent.putExtra("msgType",msgType);
        intent.putExtra("title",msgTitle);
        startActivity(intent);
    }

    /**
     * <P>用来更新会话信息</P>
     */
    public void refreshMessages() {
        // Schedules two refreshes and returns at once: type 2 after 300 ms into row 2, and type 1
        // after 500 ms into row 3 through the non-2 branch.
        Logger.info("InformationFragment==updateMsg");

        //更新私信
        refreshItemDelayed(2,300);
        //更新系统消息
        refreshItemDelayed(1, 500);
    }

    private void loadCommentMsgs(){
        // Only the first page of size pageSize is asked for. The request is skipped when no user
        // is logged in, and then row 1 keeps its values.
        Page page=ApiClient.getInstance(getActivity()).buildPage(1,pageSize);
        String uid=UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String sessionId= MemberPrefs.getInstance(getActivity()).getSessionId();
        if(MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
            ApiClient.getInstance(getActivity()).requestSessionPageFlag(uid, sessionId, page, false, new ResponseCallback() {
                @Override
                public void onSuccess(Object... params) {

                    try {
                        // Status 0 means success. The same response string is parsed twice: once
                        // into Result, and again as raw JSON to read "usermsg". A missing key
                        // throws and is logged by the catch.
                        Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                        if (result != null && result.status == 0) {
                            JSONObject json = new JSONObject((String) params[0]);
                            String usermsg = json.getString("usermsg");

                            // An empty "usermsg" or "{}" counts as no messages, and the else
                            // branch clears row 1.
                            if (!StringUtils.isEmpty(usermsg) &&!"{}".equals(usermsg.trim())) {
                                Page userMsgPage = (Page) JsonUtil.parseJSonObject(Page.class, usermsg);
                                List<JsonParseInterface> list = JsonUtil.parseJSonList(DynamicCommentMsgBean.class, usermsg, "list");

                                if (userMsgPage != null) {

                                    int count = 0;

                                    // Rounds the page count up. Example: a count of 37 with
                                    // pageSize 36 gives 1 plus 1 = 2 pages. An empty count gives 0
                                    // pages.
                                    if (StringUtils.isEmpty(userMsgPage.getCount()))
                                        count = 0;
                                    else
                                        count = Integer.parseInt(userMsgPage.getCount());

                                    totalPages = count / pageSize;

                                    if (count % pageSize > 0)
                                        totalPages += 1;
                                }

                                // An empty or null list leaves commentMsgs and row 1 as they were.
                                if (list != null && list.size() > 0) {

                                    commentMsgs =(List<DynamicCommentMsgBean>) (List) list;

                                    // The row time comes from the first message in the list.
                                    CommentVo commentVo =commentMsgs.get(0).getCommentVo();

                                    int unReadCount=0;
                                    for(JsonParseInterface obj : list){

                                        DynamicCommentMsgBean bean=(DynamicCommentMsgBean)obj;

                                        // A readFlag of 0 marks a comment as unread.
                                        if(bean.getCommentVo().getReadFlag()==0)
                                            unReadCount++;
                                    }

                                    //保存未读消息状态
                                    MemberPrefs.getInstance(getActivity()).setCommentMsgUnRead(unReadCount>0);

                                    // When nothing is unread, the content is empty and fillItem
                                    // shows the no-data text with a blank time, even though
                                    // messages exist.
                                    msgItems.get(1).content=(unReadCount>0?"有未读消息":"");
                                    msgItems.get(1).receiveTime=DateUtil.formatTime(commentVo.getCommentTime());
                                    msgItems.get(1).unreadCount=unReadCount;
                                    adapter.notifyItemChanged(1);
                                }

                            } else {

                                // Clearing commentMsgs means the comment activity gets an empty
                                // list on the next tap.
                                commentMsgs =new ArrayList<>();

                                //保存未读消息状态
                                MemberPrefs.getInstance(getActivity()).setCommentMsgUnRead(false);
                                msgItems.get(1).content="";
                                msgItems.get(1).receiveTime="";
                                msgItems.get(1).unreadCount=0;
                                adapter.notifyItemChanged(1);
                            }
                        }
                    } catch (Exception e) {

                        Logger.error(e.getMessage());
                    }
                }

                // Failures are ignored; the row keeps its previous values.
                @Override
                public void onFailure() {

                }
            });
        }
    }

    private void loadNewspapers(){

        // On success, row 0 shows the first item's title and its begin time.
        ApiClient.getInstance(getActivity()).requestBannerPage(2, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {

                Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) params[0]);

                if (result != null) {

                    try {

                        if (result.status == 0) {

                            List<JsonParseInterface> list = JsonUtil.parseJSonList(GwFilesVo.class, (String) params[0], "list");
                            // A null list leaves row 0 unchanged; an empty list clears its content
                            // and time.
                            if (list != null) {
                                newspapers = (List<GwFilesVo>) (List) list;

                                msgItems.get(0).content=newspapers.size()>0?newspapers.get(0).getTitle():"";
                                // The begin time is parsed and then formatted again for display.
                                msgItems.get(0).receiveTime=newspapers.size()>0? DateUtil.formatTime(DateUtil.parseTime(newspapers.get(0).getBeginTime())):"";
                                msgItems.get(0).unreadCount=0;
                                adapter.notifyItemChanged(0);
                            }
                        }

                    } catch (Exception e) {
                        // Errors here are logged at info level, unlike the other handlers.
                        Logger.info(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void initRecyclerView(View rootView){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same msgItems list, so changing a row in place followed by
        // notifyItemChanged is enough to redraw it.
        mRecyclerView.setAdapter(adapter=new RecyclerBaseAdapter<MsgItem>(getActivity(),R.layout.lv_item_main_info,msgItems) {
            @Override
            public void fillItem(RecyclerViewHolder holder, MsgItem item) {
                holder.setImageRes(R.id.inbox_chat_icon, item.iconRes);
                holder.setTextString(R.id.inbox_chat_typeName, item.typeName);


                // Empty content shows the no-data string and a blank time.
                if(StringUtils.isEmpty(item.content)) {
                    holder.setTextString(R.id.inbox_chat_content, getString(R.string.notData_msg));
                    holder.setTextString(R.id.inbox_chat_receiveTime, "");
                }else{
                    // Non-empty content is shown through getSmiledText.
                    holder.setText2(R.id.inbox_chat_content, Reflect2SmileUtils.getSmiledText(getActivity(), item.content));
                    holder.setTextString(R.id.inbox_chat_receiveTime, item.receiveTime);
                }

                // Only the presence of unread items is shown: the indicator is visible or gone,
                // and the number is not displayed.
                if(item.unreadCount>0)
                    holder.findView(R.id.inbox_chat_unReadCount).setVisibility(View.VISIBLE);
                else
                    holder.findView(R.id.inbox_chat_unReadCount).setVisibility(View.GONE);

            }
        });
        adapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The target is chosen by the row's type field, 1–4, not by its position.
                int msgType = msgItems.get(position).type;
                String msgTitle = msgItems.get(position).typeName;
                Intent intent;
                switch (msgType) {
                    case 1:

                        // Type 1 passes the newspaper list from the last banner request; it is
                        // empty if that request never succeeded.
                        intent=new Intent(getActivity(),NewspaperActivity.class);
                        intent.setExtrasClassLoader(GwFilesVo.class.getClassLoader());
                        intent.putParcelableArrayListExtra("newspaperList",(ArrayList<? extends Parcelable>)newspapers);
                        startActivity(intent);

                        break;
                    case 2:

                        // Type 2 passes the comment list from the last session request.
                        intent=new Intent(getActivity(),DynamicCommentMsgActivity.class);
                        intent.setExtrasClassLoader(DynamicCommentMsgBean.class.getClassLoader());
                        intent.putParcelableArrayListExtra("dynamicCommentMsgBeanList",(ArrayList<? extends Parcelable>)commentMsgs);
                        startActivity(intent);

                        break;
                    case 3:
                        // Types 3 and 4 both open MessageInfoActivity with their own type and row
                        // name.
                        openMessageInfo(msgType, msgTitle);
                        break;
                    case 4:
                        openMessageInfo(msgType, msgTitle);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Mutable holder for one row; refresh code changes its package-private fields in place.
     */
    public static class MsgItem{

        public MsgItem(int iconRes,int type,String typeName,String content,String receiveTime,int unreadCount){
            this.iconRes=iconRes;
            this.type=type;
            this.typeName =typeName;
            this.content=content;
            this.receiveTime=receiveTime;
            this.unreadCount=unreadCount;
        }

        /**图片*/
        int iconRes;
        /**类型*/
        int type;
        /**类型名称*/
        String typeName;
        /**未读消息数量*/
        int unreadCount;
        /**消息内容*/
        String content;
        /**消息日期*/
        String receiveTime;

    }
}
