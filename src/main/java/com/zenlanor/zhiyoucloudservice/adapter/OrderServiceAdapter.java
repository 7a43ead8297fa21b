/*
 * Shows a list of order-service entries. Each row shows the login name, the number of orders being
 * handled and the satisfaction rate, and tapping a row opens OrderServiceActivity for that entry.
 * setData replaces the list's contents and redraws every row.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.activity.OrderServiceActivity;
import com.zenlanor.zhiyoucloudservice.bean.OrderServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter. setData copies entries into it, so later changes to the caller's list
     * do not show until setData is called again.
     */
    private List<OrderServiceInfo> orderList;


    public OrderServiceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        orderList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always inflates the same layout, whatever viewType is, so every position shares one row
        // design.
        View view = inflater.inflate(R.layout.item_order_service_list, parent, false);
        return new OrderServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final OrderServiceInfo info = orderList.get(position);
        OrderServiceViewHolder viewHolder = (OrderServiceViewHolder) holder;
        viewHolder.nameText.setText(info.getLoginName());
        viewHolder.descText.setText("处理中工单数："+info.getHandling());
        // The rate is shown as given with a percent sign appended; for example 95 becomes "95%".
        viewHolder.rateText.setText(""+info.getSatisfactionRate()+"%");


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the entry bound to this row, captured as final, to the detail screen.
                OrderServiceActivity.start(context,info);

            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public void setData(List<OrderServiceInfo> list) {
        orderList.clear();
        orderList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class OrderServiceViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView nameText;
        private TextView descText;
        private TextView rateText;

        public OrderServiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_desc);
            rateText = itemView.findViewById(R.id.tv_rate);

        }
    }

}
