/*
 * List adapter that shows exceptional sign-in records, one row per ExceptionSnRecord. Each row
 * holds the time and date, the signer and child names, the approving guardian, the approval status
 * text and an optional face image loaded with Glide. Rows are recycled through a view holder kept
 * in the row's tag, and updateListView swaps the backing list and refreshes the view.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.ExceptionSnRecord;
import com.lannelix.facecn.model.SignInStatus;

import java.util.List;

public class ExSignInApprovalAdapter extends BaseAdapter {

    Context context;
    List<ExceptionSnRecord> list;
    int type = 0;


    //Constructor to initialize values
    public ExSignInApprovalAdapter(Context context, List<ExceptionSnRecord> list,int type) {

        this.list = list;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        //Returns total number of records
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        //Returns the record at specified position
        return list.get(position);
    }

    /**
     * The list is raw, but getView reads each element as an ExceptionSnRecord, so the list must
     * hold only those.
     */
    public void updateListView(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder mViewHolder = null;

        // A new row is inflated against the parent without being attached, and its views are
        // looked up once and cached in the holder. Recycled rows reuse those cached views.
        if (convertView == null) {

            mViewHolder = new MyViewHolder();

            //Inflate the row layout
            convertView = LayoutInflater.from(context).inflate(R.layout.exception_sn_record_row, parent, false);

            mViewHolder.layout_sn_face_image = (LinearLayout)convertView.findViewById(R.id.layout_sn_face_image);
            mViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_sn_time);
            mViewHolder.tvSnName = (TextView) convertView.findViewById(R.id.tv_sn_name);
            mViewHolder.tvSnChildren = (TextView) convertView.findViewById(R.id.tv_sn_children);
            mViewHolder.tvApprovalGuarder = (TextView) convertView.findViewById(R.id.tv_approval_guarder);
            mViewHolder.tvIsAgree = (TextView) convertView.findViewById(R.id.tv_is_agree);

            convertView.setTag(mViewHolder);
        }

        else {

            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        ExceptionSnRecord record = this.list.get(position);

        mViewHolder.tvSnName.setText(record.mSnName);
        mViewHolder.tvSnChildren.setText(record.mChildrenName);
        // Reads fixed positions of mSnDateTime: characters 11 to 16 for hour and minute, 0 to 4
        // for the year, 5 to 7 for the month and 8 to 10 for the day, each followed by its
        // localized unit. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        mViewHolder.tvTime.setText(record.mSnDateTime.substring(11, 16) + "  "
                + record.mSnDateTime.substring(0, 4) + context.getResources().getString(R.string.year)
                + record.mSnDateTime.substring(5, 7) + context.getResources().getString(R.string.month)
                + record.mSnDateTime.substring(8, 10) + context.getResources().getString(R.string.day));

        mViewHolder.tvApprovalGuarder.setText(record.mGuarderName);

        String strMsg;

        // Maps agree, disagree and cancel to their own strings; any other status shows
        // msg_unknown.
        switch(record.mStatus) {
            case SignInStatus.Agree:
                strMsg = context.getResources().getString(R.string.msg_yes);
                break;
            case SignInStatus.Disagree:
                strMsg = context.getResources().getString(R.string.msg_no);
                break;
            case SignInStatus.Cancel:
                strMsg = context.getResources().getString(R.string.msg_have_revoke);
                break;
            default:
                strMsg = context.getResources().getString(R.string.msg_unknown);
                break;
        }

        mViewHolder.tvIsAgree.setText(strMsg);

        // Cleared first because a recycled row may still hold the previous record's image; an
        // empty URL leaves the area blank.
        mViewHolder.layout_sn_face_image.removeAllViews();
        if (!record.mFaceImageUrl.isEmpty()) {

            ImageView ivSnFace = new ImageView(context);
            ivSnFace.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivSnFace.setAdjustViewBounds(true);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            imageParams.setMargins(3, 3, 3, 3);
            ivSnFace.setLayoutParams(imageParams);

            Glide.with(context).load(record.mFaceImageUrl).into(ivSnFace);

            mViewHolder.layout_sn_face_image.addView(ivSnFace);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    /**
     * Holds the row's views so getView avoids repeated findViewById calls.
     */
    private static class MyViewHolder {

        public LinearLayout layout_sn_face_image;
        public TextView tvTime;
        public TextView tvSnName;
        public TextView tvSnChildren;
        public TextView tvApprovalGuarder;
        public TextView tvIsAgree;
    };
}
