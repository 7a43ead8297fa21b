/*
 * Shows a three-column grid of agents, either IM agents or work-order agents, chosen by the
 * "SEARCH_TYPE" extra, and narrows the grid as the user types a keyword. onCreate reads the type,
 * builds the views and fetches the full list for that type into imServices or orderServices. Those
 * full lists stay the source: on every edit the TextWatcher filters them by login name and pushes
 * the matches into ServiceAdapter. After each fetch, setting the input's text to itself re-runs
 * the watcher so the grid reflects the new data. Tapping a name opens the IM or work-order screen
 * for that agent.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.IMServiceInfo;
import com.zenlanor.zhiyoucloudservice.bean.OrderServiceInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceActivity extends BaseActivity {
    private EditText keywordInput;
    private TextView cancelButton;

    private RecyclerView resultList;
    private ServiceAdapter adapter;

    /**
     * This and orderType are the two values of the "SEARCH_TYPE" extra. Any value other than
     * imType takes the order path everywhere.
     */
    private final String imType = "TYPE_IM";
    private final String orderType = "TYPE_ORDER";
    /**
     * Must be non-null: onCreate, the watcher and the adapter all call equals on it.
     */
    private String searchType;

    private ArrayList<IMServiceInfo> imServices = new ArrayList<>();
    private ArrayList<OrderServiceInfo> orderServices = new ArrayList<>();

    /**
     * The caller passes imType's or orderType's string; only an exact match with imType selects IM
     * agents.
     */
    public static void start(Context context, String searchType) {
        Intent intent = new Intent(context, SearchServiceActivity.class);
        intent.putExtra("SEARCH_TYPE", searchType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_service);

        searchType = getIntent().getStringExtra("SEARCH_TYPE");

        initViews();

        if (searchType.equals(imType)) {
            loadImServices();
        } else {
            loadOrderServices();
        }
    }


    private void initViews() {
        resultList = (RecyclerView) findViewById(R.id.rv_list);
        // Three columns per row.
        resultList.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter allocates only the list that matches searchType, so only that type's setter
        // is used afterwards.
        adapter = new ServiceAdapter(this, searchType);
        resultList.setAdapter(adapter);

        keywordInput = (EditText) findViewById(R.id.et_keyword);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so "  ann " filters as "ann", and text made only of
                // spaces counts as empty and shows everything.
                String keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (searchType.equals(imType)) {
                        ArrayList<IMServiceInfo> results = new ArrayList<IMServiceInfo>();
                        for (IMServiceInfo info : imServices) {
                            // Plain case-sensitive substring match: the keyword "li" matches
                            // "lily" but not "Li Wei".
                            if (info.getLoginName().contains(keyword)) {
                                results.add(info);
                            }
                        }
                        // The adapter copies the results into its own list, so this temporary list
                        // can be discarded.
                        adapter.setImServices(results, imType);
                    } else {
                        ArrayList<OrderServiceInfo> results = new ArrayList<OrderServiceInfo>();
                        for (OrderServiceInfo info : orderServices) {
                            if (info.getLoginName().contains(keyword)) {
                                results.add(info);
                            }
                        }
                        adapter.setOrderServices(results, orderType);
                    }

                } else {
                    if (searchType.equals(imType)) {
                        // An empty keyword shows the full list. The adapter copies it, so clearing
                        // the adapter's list later leaves imServices intact.
                        adapter.setImServices(imServices, imType);
                    } else {
                        adapter.setOrderServices(orderServices, orderType);
                    }

                }
            }
        });

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Replaces imServices with the fetched agents. That list is the source for every later keyword
     * filter.
     */
    private void loadImServices() {
        try {
            GetRequest<LzyResponse<ArrayList<IMServiceInfo>>> getRequest =
                    OkGo.<LzyResponse<ArrayList<IMServiceInfo>>>get(ApiConstants.dataImHomeUserStatsUrl())
                            .headers("access_token", ZYCSApplication.getToken());
            getRequest.execute(new DialogCallback<LzyResponse<ArrayList<IMServiceInfo>>>(this, false) {
                @Override
                public void onSuccess(Response<LzyResponse<ArrayList<IMServiceInfo>>> response) {
                    imServices.clear();
                    imServices.addAll(response.body().data);
                    // Re-running the keyword filter shows a restored keyword's matches; the cursor
                    // stays at the end for a user who is already typing.
                    keywordInput.setText(keywordInput.getText());
                    keywordInput.setSelection(keywordInput.length());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like loadImServices but uses the work-order stats endpoint and fills orderServices.
     * The response is typed as List, which addAll accepts.
     */
    private void loadOrderServices() {
        try {
            GetRequest<LzyResponse<List<OrderServiceInfo>>> getRequest =
                    OkGo.<LzyResponse<List<OrderServiceInfo>>>get(ApiConstants.dataWorkorderHomeUserStatsUrl())
                            .headers("access_token", ZYCSApplication.getToken());
            getRequest.execute(new DialogCallback<LzyResponse<List<OrderServiceInfo>>>(this, false) {
                @Override
                public void onSuccess(Response<LzyResponse<List<OrderServiceInfo>>> response) {
                    orderServices.clear();
                    orderServices.addAll(response.body().data);
                    // Re-runs the watcher so the current keyword filters the newly fetched list.
                    keywordInput.setText(keywordInput.getText());
                    keywordInput.setSelection(keywordInput.length());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed keyword, the type and both full lists are saved, so a restore can rebuild
        // the grid without its own fetch.
        outState.putString("keyword", keywordInput.getText().toString().trim());
        outState.putString("searchType", searchType);
        outState.putParcelableArrayList("imServiceList", imServices);
        outState.putParcelableArrayList("orderServiceList", orderServices);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Calling setText fires the TextWatcher, so the grid is filtered with the restored
            // keyword straight away.
            keywordInput.setText(savedInstanceState.getString("keyword"));
            searchType = savedInstanceState.getString("searchType");
            imServices = savedInstanceState.getParcelableArrayList("imServiceList");
            orderServices = savedInstanceState.getParcelableArrayList("orderServiceList");
        }
    }

    /**
     * Holds a copy of the agents now on screen for one type. The type field decides which list
     * backs onBindViewHolder and getItemCount.
     */
    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private String type;
        private ArrayList<IMServiceInfo> imServices;
        private ArrayList<OrderServiceInfo> orderServices;

        public ServiceAdapter(Context context, String type) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.type = type;
            // Only the list for the starting type is allocated.
            if (type.equals(imType)) {
                imServices = new ArrayList<>();
            } else {
                orderServices = new ArrayList<>();
            }
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_service, parent, false);
            return new ServiceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            // type picks both the backing list and the destination: IM rows open
            // IMServiceActivity, all other rows open OrderServiceActivity with the bound info.
            if (type.equals(imType)) {
                final IMServiceInfo info = imServices.get(position);
                holder.nameText.setText(info.getLoginName());
                // Only the name TextView receives clicks, not the whole cell.
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IMServiceActivity.start(context, info);
                    }
                });
            } else {
                final OrderServiceInfo info = orderServices.get(position);
                holder.nameText.setText(info.getLoginName());
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderServiceActivity.start(context, info);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (type.equals(imType)) {
                return imServices.size();
            } else {
                return orderServices.size();
            }

        }

        /**
         * Sets type, then clears and refills its own list, so results never build up across
         * keystrokes.
         */
        public void setImServices(ArrayList<IMServiceInfo> imServices, String type) {
            this.type = type;
            this.imServices.clear();
            this.imServices.addAll(imServices);
            notifyDataSetChanged();
        }

        public void setOrderServices(ArrayList<OrderServiceInfo> orderServices, String type) {
            this.type = type;
            this.orderServices.clear();
            this.orderServices.addAll(orderServices);
            notifyDataSetChanged();
        }

        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

    }
}
