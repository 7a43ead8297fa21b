/*
 * Backs the chat screen's RecyclerView: it holds the message list, picks a row layout from the
 * type of each message's first content item, and fills text, image, voice or event rows. The type
 * test in getItemViewType and the holder-class test in onBindViewHolder must agree, because
 * binding casts by holder class. The list itself changes only through setMessages, addMessage,
 * prependMessages and updateImageMessage, and each of these notifies the RecyclerView. The
 * constructor measures the screen once to fix the voice bubble width range. Taps on voice bubbles
 * go out through ItemClickListener, and taps on pictures open a preview directly.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgBodyContent;
import com.zenlanor.zhiyoucloudservice.bean.MessageInfo;
import com.zenlanor.zhiyoucloudservice.other.GlideRequests;
import com.zenlanor.zhiyoucloudservice.util.FaceManager;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;
import com.zenlanor.zhiyoucloudservice.view.BubbleImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线聊天消息列表适配器
 */
public class ChatMessageAdapter extends RecyclerView.Adapter {

    /**
     * Cast to Activity when an image is tapped, so the adapter must be built with an Activity
     * context.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: callers' lists are copied in by setMessages and prependMessages, and
     * their references are never kept.
     */
    private List<MessageInfo> messages;
    private int maxBubbleWidth; // 语音气泡最大宽度
    private int minBubbleWidth; // 语音气泡最小宽度
    private GlideRequests imageLoader;
    /**
     * Null until setItemClickListener is called; voice rows read it at click time, so it can be
     * set after rows are bound.
     */
    private ItemClickListener itemClickListener;

    /**
     * These are used as switch case labels in onCreateViewHolder, so they must stay compile-time
     * constants and distinct. FILE and RICH_TEXT get their own values but no layout of their own.
     */
    private final int viewTypeText = 1;
    private final int viewTypeImage = 2;
    private final int viewTypeVoice = 3;
    private final int viewTypeFile = 4;
    private final int viewTypeRichText = 5;
    private final int viewTypeEvent = 6;

    public ChatMessageAdapter(Context context, GlideRequests imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        messages = new ArrayList<>();

        // The default display's width is read once and never recomputed. For example, a 720 px
        // wide screen gives a voice bubble range of 144 px (20%) to 360 px (50%).
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        maxBubbleWidth = (int) (dm.widthPixels * 0.5f);
        minBubbleWidth = (int) (dm.widthPixels * 0.2f);
    }

    /**
     * One layout holds both a mine bubble and an other bubble; binding shows one and hides the
     * other.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView mineMessageText;
        private TextView otherMessageText;

        public TextViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_msg_time);
            otherMessageText = (TextView) itemView.findViewById(R.id.tv_message_other);
            mineMessageText = (TextView) itemView.findViewById(R.id.tv_message_mine);
        }
    }

    /**
     * Has only the other-side bubble, and the bubble, not the whole row, reports clicks.
     */
    public class VoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private LinearLayout voiceLeftLayout;
        private TextView otherMessageText;
        private TextView durationText;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_msg_time);
            voiceLeftLayout = (LinearLayout) itemView.findViewById(R.id.ll_voice_left);
            otherMessageText = (TextView) itemView.findViewById(R.id.tv_message_other);
            durationText = (TextView) itemView.findViewById(R.id.tv_voice_duration);
            voiceLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update
                        // is pending, and the listener receives that value unchanged.
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The upload progress bar and error icon are used only for images on the mine side.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private BubbleImageView fromOthersImage;
        private BubbleImageView fromMineImage;
        private ProgressBar uploadProgress;
        private ImageView uploadErrorIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_msg_time);
            fromOthersImage = (BubbleImageView) itemView.findViewById(R.id.biv_pic_from_others);
            fromMineImage = (BubbleImageView) itemView.findViewById(R.id.biv_pic_from_mine);
            uploadProgress = (ProgressBar) itemView.findViewById(R.id.pb_pic_from_mine);
            uploadErrorIcon = (ImageView) itemView.findViewById(R.id.iv_upload_error);
        }
    }

    /**
     * Shows a time and one plain text line; its layout is the fallback for every type without a
     * layout of its own.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView eventText;

        public EventViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_msg_time);
            eventText = (TextView) itemView.findViewById(R.id.tv_message_event);
        }
    }

    /**
     * Only the first content item decides the type, so each message needs a non-empty content list
     * with a non-null type. The comparison is case sensitive: any string other than the five
     * listed, such as "text" in lower case, maps to viewTypeEvent.
     */
    @Override
    public int getItemViewType(int position) {

        // 根据消息数据结构中的类型字段判断
        String msgType = messages.get(position).getImMsgBody().getContent().get(0).getMsgType();
        if (msgType.equals("TEXT")) {
            return viewTypeText;
        } else if (msgType.equals("IMAGE")) {
            return viewTypeImage;
        } else if (msgType.equals("VOICE")) {
            return viewTypeVoice;
        } else if (msgType.equals("FILE")) {
            return viewTypeFile;
        } else if (msgType.equals("RICH_TEXT")) {
            return viewTypeRichText;
        } else { // event
            return viewTypeEvent;
        }

    }

    /**
     * viewType comes from getItemViewType. Because the file and rich-text values have no case and
     * fall to default, holder is never null when returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {

            case viewTypeText:
                View textView = inflater.inflate(R.layout.item_chat_message, parent, false);
                holder = new TextViewHolder(textView);
                break;
            case viewTypeImage:
                // 图片消息
                View imageView = inflater.inflate(R.layout.item_chat_image, parent, false);
                holder = new ImageViewHolder(imageView);
                break;
            case viewTypeVoice:
                // 语音消息
                View voiceView = inflater.inflate(R.layout.item_chat_voice, parent, false);
                holder = new VoiceViewHolder(voiceView);
                break;
            case viewTypeEvent:
            default:
                // 事件消息, also FILE and RICH_TEXT
                View eventView = inflater.inflate(R.layout.item_chat_event, parent, false);
                holder = new EventViewHolder(eventView);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, which matches the layout onCreateViewHolder made
        // for this position's view type.
        MessageInfo currentMsg = messages.get(position);

        // 文本消息
        if (holder instanceof TextViewHolder) {
            // Owner types 1 and 2 both render on the mine side, and any other owner type renders
            // on the other side. Both branches set both visibilities because a recycled holder
            // keeps its last state.
            if (currentMsg.getImMsgHeader().getMsgOwnerType() == 1 || currentMsg.getImMsgHeader().getMsgOwnerType() == 2) {

                TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.timeText.setText(TimeUtils.formatDateTime(currentMsg.getImMsgProperty().getCreatedTime()));
                textViewHolder.mineMessageText.setVisibility(View.VISIBLE);
                textViewHolder.otherMessageText.setVisibility(View.GONE);
                // FaceManager builds the displayed spannable from the raw text content, given the
                // target view's text size.
                SpannableStringBuilder sb = FaceManager.getInstance(context).buildSpannable(currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getContent(),
                        textViewHolder.mineMessageText.getTextSize());
                textViewHolder.mineMessageText.setText(sb);
            } else {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.timeText.setText(TimeUtils.formatDateTime(currentMsg.getImMsgProperty().getCreatedTime()));
                textViewHolder.mineMessageText.setVisibility(View.GONE);
                textViewHolder.otherMessageText.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = FaceManager.getInstance(context).buildSpannable(currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getContent(),
                        textViewHolder.otherMessageText.getTextSize());
                textViewHolder.otherMessageText.setText(sb);
            }
        }

        // 图片消息
        else if (holder instanceof ImageViewHolder) {
            // Declared final so the click listeners below can capture it; the same URL is both
            // loaded and previewed.
            final String imageUrl = currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getUrl();

            // Unlike text rows, only owner type 1 counts as mine here, so owner type 2 images show
            // on the other side.
            if (currentMsg.getImMsgHeader().getMsgOwnerType() == 1) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.timeText.setText(TimeUtils.formatDateTime(currentMsg.getImMsgProperty().getCreatedTime()));
                imageViewHolder.fromMineImage.setVisibility(View.VISIBLE);
                imageViewHolder.fromOthersImage.setVisibility(View.GONE);
                imageLoader.load(imageUrl).autoClone().into(imageViewHolder.fromMineImage);
                // Both indicators are hidden first so a recycled holder drops any earlier state.
                // An uploading value outside 0 to 2 leaves both hidden.
                imageViewHolder.uploadProgress.setVisibility(View.GONE);
                imageViewHolder.uploadErrorIcon.setVisibility(View.GONE);
                switch (currentMsg.getImMsgHeader().getUploading()) {
                    case 0: // 上传成功
                        imageViewHolder.uploadProgress.setVisibility(View.GONE);
                        break;
                    case 1: // 上传中
                        imageViewHolder.uploadProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2: // 上传失败
                        imageViewHolder.uploadProgress.setVisibility(View.GONE);
                        imageViewHolder.uploadErrorIcon.setVisibility(View.VISIBLE);
                        break;
                }

            } else {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.timeText.setText(TimeUtils.formatDateTime(currentMsg.getImMsgProperty().getCreatedTime()));
                imageViewHolder.fromMineImage.setVisibility(View.GONE);
                imageViewHolder.fromOthersImage.setVisibility(View.VISIBLE);
                imageLoader.load(imageUrl).autoClone().into(imageViewHolder.fromOthersImage);
            }

            ((ImageViewHolder) holder).fromMineImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LocalMedia media = new LocalMedia();
                    media.setPath(imageUrl);
                    List<LocalMedia> mediaList = new ArrayList<>();
                    mediaList.add(media);
                    PictureSelector.create((Activity) context).externalPicturePreview(0, "/strawberry_download", mediaList);
                }
            });

            ((ImageViewHolder) holder).fromOthersImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(imageUrl);
                    List<LocalMedia> mediaList = new ArrayList<>();
                    mediaList.add(media);
                    PictureSelector.create((Activity) context).externalPicturePreview(0, "/strawberry_download", mediaList);
                }
            });
        }

        // 语音消息
        else if (holder instanceof VoiceViewHolder) {

            // Voice rows always use the other-side bubble whatever the owner type, and they show
            // the text content alongside the duration.
            VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
            voiceViewHolder.timeText.setText(TimeUtils.formatDateTime(currentMsg.getImMsgProperty().getCreatedTime()));
            voiceViewHolder.otherMessageText.setVisibility(View.VISIBLE);
            SpannableStringBuilder sb = FaceManager.getInstance(context).buildSpannable(currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getContent(),
                    voiceViewHolder.otherMessageText.getTextSize());
            voiceViewHolder.otherMessageText.setText(sb);
            // The duration is shown as its number followed by a double-quote mark, so 10 becomes
            // 10".
            voiceViewHolder.durationText.setText(currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getDuration() + "\"");
            // Width is the minimum plus maxBubbleWidth/60 per unit of duration, at most
            // maxBubbleWidth. On a 1080 px screen: 216 + 540/60 × 10 = 216 + 90 = 306 px for a
            // duration of 10.
            voiceViewHolder.voiceLeftLayout.getLayoutParams().width = (int) Math.min(maxBubbleWidth, minBubbleWidth + maxBubbleWidth / 60.0f * currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getDuration());
        }

        // 事件消息
        else if (holder instanceof EventViewHolder) {
            // Event rows, and every type without its own layout, show the text content as it is,
            // without FaceManager processing.
            EventViewHolder eventViewHolder = (EventViewHolder) holder;
            eventViewHolder.timeText.setText(TimeUtils.formatDateTime(currentMsg.getImMsgProperty().getCreatedTime()));
            eventViewHolder.eventText.setText(currentMsg.getImMsgBody().getContent().get(0).getMsgContent().getContent());
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Implemented by the host to react to taps on a voice bubble; position is the adapter position
     * at the moment of the click.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Lets a click handler turn a reported position into its message. It throws
     * IndexOutOfBoundsException for positions outside the list, including -1.
     */
    public MessageInfo getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Copies into the internal list, so later changes to msgList are not seen.
     */
    public void setMessages(List<MessageInfo> msgList) {
        messages.clear();
        messages.addAll(msgList);
        notifyDataSetChanged();
    }

    /**
     * Finds image messages whose current URL equals the temporary local path. For each match it
     * overwrites the content, URL, creation time, message id and upload state with those of
     * updateMessage. Once a match is updated its URL is the new one, so a later call with the same
     * temporary path no longer finds it.
     */
    public void updateImageMessage(String imgTempPath, MessageInfo updateMessage) {
        int index = 0;
        for (int i = 0, l = messages.size(); i < l; i++) {
            if (messages.get(i).getImMsgBody().getContent().get(0).getMsgType().equals("IMAGE") && messages.get(i).getImMsgBody().getContent().get(0).getMsgContent().getUrl().equals(imgTempPath)) {
                index = i;
                messages.get(i).getImMsgBody().getContent().get(0).getMsgContent().setContent(updateMessage.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                messages.get(i).getImMsgBody().getContent().get(0).getMsgContent().setUrl(updateMessage.getImMsgBody().getContent().get(0).getMsgContent().getUrl());
                messages.get(i).getImMsgProperty().setCreatedTime(updateMessage.getImMsgProperty().getCreatedTime());
                messages.get(i).getImMsgHeader().setMsgId(updateMessage.getImMsgHeader().getMsgId());
                messages.get(i).getImMsgHeader().setUploading(updateMessage.getImMsgHeader().getUploading());
            }

        }
        notifyItemChanged(index);
    }

    /**
     * Appends after the current last message and rebinds all rows.
     */
    public void addMessage(MessageInfo newMessage) {
        messages.add(newMessage);
        notifyDataSetChanged();
    }

    /**
     * The fetched messages go in front: the current list is appended to fetchedMessages and the
     * result is copied back. This leaves the caller's list holding the merged list and requires it
     * to be mutable. With fetched [a, b] and current [c], both end as [a, b, c].
     */
    public void prependMessages(List<MessageInfo> fetchedMessages) {
        fetchedMessages.addAll(messages);
        messages.clear();
        messages.addAll(fetchedMessages);

        notifyDataSetChanged();
    }
}
