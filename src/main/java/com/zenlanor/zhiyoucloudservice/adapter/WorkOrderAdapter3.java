/*
 * Lists work orders as cards showing name, order number, start time, app name, VIP level and
 * visitor identity. Tapping a card's order text opens WorkListDetailInfoActivity with the order's
 * process instance id and record id. setData replaces the rows, while appendData adds to the end
 * so pages can be loaded in turn; both redraw the whole list.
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

/**
 * 工单adapter
 */

public class WorkOrderAdapter3 extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * The adapter's own copy of the rows; bindViewHolder indexes into it directly by position.
     */
    private List<WorkOrderAttributes> workOrderList;

    public WorkOrderAdapter3(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        workOrderList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {return createWorkOrderViewHolder(parent, viewType);}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((WorkOrderViewHolder) holder, position);
    }

    public WorkOrderViewHolder createWorkOrderViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the parent's context rather than the stored inflater, and uses the same
        // layout for every viewType.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_suspend_work_order, viewGroup, false);
        return new WorkOrderViewHolder(view);
    }

    public void bindViewHolder(WorkOrderViewHolder workOrderViewHolder, int position) {
        // Every text is set on each bind, including the empty cases, because a recycled holder
        // would otherwise still show the previous order's VIP or visitor text.
        final WorkOrderAttributes attributes = workOrderList.get(position);
        workOrderViewHolder.titleText.setText(attributes.getOrderInfoDto().getOrderName());
        workOrderViewHolder.orderNumText.setText("工单号：" + attributes.getProcessInstanceId());
        workOrderViewHolder.timeText.setText(attributes.getOrderInfoDto().getStartTime());
        workOrderViewHolder.productsText.setText(attributes.getOrderInfoDto().getAppName());
        // Only a nonzero value is shown. For example, 3 shows "VIP：3", while 0 leaves the field
        // empty.
        long userVip = attributes.getOrderInfoDto().getUserVip();
        if(userVip != 0){
            workOrderViewHolder.vipText.setText("VIP："+userVip);
        }else {
            workOrderViewHolder.vipText.setText("");
        }
        // Prefers the account. Only when the account is null or empty is the user number shown;
        // for example, an empty account and user number 1024 give the prefix followed by 1024.
        if(!TextUtils.isEmpty(attributes.getOrderInfoDto().getUserAccount())){
            workOrderViewHolder.remarksText.setText("访客ID/账号："+attributes.getOrderInfoDto().getUserAccount());
        }else {
            workOrderViewHolder.remarksText.setText("访客ID/账号："+attributes.getOrderInfoDto().getUserNo());
        }
        // Only this text view opens the detail screen, not the whole card. The listener captures
        // this row's attributes.
        workOrderViewHolder.orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the record id into a string.
                WorkListDetailInfoActivity.start(context, attributes.getProcessInstanceId(),attributes.get_id()+"");
            }
        });
    }

    @Override
    public int getItemCount() {
        return workOrderList.size();
    }

    public void setData(List<WorkOrderAttributes> list) {
        workOrderList.clear();
        workOrderList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Adds rows after the existing ones without clearing, so a page passed in twice appears twice.
     */
    public void appendData(List<WorkOrderAttributes> list) {
        workOrderList.addAll(list);
        notifyDataSetChanged();
    }

    public class WorkOrderViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        private TextView titleText;
        private TextView timeText;
        private TextView productsText;
        private TextView remarksText;
        private TextView orderText;
        private TextView orderNumText;
        private TextView vipText;

        public WorkOrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.tv_title);
            timeText = itemView.findViewById(R.id.tv_time);
            productsText = itemView.findViewById(R.id.tv_products);
            remarksText = itemView.findViewById(R.id.tv_remarks);
            orderText = itemView.findViewById(R.id.tv_order);
            orderNumText = itemView.findViewById(R.id.tv_order_num);
            vipText = itemView.findViewById(R.id.tv_vip);
        }
    }
}
