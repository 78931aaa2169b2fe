/*
 * Binds a list of Children to rows that show a face image, a name and a binding code, plus either
 * a selection checkbox or a right arrow depending on the delete flag. Faces load lazily with
 * Glide: the bitmap is stored on its Children object and the list is redrawn. Later binds of that
 * child then use the stored image without loading again. The two updateListView overloads swap the
 * data or the mode, and both trigger a redraw.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.Children;

import java.util.List;

public class StudentAdapter extends BaseAdapter {
    Context context;
    /**
     * getCount and getView read this list directly, so it must be non-null once the adapter is
     * attached.
     */
    List<Children> list = null;
    /**
     * When true, rows show checkboxes for selecting items; when false, they show the arrow
     * instead.
     */
    Boolean mIsDelete;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param list     源数据
     * @param isDelete 是否显示选择框
     */
    public StudentAdapter(Context context, List list, Boolean isDelete) {
        this.context = context;
        this.list = list;
        this.mIsDelete = isDelete;
    }

    /**
     * Swaps in the given list reference and redraws every row.
     */
    public void updateListView(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Switches between checkbox mode and arrow mode without touching the data.
     */
    public void updateListView(Boolean bIsDelete) {
        mIsDelete = bIsDelete;
        notifyDataSetChanged();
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
        // The row ID is simply the position, so the same child can get a different ID after the
        // data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // New rows are inflated and their child views stored in a ViewHolder tag; recycled rows
        // take their views from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.class_student_row, null);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.ivFaceImage = (ImageView) convertView.findViewById(R.id.iv_children_image);
            holder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            holder.tvStudentName = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.tvBindCode = (TextView) convertView.findViewById(R.id.tv_binding_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Children children = list.get(position);
        if (children.mImage != null) {
            holder.ivFaceImage.setImageBitmap(children.mImage);
        } else {
            if (!children.mImageUrl.isEmpty()) {
                // 头像到达后缓存到对象中并重画列表
                holder.ivFaceImage.setImageResource(R.drawable.children_image);
                Glide.with(context).load(children.mImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Storing the bitmap on the object means the next bind of this child takes
                        // the mImage branch and starts no new load.
                        children.mImage = bitmap;
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.ivFaceImage.setImageResource(R.drawable.children_image);
            }
        }
        holder.tvStudentName.setText(children.mChildrenName);
        // Shows the localized label, a colon and the code; for example, code 5A gives the label
        // followed by :5A.
        holder.tvBindCode.setText(context.getResources().getString(
                R.string.msg_binding_code)
                + ":"
                + children.mBindingCode);
        // The checked state is set on every bind, even when the box is hidden, so a recycled row
        // shows this child's state.
        holder.cbSelect.setChecked(children.mChecked);
        if (mIsDelete) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds one row's child views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public CheckBox cbSelect;
        public TextView tvStudentName;
        public TextView tvBindCode;
        public ImageView ivFaceImage;
        public ImageView ivRight;
    }
}
