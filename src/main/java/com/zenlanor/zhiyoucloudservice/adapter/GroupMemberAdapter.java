/*
 * Shows an editable list of agents by login name, and each row has a delete button that removes
 * that agent from the adapter's own list and refreshes all rows. setMembers copies a list in, and
 * getMembers hands back the internal list, so a caller reads the edited membership from it after
 * deletions. The RecyclerView callbacks only forward to createMemberViewHolder and bindViewHolder.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;

import java.util.ArrayList;

/**
 * 分组成员列表适配器，可删除成员
 */
public class GroupMemberAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled by setMembers and shrunk by the delete buttons; getMembers exposes this same
     * instance.
     */
    private ArrayList<AgentInfo> members;

    public GroupMemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        members = new ArrayList<>();
    }

    public class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameText;
        private ImageButton deleteButton;

        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ib_delete);
        }
    }

    public GroupMemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
        return new GroupMemberViewHolder(view);
    }

    /**
     * The delete listener is replaced on each bind and uses the position given at bind time.
     */
    public void bindViewHolder(GroupMemberViewHolder holder, final int position){
        holder.nameText.setText(members.get(position).getLoginName());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                members.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((GroupMemberAdapter.GroupMemberViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Copies into the internal list, so later changes to groupMemberList are not seen.
     */
    public void setMembers(ArrayList<AgentInfo> groupMemberList) {
        members.clear();
        members.addAll(groupMemberList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, and changes made through it bypass notification.
     */
    public ArrayList<AgentInfo> getMembers() {
        return members;
    }
}
