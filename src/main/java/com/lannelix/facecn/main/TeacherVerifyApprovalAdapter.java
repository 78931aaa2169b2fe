/*
 * Turns a list of request records into rows that show approval status, requester, time and
 * department. Rows are recycled through a ViewHolder stored as the view's tag, and updateListView
 * swaps in a new list and asks the list to redraw.
 */
package com.lannelix.facecn.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.model.RequestRecord;
import com.lannelix.facecn.model.SignInStatus;

import java.util.List;

public class TeacherVerifyApprovalAdapter extends BaseAdapter {

    Context context;
    List<RequestRecord> list;
    int type = 0;

    public TeacherVerifyApprovalAdapter(Context context, List<RequestRecord> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever updateListView supplies a
        // different list.
        return position;
    }

    /**
     * Keeps the caller's list object itself; notifyDataSetChanged makes the attached list view
     * query getCount and getView again.
     */
    public void updateListView(List<RequestRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its four text views are looked
        // up once and cached in the holder set as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.request_approval_row, parent, false);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_approval_status);
            holder.tvEmployee = (TextView) convertView.findViewById(R.id.tv_request_employee);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_request_time);
            holder.tvDept = (TextView) convertView.findViewById(R.id.tv_request_dept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RequestRecord record = list.get(position);
        // Agree, Disagree and Cancel each get their own label; every other status value, including
        // any unknown one, is shown as not yet approved.
        switch (record.mStatus) {
            case SignInStatus.Agree:
                holder.tvStatus.setText(R.string.msg_agree);
                break;
            case SignInStatus.Disagree:
                holder.tvStatus.setText(R.string.msg_disagree);
                break;
            case SignInStatus.Cancel:
                holder.tvStatus.setText(R.string.msg_have_revoke);
                break;
            default:
                holder.tvStatus.setText(R.string.msg_unapproval);
                break;
        }
        holder.tvEmployee.setText(record.mRequestName);
        holder.tvTime.setText(record.mRequestTime);
        holder.tvDept.setText(record.mRequestDept);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the four TextViews of one
     * row.
     */
    private static class ViewHolder {
        public TextView tvStatus;
        public TextView tvEmployee;
        public TextView tvTime;
        public TextView tvDept;
    }
}
