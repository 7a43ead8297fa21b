/*
 * Lists work orders in a RecyclerView, one row per WorkOrderAttributes. setOrders replaces the
 * backing list and appendOrders extends it, each followed by a full redraw. bindOrder copies the
 * order's name, number, start time, product, visitor, VIP level and assigner into the row. It also
 * makes a tap open WorkListDetailInfoActivity for that order.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.activity.WorkListDetailInfoActivity;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderAttributes;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAdapter extends RecyclerView.Adapter<WorkOrderAdapter.WorkOrderViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Backing list in display order; bindOrder indexes it by adapter position.
     */
    private List<WorkOrderAttributes> orders;

    public WorkOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        orders = new ArrayList<>();
    }

    @Override
    public WorkOrderAdapter.WorkOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WorkOrderAdapter.WorkOrderViewHolder holder, int position) {
        bindOrder(holder, position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public WorkOrderAdapter.WorkOrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assign_work_order, parent, false);
        return new WorkOrderAdapter.WorkOrderViewHolder(view);
    }

    /**
     * Every order must return a non-null getOrderInfoDto(), which supplies most of the fields
     * shown.
     */
    public void bindOrder(WorkOrderAdapter.WorkOrderViewHolder holder, final int position) {
        final WorkOrderAttributes order = orders.get(position);
        holder.titleView.setText(order.getOrderInfoDto().getOrderName());
        holder.orderNumView.setText("工单号：" + order.getProcessInstanceId());
        holder.timeView.setText(order.getOrderInfoDto().getStartTime());
        holder.productsView.setText(order.getOrderInfoDto().getAppName());
        // Shows the visitor account, or the user number when the account is null or empty.
        if (!TextUtils.isEmpty(order.getOrderInfoDto().getUserAccount())) {
            holder.remarksView.setText("访客ID/账号：" + order.getOrderInfoDto().getUserAccount());
        } else {
            holder.remarksView.setText("访客ID/账号：" + order.getOrderInfoDto().getUserNo());
        }
        long userVip = order.getOrderInfoDto().getUserVip();
        // A zero VIP level clears the text, so a reused holder does not keep the previous row's
        // level. A level of 2, for example, shows "VIP：2".
        if (userVip != 0) {
            holder.vipView.setText("VIP：" + userVip);
        } else {
            holder.vipView.setText("");
        }
        holder.assignView.setText(order.getOwner() + "指派");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the process instance id, plus the record's _id turned into a string by
                // concatenation with an empty string.
                WorkListDetailInfoActivity.start(context, order.getProcessInstanceId(), order.get_id() + "");
            }
        });
    }


    /**
     * Looks up each child view once when the holder is created, so bindOrder only sets text.
     */
    public class WorkOrderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleView;
        private TextView timeView;
        private TextView productsView;
        private TextView remarksView;
        private TextView assignView;
        private TextView orderNumView;
        private TextView vipView;

        public WorkOrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            productsView = (TextView) itemView.findViewById(R.id.tv_products);
            remarksView = (TextView) itemView.findViewById(R.id.tv_remarks);
            assignView = (TextView) itemView.findViewById(R.id.tv_assign);
            orderNumView = (TextView) itemView.findViewById(R.id.tv_order_num);
            vipView = (TextView) itemView.findViewById(R.id.tv_vip);
        }
    }

    /**
     * Clears the list, then copies in the given orders; appendOrders keeps existing rows and adds
     * to the end. Both redraw every row.
     */
    public void setOrders(List<WorkOrderAttributes> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public void appendOrders(List<WorkOrderAttributes> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }
}
