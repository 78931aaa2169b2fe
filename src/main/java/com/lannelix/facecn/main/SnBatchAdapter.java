/*
 * Binds HrRecord entries to selectable rows for batch approval, each showing a checkbox, face
 * image, guardian, child, time and date, record type label and teacher. The checkbox reflects each
 * record's mChecked flag. Rows are recycled through a ViewHolder stored in each row's tag, and
 * updateListView replaces the list and redraws.
 */
package com.lannelix.facecn.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.model.SignInType;

import java.util.List;

public class SnBatchAdapter extends BaseAdapter
{
    List<HrRecord> list;
    Context context;

    /**
     * The list is kept by reference; the raw List type means any list can be passed, but getView
     * casts each item to HrRecord.
     */
    public SnBatchAdapter(Context context, List l)
    {
        this.context = context;
        this.list = l;
    }
    
    public void updateListView(List l) {
        this.list = l;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return list.size();
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int id)
    {
        return id;
    }
    
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = new ViewHolder();
        
        // A new row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
        // those views.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
	        convertView = mInflater.inflate(R.layout.signin_approval_row_batch, null);
	        holder.cbSelect= (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.ivFaceImage =(ImageView) convertView.findViewById(R.id.face_image_view);
            holder.tvSNGuarder = (TextView) convertView.findViewById(R.id.tv_sn_guarder);
            holder.tvChildren = (TextView) convertView.findViewById(R.id.tv_sn_children);
            holder.tvSNTime = (TextView) convertView.findViewById(R.id.tv_sn_time);
            holder.tvSNType= (TextView) convertView.findViewById(R.id.tv_sn_type);
            holder.tvSNTeacher= (TextView) convertView.findViewById(R.id.tv_sn_teacher);
            convertView.setTag(holder);
        }else{
    	    holder = (ViewHolder) convertView.getTag();
    	}
        
        final HrRecord rd = list.get(position);
        if(!rd.mFaceImageUrl.isEmpty()){
        	Glide.with(context).load(rd.mFaceImageUrl).into(holder.ivFaceImage);            
        }else{
        	// Clearing stops a recycled row from keeping the previous record's face.
        	Glide.clear(holder.ivFaceImage);
        }
        // A non-empty nickname takes precedence over the guardian's name; a null nickname falls
        // back to the name too.
        if(rd.mGuarderNickName != null && !rd.mGuarderNickName.isEmpty()){
        	holder.tvSNGuarder.setText(rd.mGuarderNickName);
        }else{
            holder.tvSNGuarder.setText(rd.mGuarderName);        	
        }
        holder.tvChildren.setText(rd.mChildrenName);
        // Slices fixed positions, so mSnDateTime must follow "yyyy-MM-dd HH:mm"; "yyyy-MM-dd
        // HH:mm:ss" becomes "HH:mm  " then yyyy, MM and dd, each followed by its year, month or
        // day suffix string.
        holder.tvSNTime.setText(rd.mSnDateTime.substring(11, 16)+"  "+rd.mSnDateTime.substring(0, 4)+context.getResources().getString(R.string.year)+rd.mSnDateTime.substring(5, 7)+context.getResources().getString(R.string.month)+rd.mSnDateTime.substring(8, 10)+context.getResources().getString(R.string.day));
        
        String recordType="";
        // Unlike SnAdapter, all three types get a label; Unknown shows msg_ng only for records
        // whose status is Disagree.
        if(rd.mType==SignInType.SEND)//0:接receive  1:送 send   2:check in/out IO
        	recordType=context.getResources().getString(R.string.msg_send);
        else if(rd.mType==SignInType.RECEIVE)
        	recordType=context.getResources().getString(R.string.msg_receive); 
        else if(rd.mType==SignInType.Unknown){
    		//0:未处理 1:已处理 2:接收数据 3：同意 4：否决 5：取消 6：無效        	
    		if(rd.mStatus==SignInStatus.Disagree)
    			recordType=context.getResources().getString(R.string.msg_ng);
    		else
    			recordType=context.getResources().getString(R.string.msg_unknown);    	    			
        }
            
        holder.tvSNType.setText(recordType);
        holder.tvSNTeacher.setText(rd.mTeacherName);        
        // The box is set from the record on every bind, so a recycled row never keeps another
        // record's check; this adapter attaches no listener to it.
        holder.cbSelect.setChecked(rd.mChecked);
 
        
        return convertView;
    }
    
    /**
     * Public, so the row's views can be reached through its tag from code outside this adapter.
     */
    public static class ViewHolder {
    	public CheckBox cbSelect;
    	public ImageView ivFaceImage;
        public TextView tvSNGuarder;
        public TextView tvChildren;
        public TextView tvSNTime;
        public TextView tvSNType;
        public TextView tvSNTeacher;
    }    
    
}
