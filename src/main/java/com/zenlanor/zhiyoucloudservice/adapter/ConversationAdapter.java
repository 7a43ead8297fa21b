/*
 * Shows a conversation list in a RecyclerView, one row per ConversationInfo held in an internal
 * list. setConversations and appendConversations fill that list. bindConversation maps OS,
 * platform, visitor name, last message, time and unread count onto each row, and onMessageReceived
 * updates a matching row in place when an IM message arrives. Unread counts are kept in step with
 * the MainActivity badge: a new message raises both, and tapping a row clears that row and
 * recomputes the total before opening ChatActivity. The context must be a MainActivity, because
 * both paths cast it.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.activity.ChatActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgBodyContent;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgBodyDetail;
import com.zenlanor.zhiyoucloudservice.bean.MessageInfo;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {
    /**
     * Rows in display order; the positions given to bind and to click handlers index this list.
     */
    private LinkedList<ConversationInfo> conversations;
    private LayoutInflater inflater;
    private Context context;

    public ConversationAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        conversations = new LinkedList<>();
    }

    @Override
    public ConversationAdapter.ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ConversationAdapter.ConversationViewHolder holder, int position) {
        bindConversation(holder, position);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public ConversationAdapter.ConversationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false);
        return new ConversationAdapter.ConversationViewHolder(view);
    }

    public void bindConversation(final ConversationViewHolder holder, final int position) {
        final ConversationInfo conversation = conversations.get(position);
        // Codes 1 and 2 get the phone background and codes 3 to 7 the PC background. Values
        // outside 1-7, like platform values outside 1-5 below, leave those views untouched.
        switch (conversation.getOs()) {
            //1IOS  2 安卓  3Windows  4H5  5MAC  6Win平台 7LINUX
            case 1:
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_phone);
                holder.osView.setText("IOS");
                break;
            case 2:
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_phone);
                holder.osView.setText("安卓");
                break;
            case 3://咨询电脑的
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_pc);
                holder.osView.setText("Windows");
                break;
            case 4://H5
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_pc);
                holder.osView.setText("H5");
                break;
            case 5:
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_pc);
                holder.osView.setText("MAC");
                break;
            case 6:
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_pc);
                holder.osView.setText("WIN平台");
                break;
            case 7:
                holder.headLayout.setBackgroundResource(R.drawable.ic_chat_item_pc);
                holder.osView.setText("LINUX");
                break;
        }
        switch (conversation.getPlat()) {
            case 1:
                holder.platformView.setText("SDK");
                break;
            case 2:
                holder.platformView.setText("微信");
                break;
            case 3:
                holder.platformView.setText("微博");
                break;
            case 4:
                holder.platformView.setText("Wap网页");
                break;
            case 5:
                holder.platformView.setText("网页");
                break;
        }
        // Prefers the visitor account and falls back to visitorNo when the account is null or
        // empty. A non-zero VIP level is appended, e.g. account "guest01" with level 3 shows
        // "guest01(3) " including the trailing space.
        if (!TextUtils.isEmpty(conversation.getVisitorAccount())) {
            if (conversation.getVipLevel() == 0) {
                holder.nameView.setText(conversation.getVisitorAccount());
            } else {
                holder.nameView.setText(conversation.getVisitorAccount() + "(" + conversation.getVipLevel() + ") ");
            }
        } else {
            if (conversation.getVipLevel() == 0) {
                holder.nameView.setText(conversation.getVisitorNo());
            } else {
                holder.nameView.setText(conversation.getVisitorNo() + "(" + conversation.getVipLevel() + ") ");
            }
        }

        holder.productView.setText(conversation.getProductName());
        // A null recent message or an unlisted msgType clears the text, and a null msgType throws
        // in the string switch. TEXT and EVENT need a non-null
        // getMsgContent().
        if (conversation.getRecentMsgContent() != null) {
            switch (conversation.getRecentMsgContent().getMsgType()) {
                case "TEXT":
                    holder.descView.setText(conversation.getRecentMsgContent().getMsgContent().getContent());
                    break;
                case "IMAGE":
                    holder.descView.setText("[图片]");
                    break;
                case "VOICE":
                    holder.descView.setText("[语音]");
                    break;
                case "EVENT":
                    holder.descView.setText(conversation.getRecentMsgContent().getMsgContent().getContent());
                    break;
                default:
                    holder.descView.setText("");
                    break;
            }
        } else {
            holder.descView.setText("");
        }
        // Passes a fresh HH:mm formatter to TimeUtils, so the update time shows as hour and
        // minute, e.g. 14:05.
        holder.timeView.setText(TimeUtils.formatWithFormat(conversation.getUpdatedTime(), new SimpleDateFormat("HH:mm")));
        long userUnReadCount = conversation.getUserUnReadCount();
        // Counts above zero are shown after a cast to int. Zero or less hides the badge without
        // animation, so a reused holder does not keep a previous row's count.
        if (userUnReadCount > 0) {
            holder.badgeView.setBadgeNumber((int) userUnReadCount);
        } else {
            holder.badgeView.hide(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears this row's unread count, then sums every row so the MainActivity badge
                // matches the list. E.g. with rows at 2, 3 and 1 unread, tapping the 3 leaves a
                // total of 3.
                holder.badgeView.hide(false);
                ConversationInfo info = conversations.get(position);
                info.setUserUnReadCount(0);
                long totalUnReadCount = 0;
                for (ConversationInfo conversation : conversations) {
                    totalUnReadCount += conversation.getUserUnReadCount();
                }
                ((MainActivity) context).setBadgeCount((int) totalUnReadCount);
                // The stored user id defaults to -1 when absent and must be stored as a Long for
                // the cast. The last ChatActivity argument is false only when that id equals the
                // conversation's userId.
                long userId = (Long) SpUtils.get(context, ApiConstants.userIdKey(), -1L);
                if (userId == conversation.getUserId()) {
                    ChatActivity.start(context, conversation, false);
                } else {
                    ChatActivity.start(context, conversation, true);
                }
            }
        });
    }


    /**
     * Looks up each child view once per holder, so binding only sets values. The badge is drawn
     * over the R.id.root view at its bottom end corner.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headLayout;
        private TextView osView;
        private TextView platformView;
        private TextView nameView;
        private TextView descView;
        private TextView timeView;
        private TextView productView;
        private q.rorbin.badgeview.Badge badgeView;

        private View itemView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headLayout = (LinearLayout) itemView.findViewById(R.id.ll_head);
            osView = (TextView) itemView.findViewById(R.id.tv_os);
            platformView = (TextView) itemView.findViewById(R.id.tv_plateform);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            productView = (TextView) itemView.findViewById(R.id.tv_products);
            badgeView = new QBadgeView(context).bindTarget(itemView.findViewById(R.id.root));
            badgeView.setBadgeGravity(Gravity.END | Gravity.BOTTOM);
            badgeView.setBadgeTextSize(12f, true);
            badgeView.setBadgePadding(4f, true);
        }
    }

    /**
     * Copies the given items into the internal list and redraws every row; appendConversations
     * adds to the end instead. Neither method drops duplicates.
     */
    public void setConversations(List<ConversationInfo> conversations) {
        this.conversations.clear();
        this.conversations.addAll(conversations);
        notifyDataSetChanged();
    }

    public void appendConversations(List<ConversationInfo> conversations) {
        this.conversations.addAll(conversations);
        notifyDataSetChanged();
    }

    /**
     * Scans for the first conversation whose sessionId equals the message's and stops there. Every
     * conversation needs a non-null sessionId, and the message needs at least one content entry. A
     * message for a session not in the list changes nothing, though the rows are still redrawn.
     */
    public void onMessageReceived(MessageInfo message) {
        int len = conversations.size();
        Logger.info("addbadge", "listsize:" + len);
        for (int i = 0; i < len; i++) {
            if (conversations.get(i).getSessionId().equals(message.getImMsgHeader().getSessionId())) {
                // The preview is rebuilt from the first content entry's type and text only, and it
                // replaces whatever the row showed before.
                IMMsgBodyDetail detail=new IMMsgBodyDetail();
                detail.setContent(message.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                IMMsgBodyContent bodyContent=new IMMsgBodyContent();
                bodyContent.setMsgType(message.getImMsgBody().getContent().get(0).getMsgType());
                bodyContent.setMsgContent(detail);
                conversations.get(i).setRecentMsgContent(bodyContent);
                // Both counts rise by one, e.g. a row at 2 unread with a MainActivity badge of 5
                // becomes 3 and 6. Messages with owner type 2 update the preview only.
                if (message.getImMsgHeader().getMsgOwnerType() != 2) {//时发送给客服的我才更新badge
                    long userUnReadCount = conversations.get(i).getUserUnReadCount();
                    conversations.get(i).setUserUnReadCount(userUnReadCount + 1);
                    int badgeCount = ((MainActivity) context).getBadgeCount();
                    ((MainActivity) context).setBadgeCount(badgeCount + 1);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

}
