/*
 * Lists customer-service agents, each row showing the login name, the number of chats currently
 * handled and a coloured status label. setServices copies the fetched list in and refreshes all
 * rows. Tapping a row starts IMServiceActivity with that row's IMServiceInfo. Binding reads
 * everything from the service object at the bound position, and the click listener captures that
 * object rather than a position.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.activity.IMServiceActivity;
import com.zenlanor.zhiyoucloudservice.bean.IMServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class IMServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced as a whole by setServices, and the caller's list is never kept.
     */
    private List<IMServiceInfo> services;

    public IMServiceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        services = new ArrayList<>();
    }

    public class IMServiceViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameText;
        private TextView descText;
        private TextView statusText;

        public IMServiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same layout even though getItemViewType gives
        // each position its own value.
        View view = inflater.inflate(R.layout.item_im_service_list, parent, false);
        return new IMServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final IMServiceInfo serviceInfo = services.get(position);
        IMServiceViewHolder im_holder = (IMServiceViewHolder) holder;
        im_holder.nameText.setText(serviceInfo.getLoginName());
        im_holder.descText.setText("当前接待量：" + serviceInfo.getChatting());

        // 设置客服状态
        // 1：离线  2：在线  3：挂起  4：小憩
        switch (serviceInfo.getStatus()) {
            case 1: // 离线
                im_holder.statusText.setText("离线");
                im_holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.offline_gray));
                break;
            case 2: // 在线
                im_holder.statusText.setText("在线");
                im_holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.onlie_green));
                break;
            case 3: // 挂起
                im_holder.statusText.setText("挂起");
                im_holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.suspend_red));
                break;
            case 4: // 小憩
                im_holder.statusText.setText("小憩");
                im_holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.rest_blue));
                break;
        }

        im_holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the serviceInfo captured at bind time, so a tap opens the agent this row
                // was last bound to.
                IMServiceActivity.start(context, serviceInfo);
            }
        });

    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public void setServices(List<IMServiceInfo> fetchedServices) {
        services.clear();
        services.addAll(fetchedServices);
        notifyDataSetChanged();
    }

    /**
     * Returning the position makes each row's view type unique. Because holders are pooled by view
     * type, RecyclerView does not hand one position's holder to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
