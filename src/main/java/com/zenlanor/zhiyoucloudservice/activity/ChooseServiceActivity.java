/*
 * Lets the user pick one person for a work-order task from a list fetched from the server, filter
 * that list by login name, and hand the choice back to the screen that started it. start() passes
 * the task id in. onCreate builds the views before calling loadUsers, so the response handler
 * finds the adapter and the search box ready. The response is kept whole in allServices, while the
 * adapter shows either all of it or a filtered copy. Tapping a name returns the person's id and
 * login name with RESULT_OK, and the cancel button finishes without a result. The keyword and the
 * full list are saved when the activity is recreated and put back in onRestoreInstanceState.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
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
import com.zenlanor.zhiyoucloudservice.bean.NoteService;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 工单指派
 */

public class ChooseServiceActivity extends BaseActivity {

    private TextView cancelButton;
    private RecyclerView serviceList;
    private ServiceAdapter adapter;
    private EditText keywordInput;

    private String taskId;
    /**
     * Full, unfiltered list from the server. The filter always reads from it, so the adapter's own
     * list can be narrowed and widened again without losing rows. It starts empty, so a keyword
     * typed before the response arrives matches nothing.
     */
    private ArrayList<NoteService> allServices = new ArrayList<>();


    /**
     * The caller gets the choice in onActivityResult under requestCode, with the extras "assignee"
     * and "name". The "TASKID" key must match the one read in onCreate.
     */
    public static void start(Activity activity, String id, int requestCode) {
        Intent intent = new Intent(activity, ChooseServiceActivity.class);
        intent.putExtra("TASKID", id);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service);

        taskId = getIntent().getStringExtra("TASKID");

        // Views are built before the request starts, because the response handler writes to
        // adapter and keywordInput.
        initViews();
        loadUsers();
    }


    private void loadUsers() {
        try {
            // Requests the task's users at myOrderTaskUrl() + taskId + "/users", with the stored
            // token in the access_token header. For example, task id 42 gives the base URL
            // followed by 42/users. The try covers only building and starting the request; the
            // callbacks run later, outside it.
            OkGo.<LzyResponse<ArrayList<NoteService>>>get(ApiConstants.myOrderTaskUrl()
                    + taskId + "/users")
                    .headers("access_token",ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<ArrayList<NoteService>>>(this, true) {

                        @Override
                        public void onSuccess(Response<LzyResponse<ArrayList<NoteService>>> response) {
                            // The field now points at the server's list. setItems copies it into
                            // the adapter's own list, so later filtering leaves this list whole.
                            allServices = response.body().data;
                            adapter.setItems(allServices);
                            // A keyword restored before the answer arrived filters the new list too.
                            keywordInput.setText(keywordInput.getText().toString());
                        }

                        @Override
                        public void onError(Response<LzyResponse<ArrayList<NoteService>>> response) {
                            super.onError(response);
                            Throwable throwable = response.getException();
                            // Only IllegalStateException failures get a specific toast; any other
                            // failure gets just the handling in DialogCallback. The codes are
                            // tested in order against the message text, and the first match picks
                            // the toast. A message that matches none of them falls through to the
                            // general server-error text.
                            if (throwable instanceof IllegalStateException) {
                                String errorMsg = throwable.getMessage();

                                if (errorMsg.contains("5133")) {
                                    ToastUtils.show(ChooseServiceActivity.this, "工作流引擎不可用");
                                } else if (errorMsg.contains("1117")) {
                                    ToastUtils.show(ChooseServiceActivity.this, "指派评论为空");
                                } else if (errorMsg.contains("1114")) {
                                    ToastUtils.show(ChooseServiceActivity.this, "工单任务不存在");
                                } else if (errorMsg.contains("1116")) {
                                    ToastUtils.show(ChooseServiceActivity.this, "指派人不存在");
                                } else if (errorMsg.contains("1121")) {
                                    ToastUtils.show(ChooseServiceActivity.this, "不能指派被挂起的工单");
                                } else if (errorMsg.contains("5142")) {
                                    ToastUtils.show(ChooseServiceActivity.this, "工单已经被指派，请不要重复指派");
                                } else {
                                    ToastUtils.show(ChooseServiceActivity.this, "服务器出错了");
                                }
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        serviceList = (RecyclerView) findViewById(R.id.rv_list);
        // Shows three names per row.
        serviceList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ServiceAdapter(this);
        serviceList.setAdapter(adapter);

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
                // Whitespace-only input counts as empty and shows the full list. Otherwise a
                // case-sensitive substring match on the login name runs over allServices rather
                // than the rows on screen, so deleting characters widens the result again. For
                // example, the keyword "li" keeps "lisa" and "wuli" but not "Li".
                String keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    ArrayList<NoteService> searchList = new ArrayList<>();

                    for (NoteService item : allServices) {
                        if (item.getLoginName().contains(keyword)) {
                            searchList.add(item);
                        }
                    }

                    adapter.setItems(searchList);
                } else {
                    adapter.setItems(allServices);
                }
            }
        });

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
    }



    /**
     * This is an inner, non-static class, so its click handler can call the activity's setResult
     * and finish directly.
     */
    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<NoteService> items;

        public ServiceAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            items = new ArrayList<>();
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_service, parent, false);
            return new ServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            final NoteService service = items.get(position);
            holder.nameView.setText(service.getLoginName());
            // A new listener is set on every bind, so a recycled row returns the item it now
            // shows, not the one it was first bound to.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("assignee", service.get_id());
                    intent.putExtra("name", service.getLoginName());
                    // The result must be set before finish for the caller to receive it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears and refills the adapter's own list instead of keeping the passed reference. If it
         * kept the reference, clear() would empty allServices whenever that list is the one passed
         * in. Passing an empty list shows no rows.
         */
        public void setItems(ArrayList<NoteService> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


        public class ServiceViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keyword is stored trimmed, so leading or trailing spaces typed by the user are not
        // restored.
        outState.putString("keyword", keywordInput.getText().toString().trim());
        // putParcelableArrayList needs a Parcelable element type, so NoteService must stay
        // Parcelable for this line to compile.
        outState.putParcelableArrayList("totalList", allServices);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // setText fires the TextWatcher, which filters the allServices present at that moment,
            // so the saved list is put in place first. This runs after onCreate, so the loadUsers
            // request has already started, and its response replaces allServices again.
            allServices = savedInstanceState.getParcelableArrayList("totalList");
            // Because of the TextWatcher, this setText also applies the filter.
            keywordInput.setText(savedInstanceState.getString("keyword"));
        }
    }
}
