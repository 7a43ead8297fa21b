/*
 * Lists work orders, one row per WorkOrderAttributes, showing the order name, process instance id,
 * start time, app name, visitor account and VIP level. A role id read once in the constructor
 * decides whether rows show an assign button, which opens AssignWorkOrderActivity for that order.
 * setOrders replaces the list and addOrders appends more orders, and each is followed by a full
 * refresh.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.activity.AssignWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderAttributes;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAdapter2 extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    private List<WorkOrderAttributes> orders;
    /**
     * Read once through SpUtils under ApiConstants.rolesIdKey(), with -1 as the default, and never
     * reread.
     */
    private long roleId;

    public WorkOrderAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        orders = new ArrayList<>();
        roleId = (long) SpUtils.get(this.context, ApiConstants.rolesIdKey(), -1L);
    }

    public class WorkOrderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleText;
        private TextView timeText;
        private TextView productsText;
        private TextView vipText;
        private TextView remarksText;
        private TextView assignButton;
        private TextView orderNumText;

        public WorkOrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            productsText = (TextView) itemView.findViewById(R.id.tv_products);
            vipText = (TextView) itemView.findViewById(R.id.tv_vip);
            remarksText = (TextView) itemView.findViewById(R.id.tv_remarks);
            assignButton = (TextView) itemView.findViewById(R.id.tv_assign);
            orderNumText = (TextView) itemView.findViewById(R.id.tv_order_num);
        }
    }

    /**
     * Inflates with the parent's context instead of the adapter's inflater. viewType is unused
     * because all rows share one layout.
     */
    public WorkOrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_pool, parent, false);
        return new WorkOrderAdapter2.WorkOrderViewHolder(view);
    }

    /**
     * Every field comes from the order at position, and getOrderInfoDto() is called for each one,
     * so it must not be null.
     */
    public void bindViewHolder(WorkOrderViewHolder holder, int position){
        final WorkOrderAttributes attributes = orders.get(position);
        // Only a role id of exactly 1 makes the assign button visible. Since roleId is fixed
        // for the adapter's life, every row gets the same choice.
        if(roleId == 1){
            holder.assignButton.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(attributes.getOrderInfoDto().getOrderName());
        holder.orderNumText.setText("工单号：" + attributes.getProcessInstanceId());
        holder.timeText.setText(attributes.getOrderInfoDto().getStartTime());
        holder.productsText.setText(attributes.getOrderInfoDto().getAppName());
        // TextUtils.isEmpty treats null and an empty string alike, so a missing account falls back
        // to the user number under the same label.
        if (!TextUtils.isEmpty(attributes.getOrderInfoDto().getUserAccount())) {
            holder.remarksText.setText("访客ID/账号：" + attributes.getOrderInfoDto().getUserAccount());
        } else {
            holder.remarksText.setText("访客ID/账号：" + attributes.getOrderInfoDto().getUserNo());
        }
        // A VIP level of 0 clears the text, so a recycled row does not keep another order's level;
        // a level of 5 shows as VIP：5.
        long vip = attributes.getOrderInfoDto().getUserVip();
        if (vip != 0) {
            holder.vipText.setText("VIP：" + vip);
        } else {
            holder.vipText.setText("");
        }

        // The listener captures this row's attributes, and the id is turned into a string by
        // concatenation. Context is cast to Activity, so the adapter must be built with one.
        holder.assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssignWorkOrderActivity.start((Activity) context, "" + attributes.get_id(), true, 1);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((WorkOrderAdapter2.WorkOrderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Copies the given list in and drops the previous orders.
     */
    public void setOrders(List<WorkOrderAttributes> orderList) {
        orders.clear();
        orders.addAll(orderList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing orders with no duplicate check, so an order passed twice appears
     * twice.
     */
    public void addOrders(List<WorkOrderAttributes> fetchedOrders) {
        orders.addAll(fetchedOrders);
        notifyDataSetChanged();
    }
}
