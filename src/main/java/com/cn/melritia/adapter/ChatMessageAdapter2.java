/*
 * Shows a private-message conversation in a list with two row layouts, one for messages this user
 * sent and one for received ones. getItemViewType chooses the layout from MsgData.isSend, and a
 * view type count of 2 lets the list recycle a row only into the same layout. getView inflates a
 * row and its holder on first use and stores the holder as the view tag; on recycle it reads the
 * holder back. Either way the row gets the matching avatar URL and the message text run through
 * Reflect2SmileUtils. Both avatars share circular image options built once in the constructor.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.List;

/**
 * 
 * 私信
 */
public class ChatMessageAdapter2 extends BaseListAdapter<MsgData> {
    private String receiverAvatarUrl;// 对方头像
    private String senderAvatarUrl;// 自己头像
    /**
     * Caches the two views of a row so recycled rows skip findViewById; stored as the row's tag.
     */
    private final class ChatViewHolder {
        TextView message;
        ImageView avatar;
    }
    private DisplayImageOptions avatarOptions;//头像的配置
    public ChatMessageAdapter2(Context context, List<MsgData> list, String receiverAvatarUrl, String senderAvatarUrl) {
        super(context, list);
        this.receiverAvatarUrl = receiverAvatarUrl;
        this.senderAvatarUrl = senderAvatarUrl;
        initOptions();
    }

    private void initOptions() {
        // The default user icon stands in while loading, for an empty URI and on failure, and
        // CircleBitmapDisplayer draws the avatar round.
        avatarOptions = new DisplayImageOptions.Builder()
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

    /**
     * Every received row shows the same receiver avatar; any exception is printed and swallowed so
     * one bad message does not stop getView.
     */
    private void bindReceived(ChatViewHolder holder, MsgData msgData) {
        try {
            ImageLoader.getInstance().displayImage(receiverAvatarUrl, holder.avatar, avatarOptions);
            holder.message.setText(Reflect2SmileUtils.getSmiledText(context,msgData.getContent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Every sent row shows this user's avatar, with the same exception handling as received rows.
     */
    private void bindSent(ChatViewHolder holder, MsgData msgData) {
        try {
            ImageLoader.getInstance().displayImage(senderAvatarUrl, holder.avatar, avatarOptions);
            holder.message.setText(Reflect2SmileUtils.getSmiledText(context,msgData.getContent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollIdle(AbsListView view) {
        super.onScrollIdle(view);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means sent and 1 received; both values lie in 0..getViewTypeCount()-1, as BaseAdapter
        // requires.
        return items.get(position).isSend() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        MsgData msgData = items.get(position);
        int itemViewType = getItemViewType(position);
        // A new row is inflated for its type, bound, and only then tagged with its holder.
        if (contentView == null) {
            switch (itemViewType) {
                case 0://发送
                    ChatViewHolder chatViewHolder = new ChatViewHolder();
                    contentView = inflater.inflate(R.layout.row_new_chat_send,viewGroup, false);
                    chatViewHolder.message = (TextView) contentView.findViewById(R.id.inbox_lv_item_msg);
                    chatViewHolder.avatar = (ImageView) contentView.findViewById(R.id.inbox_lv_item_avatar);
                    bindSent(chatViewHolder, msgData);
                    contentView.setTag(chatViewHolder);
                    break;
                case 1://接受到
                    ChatViewHolder chatViewHolder1 = new ChatViewHolder();
                    contentView = inflater.inflate(R.layout.row_new_chat_receive, viewGroup, false);
                    chatViewHolder1.message = (TextView) contentView
                            .findViewById(R.id.inbox_lv_item_msg);
                    chatViewHolder1.avatar = (ImageView) contentView.findViewById(R.id.inbox_lv_item_avatar);
                    bindReceived(chatViewHolder1, msgData);
                    contentView.setTag(chatViewHolder1);
                    break;
            }
        } else {
            // A recycled view always comes from the same view type, so the tagged holder matches
            // the layout being bound.
            switch (itemViewType) {
                case 0://发送
                    try {
                        ChatViewHolder holder1 = (ChatViewHolder) contentView.getTag();
                        bindSent(holder1, msgData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://接受到
                    try {
                        ChatViewHolder holder1 = (ChatViewHolder) contentView.getTag();
                        bindReceived(holder1, msgData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return contentView;
    }
}
