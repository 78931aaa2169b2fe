/*
 * Supplies rows for a shuttle management list, one child per row with line name, child name and
 * binding code; the line name is taken from the child's class name field.
 */
package com.lannelix.facecn.request_gdr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.model.Children;

import java.util.ArrayList;
import java.util.List;

/**
 * 班车管理列表：每行一条线路上的孩子（线路名、孩子姓名、绑定码）。
 */
public class ShManamgentAdapter extends BaseAdapter {

	private List<Children> mList = new ArrayList<Children>();

	public ShManamgentAdapter() {
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is, and its three text views are looked up again on
			// every call because no holder is cached.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shuttle_management, null);
		}
		Children child = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_line_name)).setText(child.mClassName);
		((TextView) convertView.findViewById(R.id.tv_children_namae)).setText(child.mChildrenName);
		((TextView) convertView.findViewById(R.id.tv_children_binding_code)).setText(child.mBindingCode);
		return convertView;
	}
}
