/*
 * Runs one customer-service chat session between the signed-in agent and a visitor, either as a
 * read-only preview or live with the input bar shown. onCreate reads the ConversationInfo and
 * preview flag from the intent, builds the views, and then issues OkGo requests that load the
 * session, the visitor's first history page and the product's work orders; pull-to-refresh fetches
 * older pages and prepends them. Outgoing text, evaluation invitations and work-order records go
 * through sendMessage. Picked images appear at once as placeholder bubbles and are queued on
 * UploadImgService; an UPLOAD_IMAGE push later completes each one. EventBus delivers incoming
 * messages and pushes on the main thread, filtered by session id, and these pushes and the
 * intervene action switch previewMode, rebuild the options menu and show or hide the input bar.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.adapter.ChatMessageAdapter;
import com.zenlanor.zhiyoucloudservice.bean.ChatMessage;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.bean.HistoryChatMessage;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgBody;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgBodyContent;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgBodyDetail;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgHeader;
import com.zenlanor.zhiyoucloudservice.bean.IMMsgProperty;
import com.zenlanor.zhiyoucloudservice.bean.IMOrderInfo;
import com.zenlanor.zhiyoucloudservice.bean.MessageInfo;
import com.zenlanor.zhiyoucloudservice.bean.MyPushInfo;
import com.zenlanor.zhiyoucloudservice.bean.SendMessageInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.GlideRequestManagers;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.other.PermissionRationale;
import com.zenlanor.zhiyoucloudservice.service.UploadImgService;
import com.zenlanor.zhiyoucloudservice.util.ChatPresenter;
import com.zenlanor.zhiyoucloudservice.util.FaceManager;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.zenlanor.zhiyoucloudservice.util.AudioPlayer;
import com.zenlanor.zhiyoucloudservice.view.ChatLoadmoreHeader;
import com.zenlanor.zhiyoucloudservice.view.ExpressionPanel;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.exception.StorageException;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatPresenter.KeyboardListener {

    /**
     * Returns the session this screen shows: the object read from the intent, or the one put back
     * by onRestoreInstanceState.
     */
    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    /**
     * Almost every request URL and every EventBus filter below reads this object's session id or
     * visitor md5. It must be set before initViews runs, because initViews fills the title,
     * product and IP views from it.
     */
    private ConversationInfo conversationInfo;
    /**
     * True while the agent only watches the session: the chat input bar is hidden and the preview
     * menu is inflated. Intervening or a TRANSTER_NOTIFY push clears it, and a TRANSTER_CONFIRM
     * push sets it again.
     */
    private boolean previewMode;

    /**
     * totalPage holds the page count from the last non-empty history reply. currentPage is the
     * oldest page loaded so far, and pull-to-refresh asks for currentPage + 1. It only moves when
     * a page returns at least one element, so an empty reply leaves the next pull asking for the
     * same page.
     */
    private int totalPage;
    private int currentPage = 1;
    /**
     * The agent's id from shared preferences, or -1 when none is stored. It is sent as a decimal
     * string in the fromId and user fields of outgoing messages.
     */
    private long userId;

    /**
     * Request code passed to SearchCustomerServiceActivity for a transfer. A RESULT_OK reply
     * carrying it closes this screen.
     */
    private final int requestCode = 1121;

    private ChatMessageAdapter messageAdapter;
    private RecyclerView messageList;
    private EditText inputEditText;
    private Button sendButton;
    private RefreshLayout refreshLayout;
    private ImageButton expressionButton;
    private ImageButton mediaButton;
    private ImageButton picButton;
    private ImageButton evaluationButton;
    private ImageButton worklistButton;
    private ImageButton backButton;
    private LinearLayout chatLayout;
    private LinearLayout faceContainer;
    private LinearLayout mediaLayout;
    /**
     * playingVoiceView and playingPosition hold the voice bubble that is animating and the adapter
     * position whose audio was started last. Together they let a second tap on the same playing
     * item stop it; -1 matches no item.
     */
    private View playingVoiceView;
    private int playingPosition = -1;
    /**
     * Bottom popup listing the product's work orders. Tapping an entry pushes that order into the
     * session, and btn_cancel inside it dismisses the popup.
     */
    private View popupView;
    private PopupWindow orderPopup;
    private RecyclerView orderList;
    private Button cancelButton;
    private TextView titleView;
    private TextView productsView;
    private TextView ipView;
    private OrderListAdapter orderAdapter;
    private Toolbar toolbar;
    /**
     * Reports the soft keyboard showing and hiding to this activity through KeyboardListener; its
     * listener is removed in onDestroy.
     */
    private ChatPresenter chatPresenter;
    private ExpressionPanel expressionPanel;

    /**
     * Puts the extras under CONVERSATION_INFO and ISPREVIEW, the keys onCreate reads. onCreate
     * reads the info back with getSerializableExtra.
     */
    public static void start(Context context, ConversationInfo info, boolean preview) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("CONVERSATION_INFO", info);
        intent.putExtra("ISPREVIEW", preview);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // EventBus delivery is handled by the two @Subscribe onDataSynEvent methods below; the
        // matching unregister call is in onDestroy.
        EventBus.getDefault().register(this);
        // This read must come before initViews. A missing extra leaves conversationInfo null, and
        // initViews then fails on its first getter call.
        conversationInfo = (ConversationInfo) getIntent().getSerializableExtra("CONVERSATION_INFO");
        previewMode = getIntent().getBooleanExtra("ISPREVIEW", false);
        if (savedInstanceState != null) {
            previewMode = savedInstanceState.getBoolean("isPreview", previewMode);
        }
        // SpUtils returns the stored value, which is cast to Long; -1L is the default when no id
        // is saved.
        userId = (Long) SpUtils.get(ChatActivity.this, ApiConstants.userIdKey(), -1L);
        // Views and adapters are built before any request starts, because the request callbacks
        // write into messageAdapter, orderAdapter and refreshLayout.
        initViews();
        // Preview mode loads the session through loadHistory and hides the input bar. Live mode
        // calls loadMessagesAround with an empty message id and shows the bar.
        if (previewMode) {
            loadHistory(conversationInfo.getSessionId());
            if (chatLayout.getVisibility() == View.VISIBLE) {
                chatLayout.setVisibility(View.GONE);
            }
        } else {
            loadMessagesAround(conversationInfo.getSessionId(), "");

            if (chatLayout.getVisibility() == View.GONE) {
                chatLayout.setVisibility(View.VISIBLE);
            }
        }
        // Runs in both modes. It asks for page 1 at 20 items per page with isInit true, so the
        // loading dialog shows and the result replaces the adapter's list instead of being
        // prepended.
        loadHistoryPage(conversationInfo.getVisitorMd5(), 20, 1, "", true);
        loadOrders();
    }

    /**
     * Fetches the work orders for this session's product and hands them to orderAdapter for the
     * popup. A failure whose exception is an IllegalStateException carrying the session-closed
     * text opens showSessionClosedDialog; other failures get only DialogCallback's own handling.
     * Anything thrown while building the request is printed and swallowed.
     */
    private void loadOrders() {
        try {
            GetRequest<LzyResponse<ArrayList<IMOrderInfo>>> request = OkGo.<LzyResponse<ArrayList<IMOrderInfo>>>get(ApiConstants.imChatWorkOrderListUrl() + "?productId=" + conversationInfo.getProductId())
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<ArrayList<IMOrderInfo>>>(this, false) {

                @Override
                public void onSuccess(Response<LzyResponse<ArrayList<IMOrderInfo>>> response) {
                    ArrayList<IMOrderInfo> orders = response.body().data;
                    orderAdapter.setOrders(orders);
                }

                @Override
                public void onError(Response<LzyResponse<ArrayList<IMOrderInfo>>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        if (throwable.getMessage().contains("会话已经关闭")) {
                            showSessionClosedDialog();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In preview mode, requests the session by id from the session-history endpoint without a
     * loading dialog. Its error path matches loadOrders: the session-closed message leads to
     * showSessionClosedDialog.
     */
    private void loadHistory(String sessionId) {
        try {
            GetRequest<LzyResponse<HistoryChatMessage>> request = OkGo.<LzyResponse<HistoryChatMessage>>get(ApiConstants.imSessionHistoryUrl() + "?sessionId=" + sessionId)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<HistoryChatMessage>>(this, false) {

                @Override
                public void onSuccess(Response<LzyResponse<HistoryChatMessage>> response) {

                }

                @Override
                public void onError(Response<LzyResponse<HistoryChatMessage>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        if (throwable.getMessage().contains("会话已经关闭")) {
                            showSessionClosedDialog();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable alert whose only button posts conversationInfo on EventBus and then
     * finishes, so any ConversationInfo subscriber hears about this session as the screen closes.
     * setCancelable(false) stops back presses and outside taps from dismissing it.
     */
    private void showSessionClosedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("会话已经关闭");
        builder.setPositiveButton("关闭该会话", (dialog, which) -> {
            EventBus.getDefault().post(conversationInfo);
            finish();
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Calls the read endpoint for the session with msgId appended as given; every caller in this
     * class passes an empty string. It is used whenever the screen becomes live: at creation,
     * after intervening and after a transfer to this agent.
     */
    private void loadMessagesAround(String sessionId, String msgId) {
        try {
            GetRequest<LzyResponse<HistoryChatMessage>> request = OkGo.<LzyResponse<HistoryChatMessage>>get(ApiConstants.imChatMsgReadUrl() + "?sessionId=" + sessionId + "&msgId=" + msgId)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<HistoryChatMessage>>(this, false) {

                @Override
                public void onSuccess(Response<LzyResponse<HistoryChatMessage>> response) {

                }

                @Override
                public void onError(Response<LzyResponse<HistoryChatMessage>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        if (throwable.getMessage().contains("会话已经关闭")) {
                            showSessionClosedDialog();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of the visitor's chat history, newest first (sort=DESC by createAt), with
     * pageSize as limit and pageNo as page. Each ChatMessage is converted into a MessageInfo, and
     * the adapter's list is then replaced or prepended to. isInit also decides whether
     * DialogCallback shows its loading dialog.
     */
    private void loadHistoryPage(String visitorMd5, int pageSize, int pageNo, String sort, boolean isInit) {
        try {
            GetRequest<LzyResponse<HistoryChatMessage>> request = OkGo.<LzyResponse<HistoryChatMessage>>get(ApiConstants.imChatHistoryUrl() + "?visitorMd5Code=" + visitorMd5 + "&limit=" + pageSize + "&page=" + pageNo + "&sort=DESC&sortBy=createAt")
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<HistoryChatMessage>>(this, isInit) {
                @Override
                public void onSuccess(Response<LzyResponse<HistoryChatMessage>> response) {
                    HistoryChatMessage historyChatMessage = response.body().data;
                    Logger.info(historyChatMessage.toString());
                    // An empty page changes nothing: currentPage, totalPage and the adapter all
                    // keep their state.
                    int size = historyChatMessage.getNumberOfElements();
                    if (size > 0) {
                        List<MessageInfo> result = new ArrayList<>();
                        currentPage = pageNo;
                        totalPage = historyChatMessage.getTotalPages();
                        List<ChatMessage> chatMessages = historyChatMessage.getContent();
                        // The server sends newest first. Reversing gives oldest-first order, so
                        // the list reads top to bottom with the newest message last. Example: a
                        // server order of [m3, m2, m1] becomes [m1, m2, m3].
                        Collections.reverse(chatMessages);
                        for (ChatMessage chatMessage : chatMessages) {
                            MessageInfo messageInfo = new MessageInfo();
                            IMMsgHeader header = new IMMsgHeader();
                            header.setFromId(chatMessage.getSendFrom());
                            header.setToId(chatMessage.getSentTo());
                            header.setSeq(chatMessage.getSeq());
                            header.setMsgId(chatMessage.getMsgId());
                            header.setSessionId(chatMessage.getSessionId());
                            // Every history entry is tagged IM_CHAT here, whatever application
                            // type it was sent with.
                            header.setApplicationType(new String[]{"imChatAppType", "IM_CHAT"});
                            header.setMsgOwnerType(chatMessage.getMsgOwnerType());
                            IMMsgProperty property = new IMMsgProperty();
                            property.setCreatedTime(chatMessage.getCreatedAt());
                            IMMsgBody body = new IMMsgBody();
                            IMMsgBodyContent bodyContent = new IMMsgBodyContent();
                            // Only the first element of contents is copied into the new body. Any
                            // further items are dropped, and each entry needs at least one item.
                            bodyContent.setMsgType(chatMessage.getContents().get(0).getMsgType());
                            IMMsgBodyDetail bodyDetail = new IMMsgBodyDetail();
                            bodyDetail.setContent(chatMessage.getContents().get(0).getMsgContent().getContent());
                            bodyDetail.setUrl(chatMessage.getContents().get(0).getMsgContent().getUrl());
                            bodyDetail.setUserId(chatMessage.getContents().get(0).getMsgContent().getUserId());
                            bodyDetail.set_id(chatMessage.getContents().get(0).getMsgContent().get_id());
                            bodyDetail.setDuration(chatMessage.getContents().get(0).getMsgContent().getDuration());
                            bodyContent.setMsgContent(bodyDetail);
                            List<IMMsgBodyContent> contents = new ArrayList<>();
                            contents.add(bodyContent);
                            body.setContent(contents);
                            messageInfo.setImMsgHeader(header);
                            messageInfo.setImMsgProperty(property);
                            messageInfo.setImMsgBody(body);
                            result.add(messageInfo);
                        }

                        // A pull-to-refresh page is prepended, then the list scrolls to index
                        // size, which is the old first message. Example: 20 older messages put the
                        // previous top message at index 20, so the view stays where the agent was
                        // reading. The first page instead replaces the list and scrolls to size -
                        // 1, the newest message.
                        if (!isInit) {
                            messageAdapter.prependMessages(result);
                            messageList.scrollToPosition(size);
                        } else {
                            messageAdapter.setMessages(result);
                            messageList.scrollToPosition(size - 1);
                        }
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every view, listener and adapter, plus the order popup. It reads conversationInfo and
     * needs the toolbar for setSupportActionBar, so it runs after the intent is read and before
     * any request whose callback touches these fields.
     */
    private void initViews() {
        chatPresenter = new ChatPresenter(this);
        chatPresenter.setKeyboardListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden; titleView in the layout shows the visitor instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);

        expressionButton = (ImageButton) findViewById(R.id.ib_add_expression);
        mediaButton = (ImageButton) findViewById(R.id.ib_add_media);
        expressionButton.setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        picButton = (ImageButton) findViewById(R.id.ib_choose_pic);
        evaluationButton = (ImageButton) findViewById(R.id.ib_evaluation);
        worklistButton = (ImageButton) findViewById(R.id.ib_worklist);
        picButton.setOnClickListener(this);
        evaluationButton.setOnClickListener(this);
        worklistButton.setOnClickListener(this);

        mediaLayout = (LinearLayout) findViewById(R.id.ll_add_media);
        chatLayout = (LinearLayout) findViewById(R.id.ll_chat);
        titleView = (TextView) findViewById(R.id.tv_title);
        productsView = (TextView) findViewById(R.id.tv_products);
        ipView = (TextView) findViewById(R.id.tv_ip);

        // The title is the visitor account, or the visitor number when the account is empty, with
        // a non-zero VIP level appended in parentheses. Example: account "guest" at level 2 gives
        // "guest(2) " with a trailing space, while level 0 gives plain "guest".
        if (!TextUtils.isEmpty(conversationInfo.getVisitorAccount())) {
            if (conversationInfo.getVipLevel() == 0) {
                titleView.setText(conversationInfo.getVisitorAccount());
            } else {
                titleView.setText(conversationInfo.getVisitorAccount() + "(" + conversationInfo.getVipLevel() + ") ");
            }
        } else {
            if (conversationInfo.getVipLevel() == 0) {
                titleView.setText(conversationInfo.getVisitorNo());
            } else {
                titleView.setText(conversationInfo.getVisitorNo() + "(" + conversationInfo.getVipLevel() + ") ");
            }
        }
        productsView.setText(conversationInfo.getProductName());
        ipView.setText(conversationInfo.getIpAddress());

        messageList = (RecyclerView) findViewById(R.id.rv_messages);

        messageList.setLayoutManager(new LinearLayoutManager(this));

        messageAdapter = new ChatMessageAdapter(this, GlideRequestManagers.with(this));
        messageAdapter.setItemClickListener(new ChatMessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the item that is still playing stops it and restores the speaker icon.
                // Any other tap resets the previous bubble, starts the frame animation on the
                // tapped one, and plays the URL of that message's first content item.
                if (playingPosition == position && AudioPlayer.isPlaying()) {
                    AudioPlayer.stop();
                    playingVoiceView.setBackgroundResource(R.drawable.ic_chat_sound);
                } else {
                    if (playingVoiceView != null) {
                        playingVoiceView.setBackgroundResource(R.drawable.ic_chat_sound);
                        playingVoiceView = null;
                    }
                    playingVoiceView = view.findViewById(R.id.v_voice_anim);
                    playingVoiceView.setBackgroundResource(R.drawable.voice_anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) playingVoiceView.getBackground();
                    animationDrawable.start();
                    // The completion listener reads the playingVoiceView field when it fires, so
                    // it resets whichever view is stored there at that moment.
                    AudioPlayer.play(messageAdapter.getMessage(position).getImMsgBody().getContent().get(0).getMsgContent().getUrl(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playingVoiceView.setBackgroundResource(R.drawable.ic_chat_sound);
                        }
                    });
                    // Recorded after playback starts, so the next tap on this position counts as a
                    // stop request while AudioPlayer.isPlaying is true.
                    playingPosition = position;
                }
            }
        });
        messageList.setAdapter(messageAdapter);

        inputEditText = (EditText) findViewById(R.id.et_message_input);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // The keyboard's Send action builds the text through FaceManager and sends it only
                // when non-empty. Returning true consumes the action either way, so Send on an
                // empty box does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    final SpannableStringBuilder contentBuilder = FaceManager.getInstance(ChatActivity.this).buildSpannable(inputEditText.getText().toString(), inputEditText.getTextSize());
                    if (!TextUtils.isEmpty(contentBuilder)) {
                        sendMessage("", contentBuilder.toString(), "IM_CHAT", "TEXT");
                    }
                    return true;
                }
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the send button only when FaceManager's result is non-empty, and the media
                // button otherwise, so btn_send cannot be tapped with an empty box. sendButton is
                // assigned below this listener; that works because afterTextChanged fires only on
                // later edits.
                final SpannableStringBuilder contentBuilder = FaceManager.getInstance(ChatActivity.this).buildSpannable(s.toString(), inputEditText.getTextSize());
                if (!TextUtils.isEmpty(contentBuilder)) {
                    sendButton.setVisibility(View.VISIBLE);
                    mediaButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    mediaButton.setVisibility(View.VISIBLE);
                }
            }
        });

        sendButton = (Button) findViewById(R.id.btn_send);

        sendButton.setOnClickListener(this);

        faceContainer = (LinearLayout) findViewById(R.id.chat_face_container);
        // ExpressionPanel receives the face container and the input box; the ib_add_expression
        // button calls its toggle.
        expressionPanel = new ExpressionPanel(faceContainer, inputEditText, this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Only the top header is used: pulling down loads the next older page, and load-more at
        // the bottom is off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ChatLoadmoreHeader(this));
        refreshLayout.setHeaderHeight(30.0F);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Asks for currentPage + 1 with isInit false, so the result is prepended and no
                // dialog shows; onFinish ends the refresh.
                loadHistoryPage(conversationInfo.getVisitorMd5(), 20, currentPage + 1, "", false);
            }
        });

        // Inflated with a null parent, so the popup's size comes from the PopupWindow's
        // MATCH_PARENT width and WRAP_CONTENT height.
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_order_list, null);
        orderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        orderPopup.setAnimationStyle(R.style.popwin_anim_bottom);
        orderPopup.setFocusable(true);
        orderPopup.setOutsideTouchable(true);
        orderList = (RecyclerView) popupView.findViewById(R.id.rv_orders);
        orderAdapter = new OrderListAdapter(this);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderList.setAdapter(orderAdapter);
        // Separates order rows with an 8-unit gray divider drawable in vertical orientation.
        orderList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 8));
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Picks the menu from previewMode. Calling supportInvalidateOptionsMenu after a mode change
     * makes this run again, so the menu follows the new mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (previewMode) {
            getMenuInflater().inflate(R.menu.menu_preview_chat, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_normal_chat, menu);
        }
        return true;
    }

    /**
     * Intervention joins the session, transfer opens SearchCustomerServiceActivity for a result
     * under requestCode, and leave ends the session. Every item, known or not, is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_intervention:
                interveneSession(conversationInfo.getSessionId());
                break;

            case R.id.action_transfer:
                SearchCustomerServiceActivity.start(this, conversationInfo.getSessionId(), requestCode);
                break;

            case R.id.action_leave:
                leaveSession(conversationInfo.getSessionId());
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Asks the server to let this agent join the session. On success the screen becomes live:
     * previewMode is cleared, the menu is rebuilt, conversationInfo is posted on EventBus, the
     * session is read and the input bar is shown. Failures print the exception and choose a toast
     * from its type.
     */
    private void interveneSession(String sessionId) {
        try {
            GetRequest<LzyResponse<HistoryChatMessage>> request = OkGo.<LzyResponse<HistoryChatMessage>>get(ApiConstants.imSessionInvolveUrl() + "?sessionId=" + sessionId)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<HistoryChatMessage>>(this, false) {
                @Override
                public void onSuccess(Response<LzyResponse<HistoryChatMessage>> response) {
                    previewMode = false;
                    supportInvalidateOptionsMenu();
                    EventBus.getDefault().post(conversationInfo);
                    loadMessagesAround(conversationInfo.getSessionId(), "");
                    if (chatLayout.getVisibility() == View.GONE) {
                        chatLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.show(ChatActivity.this, "介入成功了，现在您可以聊天了");
                }

                @Override
                public void onError(Response<LzyResponse<HistoryChatMessage>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    // The checks run in order and stop at the first match. An exception of none of
                    // these types gets no toast here beyond DialogCallback's own handling.
                    if (throwable instanceof UnknownHostException
                            || throwable instanceof ConnectException) {
                        ToastUtils.show(ChatActivity.this, "网络连接失败，请连接网络");
                    } else if (throwable instanceof SocketTimeoutException) {
                        ToastUtils.show(ChatActivity.this, "网络请求超时");
                    } else if (throwable instanceof HttpException) {
                        ToastUtils.show(ChatActivity.this, "服务器响应失败");
                    } else if (throwable instanceof StorageException) {
                        ToastUtils.show(ChatActivity.this, "sd卡不存在或应用被禁用了读取文件权限");
                    } else if (throwable instanceof IllegalStateException) {
                        // Server errors arrive as an IllegalStateException whose message carries
                        // an error code. 2027 and 2029 have their own toasts, and every other code
                        // gets the generic failure toast.
                        String msg = throwable.getMessage();
                        if (msg.contains("错误代码：2027")) {
                            ToastUtils.show(ChatActivity.this, "该会话已经关闭了");
                        } else if (msg.contains("错误代码：2029")) {
                            ToastUtils.show(ChatActivity.this, "会话已被介入了");
                        } else {
                            ToastUtils.show(ChatActivity.this, "不知道为啥介入失败了。。。");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the session on the server with a loading dialog shown. On success it posts a new, empty
     * ConversationInfo on EventBus and closes the screen; failures get only DialogCallback's
     * handling.
     */
    private void leaveSession(String sessionId) {
        try {
            GetRequest<LzyResponse<HistoryChatMessage>> request = OkGo.<LzyResponse<HistoryChatMessage>>get(ApiConstants.imSessionTerminateUrl() + "?sessionId=" + sessionId)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<HistoryChatMessage>>(this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<HistoryChatMessage>> response) {
                    EventBus.getDefault().post(new ConversationInfo());
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MessageInfo from the arguments and posts it as JSON. appType chooses both the owner
     * type and the endpoint: IM_CHAT gets owner 1 and the send URL, EVALUATE_NOTIFY gets owner 2
     * and the evaluate URL with the session id, and BEHAVIOR_RECORD keeps the default owner and
     * uses the send URL. localPath is read only for IMAGE, where it names the placeholder bubble
     * to replace. Example: the send button calls ("", text, "IM_CHAT", "TEXT").
     */
    private void sendMessage(final String localPath, String message, final String appType, final String msgType) {
        final MessageInfo messageInfo = new MessageInfo();
        IMMsgHeader header = new IMMsgHeader();
        header.setSessionId(conversationInfo.getSessionId());
        header.setFromId(userId + "");
        header.setToId(conversationInfo.getVisitorMd5());
        header.setApplicationType(new String[]{"imChatAppType", appType});
        if (appType.equals("IM_CHAT")) {
            header.setMsgOwnerType(1);
        } else if (appType.equals("EVALUATE_NOTIFY")) {
            header.setMsgOwnerType(2);
        }

        IMMsgProperty property = new IMMsgProperty();
        property.setQos(1);

        IMMsgBody body = new IMMsgBody();
        List<IMMsgBodyContent> bodyContents = new ArrayList<>();

        IMMsgBodyContent content = new IMMsgBodyContent();
        content.setMsgType(msgType);

        IMMsgBodyDetail bodyDetail = new IMMsgBodyDetail();
        // For IMAGE, the message string is the uploaded image location, so it fills both content
        // and url; TEXT and EVENT set only content. Any other msgType leaves both unset.
        switch (msgType) {
            case "TEXT":
                bodyDetail.setContent(message);
                break;
            case "IMAGE":
                bodyDetail.setContent(message);
                bodyDetail.setUrl(message);
                break;
            case "EVENT":
                bodyDetail.setContent(message);
                break;
        }
        // Every outgoing body carries the agent id and the visitor md5, matching the header's from
        // and to ids.
        bodyDetail.setUser(userId + "");
        bodyDetail.setVisitor(conversationInfo.getVisitorMd5());
        content.setMsgContent(bodyDetail);
        bodyContents.add(content);
        body.setContent(bodyContents);

        messageInfo.setImMsgHeader(header);
        messageInfo.setImMsgProperty(property);
        messageInfo.setImMsgBody(body);

        String url = null;

        if (appType.equals("IM_CHAT")) {
            url = ApiConstants.imChatMsgSendUrl();
        } else if (appType.equals("EVALUATE_NOTIFY")) {
            url = ApiConstants.imSessionEvaluateUrl() + "?sessionId=" + conversationInfo.getSessionId();
        } else if (appType.equals("BEHAVIOR_RECORD")) {
            url = ApiConstants.imChatMsgSendUrl();
        }

        try {
            // Gson serializes the whole MessageInfo as the request body, and the token travels in
            // the access_token header like every other request here.
            PostRequest<LzyResponse<SendMessageInfo>> postRequest = OkGo.<LzyResponse<SendMessageInfo>>post(url)
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(new Gson().toJson(messageInfo));
            postRequest.execute(new DialogCallback<LzyResponse<SendMessageInfo>>(this, false) {
                @Override
                public void onSuccess(Response<LzyResponse<SendMessageInfo>> response) {
                    switch (appType) {
                        case "IM_CHAT": {
                            SendMessageInfo sendMessageInfo = response.body().data;
                            switch (msgType) {
                                case "TEXT":
                                    // The input is cleared only after the server accepts the text,
                                    // so a failed send leaves it in the box for another try. The
                                    // server's time and message id replace the local ones before
                                    // the bubble is appended.
                                    inputEditText.setText("");
                                    messageInfo.getImMsgProperty().setCreatedTime(sendMessageInfo.getCurrentTime());
                                    messageInfo.getImMsgHeader().setMsgId(sendMessageInfo.getMsgId());
                                    messageAdapter.addMessage(messageInfo);
                                    scrollToBottom();
                                    break;
                                case "IMAGE":
                                    messageInfo.getImMsgProperty().setCreatedTime(sendMessageInfo.getCurrentTime());
                                    messageInfo.getImMsgHeader().setMsgId(sendMessageInfo.getMsgId());
                                    // Uploading 0 goes on the finished image. The adapter finds
                                    // the existing bubble by localPath instead of appending a new
                                    // one.
                                    messageInfo.getImMsgHeader().setUploading(0);
                                    messageAdapter.updateImageMessage(localPath, messageInfo);
                                    scrollToBottom();
                                    break;
                                default:
                                    scrollToBottom();
                                    break;
                            }
                        }
                        break;
                        case "EVALUATE_NOTIFY": {
                            // Evaluation invitations and behaviour records are stamped with the
                            // device clock and appended; the reply's data is not read for them.
                            messageInfo.getImMsgProperty().setCreatedTime(System.currentTimeMillis());
                            messageAdapter.addMessage(messageInfo);
                            scrollToBottom();
                        }
                        break;
                        case "BEHAVIOR_RECORD": {
                            messageInfo.getImMsgProperty().setCreatedTime(System.currentTimeMillis());
                            messageAdapter.addMessage(messageInfo);
                            scrollToBottom();
                        }
                        break;
                        default:
                            scrollToBottom();
                            break;
                    }
                }

                @Override
                public void onError(Response<LzyResponse<SendMessageInfo>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    if (throwable instanceof UnknownHostException
                            || throwable instanceof ConnectException) {
                        ToastUtils.show(ChatActivity.this, "网络连接失败，请连接网络");
                    } else if (throwable instanceof SocketTimeoutException) {
                        ToastUtils.show(ChatActivity.this, "网络请求超时");
                    } else if (throwable instanceof HttpException) {
                        ToastUtils.show(ChatActivity.this, "服务器响应失败");
                    } else if (throwable instanceof StorageException) {
                        ToastUtils.show(ChatActivity.this, "sd卡不存在或应用被禁用了读取文件权限");
                    } else if (throwable instanceof IllegalStateException) {
                        // Code 2030 gets a non-cancelable dialog telling the agent to intervene
                        // first; its button only closes the dialog.
                        if (throwable.getMessage().contains("错误代码：2030")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                            builder.setTitle("提醒");
                            builder.setMessage("该会话不属于您，请先点击右上角菜单介入哦");
                            builder.setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }

                    // A failed image send rebuilds the bubble from localPath with msgId "1" and
                    // uploading 2. updateImageMessage swaps it in for the pending placeholder, so
                    // the image stays listed in its failed state.
                    if (appType.equals("IM_CHAT") && msgType.equals("IMAGE")) {
                        MessageInfo messageInfo = new MessageInfo();
                        IMMsgHeader header = new IMMsgHeader();
                        header.setSessionId(conversationInfo.getSessionId());
                        header.setFromId(userId + "");
                        header.setToId(conversationInfo.getVisitorMd5());
                        header.setApplicationType(new String[]{"imChatAppType", "IM_CHAT"});
                        header.setMsgOwnerType(1);

                        IMMsgProperty property = new IMMsgProperty();
                        property.setQos(1);

                        IMMsgBody body = new IMMsgBody();
                        List<IMMsgBodyContent> bodyContents = new ArrayList<>();

                        IMMsgBodyContent content = new IMMsgBodyContent();
                        content.setMsgType("IMAGE");

                        IMMsgBodyDetail bodyDetail = new IMMsgBodyDetail();

                        bodyDetail.setContent(localPath);
                        bodyDetail.setUrl(localPath);

                        bodyDetail.setUser(userId + "");
                        bodyDetail.setVisitor(conversationInfo.getVisitorMd5());
                        content.setMsgContent(bodyDetail);
                        bodyContents.add(content);
                        body.setContent(bodyContents);

                        messageInfo.setImMsgHeader(header);
                        messageInfo.setImMsgProperty(property);
                        messageInfo.setImMsgBody(body);

                        messageInfo.getImMsgProperty().setCreatedTime(System.currentTimeMillis());
                        messageInfo.getImMsgHeader().setMsgId("1");
                        messageInfo.getImMsgHeader().setUploading(2);
                        messageAdapter.updateImageMessage(localPath, messageInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list pinned to the end only when the agent is already near it: if the last visible
     * position is within five of the item count, it jumps to the last adapter item. Example: with
     * 30 items and position 25 visible, 25 >= 25 holds and the list scrolls to 29. With 20 visible
     * it stays put, so reading older messages is not interrupted.
     */
    private void scrollToBottom() {
        RecyclerView.LayoutManager layoutManager = messageList.getLayoutManager();
        int lastVisibleItemPosition = -1;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered manager reports one last position per span, and maxOf reduces them to
            // the furthest one.
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItemPosition = maxOf(lastPositions);
        }

        if (lastVisibleItemPosition >= messageList.getLayoutManager().getItemCount() - 5) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Returns the largest value in the array. It reads index 0 first, so it needs at least one
     * entry, which a span count of one or more provides.
     */
    private int maxOf(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * 收到消息
     * @param messageInfo messageInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(MessageInfo messageInfo) {
        // Events arrive on the main thread for every session. Only messages whose session id
        // equals this screen's are appended, and scrollToBottom then follows only if the agent is
        // near the end.
        Logger.info("onDataSynEvent", messageInfo.getImMsgHeader().getSessionId());
        if (messageInfo.getImMsgHeader().getSessionId().equals(conversationInfo.getSessionId())) {
            messageAdapter.addMessage(messageInfo);
            scrollToBottom();
        }
    }

    /**
     * 收到推送
     * @param pushInfo pushInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(MyPushInfo pushInfo) {
        // Each push type acts only when its session id matches this screen's; unknown types fall
        // through to default and are ignored.
        switch (pushInfo.getPushType()) {
            // Termination and intervention notices show the push text in a non-cancelable dialog
            // whose only button closes the screen.
            case "SESSION_TERMINATE":
                if (pushInfo.getSessionId().equals(conversationInfo.getSessionId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提醒");
                    builder.setMessage(pushInfo.getContent());
                    builder.setPositiveButton("关闭该会话", (dialog, which) -> ChatActivity.this.finish());
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case "INVOLVE_NOTIFY":
                if (pushInfo.getSessionId().equals(conversationInfo.getSessionId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提醒");
                    builder.setMessage(pushInfo.getContent());
                    builder.setPositiveButton("关闭该会话", (dialog, which) -> ChatActivity.this.finish());
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            // A transfer to this agent makes the session live. A confirmed transfer away returns
            // it to preview, and the input bar follows the mode.
            case "TRANSTER_NOTIFY":
                if (pushInfo.getSessionId().equals(conversationInfo.getSessionId())) {
                    previewMode = false;
                    supportInvalidateOptionsMenu();
                    loadMessagesAround(conversationInfo.getSessionId(), "");
                    chatLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "TRANSTER_CONFIRM":
                if (pushInfo.getSessionId().equals(conversationInfo.getSessionId())) {
                    previewMode = true;
                    supportInvalidateOptionsMenu();
                    // loadHistory reloads the session the same way onCreate does in preview mode.
                    loadHistory(conversationInfo.getSessionId());
                    chatLayout.setVisibility(View.GONE);
                }
                break;
            case "WORKORDER_COMFIRM":
                // The work-order notice becomes a local EVENT bubble with no sender or recipient
                // ids, stamped with the device time. Unlike the other appends, it does not call
                // scrollToBottom.
                if (pushInfo.getSessionId().equals(conversationInfo.getSessionId())) {
                    MessageInfo messageInfo = new MessageInfo();
                    IMMsgHeader header = new IMMsgHeader();
                    header.setSessionId(conversationInfo.getSessionId());
                    header.setApplicationType(new String[]{"imChatAppType", "WORKORDER_COMFIRM"});

                    IMMsgProperty property = new IMMsgProperty();
                    property.setQos(1);

                    IMMsgBody body = new IMMsgBody();
                    List<IMMsgBodyContent> bodyContents = new ArrayList<>();

                    IMMsgBodyContent content = new IMMsgBodyContent();
                    content.setMsgType("EVENT");

                    IMMsgBodyDetail bodyDetail = new IMMsgBodyDetail();
                    bodyDetail.setContent(pushInfo.getContent());

                    content.setMsgContent(bodyDetail);
                    bodyContents.add(content);
                    body.setContent(bodyContents);

                    messageInfo.setImMsgHeader(header);
                    messageInfo.setImMsgProperty(property);
                    messageInfo.setImMsgBody(body);

                    messageInfo.getImMsgProperty().setCreatedTime(System.currentTimeMillis());
                    messageAdapter.addMessage(messageInfo);
                }
                break;
            case "UPLOAD_IMAGE":
                // Upload results carry the local file path in extra, which keys the placeholder,
                // and the uploaded location in content. Code 1 forwards both to sendMessage as an
                // IMAGE. Any other code marks the placeholder failed, with uploading 2 and msgId
                // "1", and sends nothing.
                if (pushInfo.getSessionId().equals(conversationInfo.getSessionId())) {
                    if (pushInfo.getCode() == 1) {
                        sendMessage(pushInfo.getExtra(), pushInfo.getContent(), "IM_CHAT", "IMAGE");
                    } else {
                        MessageInfo messageInfo = new MessageInfo();
                        IMMsgHeader header = new IMMsgHeader();
                        header.setSessionId(conversationInfo.getSessionId());
                        header.setFromId(userId + "");
                        header.setToId(conversationInfo.getVisitorMd5());
                        header.setApplicationType(new String[]{"imChatAppType", "IM_CHAT"});
                        header.setMsgOwnerType(1);

                        IMMsgProperty property = new IMMsgProperty();
                        property.setQos(1);

                        IMMsgBody body = new IMMsgBody();
                        List<IMMsgBodyContent> bodyContents = new ArrayList<>();

                        IMMsgBodyContent content = new IMMsgBodyContent();
                        content.setMsgType("IMAGE");

                        IMMsgBodyDetail bodyDetail = new IMMsgBodyDetail();

                        bodyDetail.setContent(pushInfo.getExtra());
                        bodyDetail.setUrl(pushInfo.getExtra());

                        bodyDetail.setUser(userId + "");
                        bodyDetail.setVisitor(conversationInfo.getVisitorMd5());
                        content.setMsgContent(bodyDetail);
                        bodyContents.add(content);
                        body.setContent(bodyContents);

                        messageInfo.setImMsgHeader(header);
                        messageInfo.setImMsgProperty(property);
                        messageInfo.setImMsgBody(body);

                        messageInfo.getImMsgProperty().setCreatedTime(System.currentTimeMillis());
                        messageInfo.getImMsgHeader().setMsgId("1");
                        messageInfo.getImMsgHeader().setUploading(2);
                        messageAdapter.updateImageMessage(pushInfo.getExtra(), messageInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onKeyboardHidden() {

    }

    /**
     * Unlike scrollToBottom, this jumps to the last item every time the keyboard opens, whatever
     * position was visible.
     */
    @Override
    public void onKeyboardShown(int height) {
        Logger.info("keyboar shown");
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_add_expression:
                expressionPanel.toggle();
                break;
            case R.id.ib_add_media:
                // Toggles the media row, then lets scrollToBottom keep the end of the list in view
                // if it was already near there.
                if (mediaLayout.getVisibility() == View.GONE) {
                    mediaLayout.setVisibility(View.VISIBLE);
                } else {
                    mediaLayout.setVisibility(View.GONE);
                }
                scrollToBottom();
                break;
            case R.id.ib_choose_pic:
                // Without both storage permissions it only asks for them. onGranted only logs, so
                // the gallery opens on a later tap once they are granted.
                final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!AndPermission.hasPermissions(this, permissions)) {
                    requestPermissions(permissions);
                } else {
                    // The picker allows 1 to 9 images with the camera available, GIFs excluded and
                    // compression on. Its result returns to onActivityResult under request code
                    // 188, which reads each item's compressed path.
                    PictureFileUtils.deleteCacheDirFile(this);
                    PictureSelector.create(ChatActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(9)
                            .minSelectNum(1)
                            .imageSpanCount(3)
                            .selectionMode(2)
                            .previewImage(true)
                            .isCamera(true)
                            .imageFormat(".png")
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .setOutputCameraPath("/CustomPath")
                            .compress(true)
                            .isGif(false)
                            .previewEggs(true)
                            .minimumCompressSize(100)
                            .synOrAsy(true)
                            .forResult(188);
                }
                break;
            case R.id.ib_evaluation:
                // Sends an EVENT through the evaluate endpoint; the text is the agent's login name
                // followed by the invitation phrase.
                sendMessage("", conversationInfo.getUserLoginName() + "发送了评价邀请", "EVALUATE_NOTIFY", "EVENT");
                break;
            case R.id.ib_worklist:
                // Shows the work-order popup at the bottom centre with no offset; its list was
                // filled by loadOrders.
                orderPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_send:
                // This path has no empty check of its own; the text watcher hides btn_send
                // whenever the built text is empty.
                final SpannableStringBuilder contentBuilder = FaceManager.getInstance(this).buildSpannable(
                        inputEditText.getText().toString(),
                        inputEditText.getTextSize());
                sendMessage("", contentBuilder.toString(), "IM_CHAT", "TEXT");
                break;
            case R.id.btn_cancel:
                if (orderPopup.isShowing()) {
                    orderPopup.dismiss();
                }
                break;
        }
    }

    /**
     * Requests the given runtime permissions through AndPermission, with PermissionRationale
     * explaining them. A grant only logs. A permanent denial leads to showPermissionDeniedDialog,
     * while an ordinary denial only logs.
     */
    private void requestPermissions(final String... permissions) {
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> grantPermissions) {
                        Logger.info("requestPermission", "success");
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> deniedPermissions) {
                        Logger.info("requestPermission", "failure");
                        if (AndPermission.hasAlwaysDeniedPermission(ChatActivity.this, deniedPermissions)) {
                            showPermissionDeniedDialog(ChatActivity.this, deniedPermissions);
                        }
                    }
                })
                .start();
    }

    /**
     * Puts the readable names of the denied permissions, one per line, into the localized message.
     * Settings opens the app's permission page, and Cancel does nothing beyond closing the dialog.
     */
    public void showPermissionDeniedDialog(Context context, final List<String> deniedPermissions) {
        String message = context.getString(R.string.message_permission_always_failed_select_pictures,
                TextUtils.join("\n", Permission.transformText(context, deniedPermissions)));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Opens the system settings page for this app through AndPermission. Returning from it only
     * logs, so permissions are checked again on the next picture tap.
     */
    private void openAppSettings() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new com.yanzhenjie.permission.Setting.Action() {
                    @Override
                    public void onAction() {
                        Logger.info("setPermission", "用户从设置界面返回了");
                    }
                })
                .start();
    }

    /**
     * Only RESULT_OK replies act. Code 188 is the picture picker: each selected image is added at
     * once as a placeholder bubble (msgId "1", uploading 1, compressed local path as both content
     * and url), its path is collected, and the whole batch then goes to uploadImages. The transfer
     * request code closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                ArrayList<String> paths = new ArrayList<>();
                for (LocalMedia media : selectList) {
                    // The compressed path both shows the bubble now and is matched later by
                    // updateImageMessage, when the upload push or the send reply arrives. It
                    // therefore has to be the same string at every step.
                    paths.add(media.getCompressPath());
                    MessageInfo messageInfo = new MessageInfo();
                    IMMsgHeader header = new IMMsgHeader();
                    header.setSessionId(conversationInfo.getSessionId());
                    header.setFromId(userId + "");
                    header.setToId(conversationInfo.getVisitorMd5());
                    header.setApplicationType(new String[]{"imChatAppType", "IM_CHAT"});
                    header.setMsgOwnerType(1);

                    IMMsgProperty property = new IMMsgProperty();
                    property.setQos(1);

                    IMMsgBody body = new IMMsgBody();
                    List<IMMsgBodyContent> bodyContents = new ArrayList<>();

                    IMMsgBodyContent content = new IMMsgBodyContent();
                    content.setMsgType("IMAGE");

                    IMMsgBodyDetail bodyDetail = new IMMsgBodyDetail();

                    bodyDetail.setContent(media.getCompressPath());
                    bodyDetail.setUrl(media.getCompressPath());

                    bodyDetail.setUser(userId + "");
                    bodyDetail.setVisitor(conversationInfo.getVisitorMd5());
                    content.setMsgContent(bodyDetail);
                    bodyContents.add(content);
                    body.setContent(bodyContents);

                    messageInfo.setImMsgHeader(header);
                    messageInfo.setImMsgProperty(property);
                    messageInfo.setImMsgBody(body);

                    messageInfo.getImMsgProperty().setCreatedTime(System.currentTimeMillis());
                    messageInfo.getImMsgHeader().setMsgId("1");
                    messageInfo.getImMsgHeader().setUploading(1);
                    messageAdapter.addMessage(messageInfo);
                }
                // One scroll after the loop covers all the new placeholders.
                scrollToBottom();
                uploadImages(paths);
            } else if (requestCode == this.requestCode) {
                finish();
            }
        }
    }

    /**
     * Queues the paths and the session id on UploadImgService. In this class, the placeholders
     * from onActivityResult are completed only by UPLOAD_IMAGE pushes and the sendMessage
     * callbacks they trigger.
     */
    public void uploadImages(ArrayList<String> imgs) {
        UploadImgService.enqueueImages(this, imgs, conversationInfo.getSessionId());
    }

    /**
     * These keys differ from the intent extra keys. onCreate takes the saved mode over the
     * intent's, so a session intervened before a restart stays live; onRestoreInstanceState
     * writes the values back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("conversationInfo", conversationInfo);
        outState.putBoolean("isPreview", previewMode);
        outState.putInt("currentPage", currentPage);
        outState.putInt("totalPage", totalPage);
        outState.putLong("intUserId", userId);
    }

    /**
     * Runs after onCreate, so it overwrites the fields the intent set, although onCreate has
     * already built the views and started its requests from the intent's conversationInfo. A
     * missing isPreview key reads as false.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            conversationInfo = (ConversationInfo) savedInstanceState.getSerializable("conversationInfo");
            previewMode = savedInstanceState.getBoolean("isPreview");
            currentPage = savedInstanceState.getInt("currentPage");
            totalPage = savedInstanceState.getInt("totalPage");
            userId = savedInstanceState.getLong("intUserId");
        }
    }

    /**
     * A non-static inner adapter, so item taps can call the activity's pushWorkOrder. It keeps its
     * own list, which setOrders fills from loadOrders.
     */
    class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
        private ArrayList<IMOrderInfo> orders;
        private Context context;
        private LayoutInflater inflater;

        public OrderListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            orders = new ArrayList<>();
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            bindOrderItem(holder, position);
        }

        /**
         * Inflates item_push_order against the parent without attaching it, so the RecyclerView
         * can add the row itself.
         */
        public OrderViewHolder onCreateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push_order, parent, false);
            return new OrderViewHolder(view);
        }

        /**
         * Binds the order name and a click that pushes this order's id and name. A fresh listener
         * is set on each bind, so recycled holders act on their current order.
         */
        public void bindOrderItem(OrderViewHolder holder, int position) {
            final IMOrderInfo order = orders.get(position);
            holder.nameView.setText(order.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushWorkOrder(order.get_id(), order.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        public class OrderViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView nameView;

            public OrderViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

        /**
         * Replaces the contents with a copy of the given list and redraws every row. The list must
         * be non-null, because addAll reads it.
         */
        public void setOrders(ArrayList<IMOrderInfo> orders) {
            this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    /**
     * Pushes a work order into the session using a plain StringCallback, so no loading dialog
     * shows. The popup closes when any reply arrives. The body is parsed by hand, and a result
     * code of 1 records the push in the chat as a BEHAVIOR_RECORD event.
     */
    private void pushWorkOrder(long workId, final String orderName) {
        try {
            GetRequest<String> request = OkGo.<String>get(ApiConstants.imChatWorkOrderPushUrl() + "?sessionId=" + conversationInfo.getSessionId() + "&workOrderId=" + workId)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new StringCallback() {

                @Override
                public void onSuccess(Response<String> response) {
                    orderPopup.dismiss();
                    String result = response.body();
                    // code starts at 0, so a body that is not JSON counts as a failure. code is
                    // read before data, so a missing data field throws only after code is already
                    // set.
                    int code = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        code = jsonObject.getInt("code");
                        jsonObject.getInt("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code == 1) {
                        sendMessage("", conversationInfo.getUserLoginName() + "向访客推送了工单：" + orderName, "BEHAVIOR_RECORD", "EVENT");
                    } else {
                        ToastUtils.show(ChatActivity.this, "服务器出错了，推送工单失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A network failure keeps the popup open and only shows a toast.
                    ToastUtils.show(ChatActivity.this, "推送工单失败,请检查网络，稍后再试");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the shared audio player whenever the screen stops, so voice playback ends when the
     * activity leaves the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AudioPlayer.release();
    }

    /**
     * Undoes the presenter's keyboard listener set in initViews along with the EventBus
     * registration, so neither reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        chatPresenter.removeListener();
        EventBus.getDefault().unregister(this);
    }
}
