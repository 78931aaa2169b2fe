/*
 * Binds a list of HrRecord entries to list rows, one row per record showing its face image, child
 * name, time, and lodging and out/in labels. Rows are recycled through a ViewHolder kept in each
 * row's tag, and updateListView swaps the backing list and redraws.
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
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.LodgingType;
import com.lannelix.facecn.model.SignInType;

import java.util.List;

public class SnAdapter extends BaseAdapter
{
    List<HrRecord> list;
    Context context;
    int index = 0;


    /**
     * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
     */
    public SnAdapter(Context context, List l,int idx)
    {
        this.context = context;
        this.list = l;
        this.index = idx;
    }

    public int getCount()
    {
        return list.size();
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    /**
     * The row ID is just the position.
     */
    public long getItemId(int id)
    {
        return id;
    }
    
    public void updateListView(List l) {
        this.list = l;
        notifyDataSetChanged();
    }
    
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = new ViewHolder();
        
        // A new row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
        // the cached views instead of searching again.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
	        
	        convertView = mInflater.inflate(R.layout.day_record_row, null);
            holder.ivFaceImage =(ImageView) convertView.findViewById(R.id.face_image_view);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLodgingType = (TextView) convertView.findViewById(R.id.tv_lodging);
            holder.tvOutInType = (TextView) convertView.findViewById(R.id.tv_outin); 
            convertView.setTag(holder);
        }else{
    	    holder = (ViewHolder) convertView.getTag();
    	}
        
        final HrRecord rd = list.get(position);        
        if(!rd.mFaceImageUrl.isEmpty()){
        	Glide.with(context).load(rd.mFaceImageUrl).into(holder.ivFaceImage);            
        }else{
        	// Clearing matters because a recycled row may still show the previous record's face.
        	Glide.clear(holder.ivFaceImage);
        }
        
        holder.tvName.setText(rd.mChildrenName);
        // Slices fixed positions, so mSnDateTime must be at least 16 characters; "yyyy-MM-dd
        // HH:mm:ss" gives "HH:mm", and a shorter string throws.
        holder.tvTime.setText(rd.mSnDateTime.substring(11, 16));
        
        String lodgingType="";
        if(rd.mLodgingType==LodgingType.OUT)//0:IS_LODGING_OUT 1:IS_LODGING_IN  
        	lodgingType=context.getResources().getString(R.string.msg_lodging_out);
        else if(rd.mLodgingType==LodgingType.IN)
        	lodgingType=context.getResources().getString(R.string.msg_lodging_in);  
        holder.tvLodgingType.setText(lodgingType);
        
        String outin="";
        // Same labelling as the detail screen: only SEND and Unknown get a label, and other types
        // leave it empty.
        if(rd.mType==SignInType.SEND)//0:接receive  1:送 send   2:check in/out IO
        	outin=context.getResources().getString(R.string.msg_out);
        else if(rd.mType==SignInType.Unknown)
        	outin=context.getResources().getString(R.string.msg_in);        

        holder.tvOutInType.setText(outin);        
        
        return convertView;
    }
    
    private static class ViewHolder {
    	public LinearLayout layout_image;
    	public ImageView ivFaceImage;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLodgingType;
        public TextView tvOutInType;
    }    
    
}
