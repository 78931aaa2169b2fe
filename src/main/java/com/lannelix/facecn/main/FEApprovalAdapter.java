/*
 * Binds face-enrollment records to rows that show the applicant name, time and date, approval
 * status, and up to three face images loaded with Glide. Views are found once per inflated row and
 * kept in a ViewHolder tag for reuse by recycled rows. updateListView swaps the backing list and
 * refreshes the rows.
 */
package com.lannelix.facecn.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.model.SignInStatus;

import java.util.List;

public class FEApprovalAdapter  extends BaseAdapter {

    Context context;

    List<FaceEnrollRecord> list;

    int mode = 0;

    public FEApprovalAdapter(Context context, List<FaceEnrollRecord> list,
                        int mode) {
        super();
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // 更新列表
    public void updateListView(List<FaceEnrollRecord> lst) {
        this.list = lst;
        notifyDataSetChanged();

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // This new holder is replaced by the tagged one when a recycled row is passed in.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_face_approval_signature_not_confirmed, null);

            holder.layout_face_enroll_image=(LinearLayout)convertView.findViewById(R.id.layout_face_enroll_image);

            holder.tv_approval_status = (TextView) convertView
                    .findViewById(R.id.tv_approval_status);
            holder.tv_face_enroll_time = (TextView) convertView
                    .findViewById(R.id.tv_face_enroll_time);
            holder.tv_leave_request_employee = (TextView) convertView
                    .findViewById(R.id.tv_leave_request_employee);

            holder.iv_face_positive=(ImageView)convertView.findViewById(R.id.iv_face_positive);
            holder.iv_face_up=(ImageView)convertView.findViewById(R.id.iv_face_up);
            holder.iv_face_down=(ImageView)convertView.findViewById(R.id.iv_face_down);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FaceEnrollRecord record = list.get(position);

        //记录图片Url地址
        String[] imageUrls=record.mFaceEnrollImageUrl.split(",");
        if(imageUrls.length>0) {
            for (int i=0;i<imageUrls.length;i++) {
                if(!imageUrls[i].isEmpty()) {
                    Glide.with(context).load(imageUrls[0]).asBitmap().into(new BitmapImageViewTarget(holder.iv_face_positive));
                    if (imageUrls.length > 1)
                        Glide.with(context).load(imageUrls[1]).asBitmap().into(new BitmapImageViewTarget(holder.iv_face_up));
                    else
                        Glide.clear(holder.iv_face_up);
                    if (imageUrls.length > 2)
                        Glide.with(context).load(imageUrls[2]).asBitmap().into(new BitmapImageViewTarget(holder.iv_face_down));
                    else
                        Glide.clear(holder.iv_face_down);
                }
            }
        }

        //申请人员名称
        holder.tv_leave_request_employee.setText(record.mGuarderName);

        // Shows HH:mm, then year, month and day each followed by its localized suffix, taken from
        // mDateTime at offsets 11–16, 0–4, 5–7 and 8–10.
        holder.tv_face_enroll_time.setText(record.mDateTime.substring(11, 16) + "  "
                + record.mDateTime.substring(0, 4)
                + context.getResources().getString(R.string.year)
                + record.mDateTime.substring(5, 7)
                + context.getResources().getString(R.string.month)
                + record.mDateTime.substring(8, 10)
                + context.getResources().getString(R.string.day));
        // Any status other than Agree, Disagree or Cancel shows the unapproved text.
        if (record.mStatus == SignInStatus.Agree) {
            holder.tv_approval_status.setText(R.string.msg_agree);
        } else if (record.mStatus == SignInStatus.Disagree) {
            holder.tv_approval_status.setText(R.string.msg_disagree);
        } else if (record.mStatus == SignInStatus.Cancel) {
            holder.tv_approval_status.setText(R.string.msg_have_revoke);
        } else {
            holder.tv_approval_status.setText(R.string.msg_unapproval);
        }

        return convertView;
    }

    private static class ViewHolder {

        public TextView tv_approval_status;
        public TextView tv_face_enroll_time;

        public TextView tv_leave_request_employee;

        public ImageView iv_face_positive;
        public ImageView iv_face_up;
        public ImageView iv_face_down;



        public LinearLayout layout_face_enroll_image;


    }

}
