/*
 * Shows a pageable list of chat conversations in one of two modes picked by the total flag. Total
 * mode reads the all-sessions URL. The other mode reads the current user's sessions and also sets
 * the MainActivity badge count. Data comes in through onResume, pull-to-refresh, load-more and
 * EventBus events, and most events reload every page fetched so far in one request. currentPage is
 * the shared paging state: first loads and load-more move it, event reloads keep it, and it is
 * saved and restored with the other paging fields when the fragment is recreated.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.activity.ChatActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.adapter.ConversationAdapter;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.bean.HistoryChatMessage;
import com.zenlanor.zhiyoucloudservice.bean.MessageInfo;
import com.zenlanor.zhiyoucloudservice.bean.MyPushInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.ActivityUtils;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChattingFragment extends Fragment {

    /**
     * Picks the mode: true reads the all-sessions list, false reads the user's own list and
     * updates the badge. It is set through setTotal and kept in saved state under "isTotal".
     */
    private boolean total;
    /**
     * currentPage is the highest page merged into the list and starts at 1; pageSize is the rows
     * per page, 20 on first creation; totalSize is only saved and restored here.
     */
    private int currentPage, pageSize, totalSize;
    /**
     * Read from SpUtils on each resume, -1 when no id is stored, then used by every later request.
     */
    private long userId;
    private RecyclerView chatList;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private ConversationAdapter adapter;

    /**
     * Must be called before the fragment resumes, because onResume chooses the URL from this flag;
     * after recreation the value comes back from saved state instead.
     */
    public void setTotal(boolean total) {
        this.total = total;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("ChattingFragment", "onCreate");

        // Restores the paging fields written by onSaveInstanceState under the same keys; a fresh
        // fragment starts at page 1 with 20 rows per page.
        if (savedInstanceState != null) {
            total = savedInstanceState.getBoolean("isTotal");
            userId = savedInstanceState.getLong("longUserId");
            currentPage = savedInstanceState.getInt("currentPage");
            pageSize = savedInstanceState.getInt("pageSize");
            totalSize = savedInstanceState.getInt("totalSize");
        } else {
            currentPage = 1;
            pageSize = 20;
            totalSize = 0;
        }

        // Registered here and unregistered in onDestroy, so the three onDataSynEvent handlers stay
        // subscribed for the fragment's whole lifetime, not only while a view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting, container, false);
        // initViews must run before any load, because the request callbacks write to chatList,
        // emptyView, adapter and refreshLayout.
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        userId = (long) SpUtils.get(getActivity(), ApiConstants.userIdKey(), -1L);
        // Each resume loads only page 1 with isRefresh false, so a non-empty reply resets
        // currentPage to 1 and replaces the list with that single page.
        if (total) {
            loadTotalConversations(userId, pageSize, 1, false);
        } else {
            loadConversations(userId, pageSize, 1, false);
        }
    }

    /**
     * Fetches one page of all sessions and replaces the adapter's rows with it. With isRefresh
     * false, a non-empty reply sets currentPage to page. With isRefresh true, currentPage is left
     * alone, so event reloads can fetch several pages at once without losing the load-more
     * position.
     */
    private void loadTotalConversations(long userId, int toSize, final int page, final boolean isRefresh) {
        try {
            GetRequest<LzyResponse<List<ConversationInfo>>> request = OkGo.<LzyResponse<List<ConversationInfo>>>get(ApiConstants.imSessionAllUrl() + "?userId=" + userId + "&size=" + toSize + "&page=" + page)
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<List<ConversationInfo>>> response) {
                    final List<ConversationInfo> conversations = response.body().data;
                    Logger.info("total", conversations.toString());

                    // On an empty reply the adapter keeps its old rows, but the list is hidden and
                    // the empty view is shown with the no-chat icon as its top drawable.
                    if (conversations.size() > 0) {
                        if (!isRefresh) {
                            currentPage = page;
                        }

                        chatList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter.setConversations(conversations);
                    } else {
                        chatList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_chat, 0, 0);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the pull-to-refresh spinner once the request ends; the isRefreshing
                    // check leaves it alone for loads started from onResume or from events.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while building or starting the request land here; the callbacks run
            // later and are outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same paging rules as loadTotalConversations, but against the user's own sessions
     * URL. It passes the reply to the adapter before checking its size, so an empty reply also
     * empties the adapter, and it updates the MainActivity badge.
     */
    private void loadConversations(long userId, int toSize, final int page, final boolean isRefresh) {
        try {
            GetRequest<LzyResponse<List<ConversationInfo>>> request = OkGo.<LzyResponse<List<ConversationInfo>>>get(ApiConstants.imSessionMyUrl() + "?userId=" + userId + "&size=" + toSize + "&page=" + page)
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<List<ConversationInfo>>> response) {
                    final List<ConversationInfo> conversations = response.body().data;
                    adapter.setConversations(conversations);
                    Logger.info("mine", conversations.toString());

                    if (conversations.size() > 0) {
                        if (!isRefresh) {
                            currentPage = page;
                        }

                        chatList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        // The badge is the sum of getUserUnReadCount over the returned rows, cast
                        // to int; for example, rows with 2, 0 and 5 unread give 7. Only rows in
                        // this reply count, so an event reload asking for pageSize * currentPage
                        // rows covers every loaded page.
                        if (!total) {
                            long unReadTotal = 0;
                            for (ConversationInfo conversation : conversations) {
                                unReadTotal += conversation.getUserUnReadCount();
                            }

                            ((MainActivity) getActivity()).setBadgeCount((int) unReadTotal);
                        }
                    } else {
                        chatList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // Empty reply: shows the no-visitor icon and clears the badge to 0.
                        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_visitor, 0, 0);

                        ((MainActivity) getActivity()).setBadgeCount(0);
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

    private void initViews(View view) {
        chatList = (RecyclerView) view.findViewById(R.id.rv_chat);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);

        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ConversationAdapter(getActivity());
        chatList.setAdapter(adapter);
        chatList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                R.drawable.divider_color_gray, 8));

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads only page 1 with isRefresh false, so currentPage falls
                // back to 1 when rows come back.
                if (total) {
                    loadTotalConversations(userId, pageSize, 1, false);
                } else {
                    loadConversations(userId, pageSize, 1, false);
                }

                // Posts a MyPushInfo of type "Refresh" to every EventBus subscriber of that type;
                // this fragment's own MyPushInfo handler has no case for it and ignores it.
                MyPushInfo pushInfo = new MyPushInfo();
                pushInfo.setPushType("Refresh");
                EventBus.getDefault().post(pushInfo);
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for page currentPage + 1. In total mode it reads the total list URL
                // (loadMoreTotalConversations); otherwise it reads the user's own list URL
                // (loadMoreConversations).
                if (total) {
                    loadMoreTotalConversations(userId, pageSize, currentPage + 1);
                } else {
                    loadMoreConversations(userId, pageSize, currentPage + 1);
                }
            }
        });
    }

    /**
     * Fetches the given page of the user's sessions and appends it. currentPage only moves on a
     * non-empty reply, so after an empty page the next load-more asks for the same page again. For
     * example, with currentPage 2, an empty page 3 leaves it at 2 and shows the "all loaded"
     * toast.
     */
    private void loadMoreConversations(long userId, int toSize, final int page) {
        try {
            GetRequest<LzyResponse<List<ConversationInfo>>> request = OkGo.<LzyResponse<List<ConversationInfo>>>get(ApiConstants.imSessionMyUrl() + "?userId=" + userId + "&size=" + toSize + "&page=" + page)
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<List<ConversationInfo>>> response) {
                    final List<ConversationInfo> conversations = response.body().data;

                    if (conversations.size() > 0) {
                        currentPage = page;

                        adapter.appendConversations(conversations);
                    } else {
                        ToastUtils.show(getActivity(), "已加载全部");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // isLoading guards finishLoadMore the same way isRefreshing guards
                    // finishRefresh in the full loads.
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as loadMoreConversations, but against the total list URL.
     */
    private void loadMoreTotalConversations(long userId, int toSize, final int page) {
        try {
            GetRequest<LzyResponse<List<ConversationInfo>>> request = OkGo.<LzyResponse<List<ConversationInfo>>>get(ApiConstants.imSessionAllUrl() + "?userId=" + userId + "&size=" + toSize + "&page=" + page)
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<List<ConversationInfo>>> response) {
                    final List<ConversationInfo> conversations = response.body().data;

                    if (conversations.size() > 0) {
                        currentPage = page;

                        adapter.appendConversations(conversations);
                    } else {
                        ToastUtils.show(getActivity(), "已加载全部");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reloads every page loaded so far in a single request
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(ConversationInfo conversationInfo) {
        if (total) {
            // Asks page 1 for pageSize * currentPage rows with isRefresh true. For example,
            // currentPage 3 and pageSize 20 request 60 rows, and currentPage stays 3, so the next
            // load-more asks for page 4.
            loadTotalConversations(userId, pageSize * currentPage, 1, true);
        } else {
            loadConversations(userId, pageSize * currentPage, 1, true);
        }
    }

    /**
     * In own-list mode, passes an incoming message to the adapter unless ChatActivity is on top
     * showing the same session id as the message; messages for the session already open there are
     * not passed on. Total mode ignores messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(MessageInfo messageInfo) {
        if (!ActivityUtils.isTopActivity(getActivity(), "com.zenlanor.zhiyoucloudservice.activity.ChatActivity")) {
            if (!total) {
                Logger.info("ChattingFragment", "addBadge");
                adapter.onMessageReceived(messageInfo);
            }
        } else if (ActivityUtils.isTopActivity(getActivity(), "com.zenlanor.zhiyoucloudservice.activity.ChatActivity") && !(((ChatActivity) ActivityUtils.getTopActivity())
                .getConversationInfo().getSessionId().equals(messageInfo.getImMsgHeader().getSessionId()))) {
            if (!total) {
                Logger.info("ChattingFragment", "addBadge");
                adapter.onMessageReceived(messageInfo);
            }
        }
    }

    /**
     * Dispatches on the push type string; types with no case, such as the "Refresh" posted by
     * onRefresh, do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(MyPushInfo myPushInfo) {
        switch (myPushInfo.getPushType()) {
            case "TRANSTER_CONFIRM":
                // This case, INVOLVE_NOTIFY and SESSION_TERMINATE all reload every loaded page in
                // the current mode and keep currentPage.
                if (total) {
                    loadTotalConversations(userId, pageSize * currentPage, 1, true);
                } else {
                    loadConversations(userId, pageSize * currentPage, 1, true);
                }
                break;
            case "TRANSTER_NOTIFY":
                // Only own-list mode reacts: it fetches the session history, and a successful
                // reply posts a ConversationInfo that lands in onDataSynEvent(ConversationInfo)
                // and reloads all loaded pages.
                if (!total) {
                    loadSessionHistory(myPushInfo.getSessionId());
                }
                break;
            case "WORKORDER_COMFIRM":
                // Reloads only page 1 and resets currentPage, and only when ChatActivity is not
                // the top activity.
                if (!total && !ActivityUtils.isTopActivity(getActivity(), "com.zenlanor.zhiyoucloudservice.activity.ChatActivity")) {
                    loadConversations(userId, pageSize, 1, false);
                }
                break;
            case "INVOLVE_NOTIFY":
                if (total) {
                    loadTotalConversations(userId, pageSize * currentPage, 1, true);
                } else {
                    loadConversations(userId, pageSize * currentPage, 1, true);
                }
                break;
            case "SESSION_TERMINATE":
                if (total) {
                    loadTotalConversations(userId, pageSize * currentPage, 1, true);
                } else {
                    loadConversations(userId, pageSize * currentPage, 1, true);
                }
                break;
            case "REFRESH_TOTAL_CHATTING":
                // Own-list mode ignores this type.
                if (total) {
                    loadTotalConversations(userId, pageSize * currentPage, 1, true);
                }
                break;
        }
    }

    /**
     * The history body is never read. A successful reply only acts as the signal to post an empty
     * ConversationInfo, which sets off the full reload in this fragment and reaches any other
     * subscriber of that type.
     */
    private void loadSessionHistory(String sessionId) {
        try {
            GetRequest<LzyResponse<HistoryChatMessage>> request = OkGo.<LzyResponse<HistoryChatMessage>>get(ApiConstants.imSessionHistoryUrl() + "?sessionId=" + sessionId)
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<HistoryChatMessage>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<HistoryChatMessage>> response) {
                    EventBus.getDefault().post(new ConversationInfo());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so a destroyed fragment gets no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putBoolean("isTotal", total);
        outState.putLong("longUserId", userId);
        outState.putInt("currentPage", currentPage);
        outState.putInt("pageSize", pageSize);
        outState.putInt("totalSize", totalSize);
    }
}
