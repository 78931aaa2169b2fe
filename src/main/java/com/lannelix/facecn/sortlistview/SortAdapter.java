/*
 * Backs a list grouped by sort letter. A section is the char code of an item's uppercased first
 * sort letter, with # standing in for a missing one. getView shows the letter header only on the
 * first row of its section and, in multi-select mode, shows a checkbox that reflects the model's
 * checked flag. Headers come out right only when each section's rows are contiguous, as they are
 * after sorting.
 */
package com.lannelix.facecn.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannelix.facecn.R;

import java.util.List;

/**
 * 按首字母分组的列表适配器，每组第一行显示字母标题；多选模式下显示勾选框
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	private boolean isMutiSelect = false;

	public SortAdapter(Context mContext, List<SortModel> list, boolean isMutiSelect) {
		this.mContext = mContext;
		this.list = list;
		this.isMutiSelect = isMutiSelect;
	}

	/**
	 * 数据变化时更新列表
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		final SortModel model = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) view.findViewById(R.id.title);
			holder.cbMutiSelect = (CheckBox) view.findViewById(R.id.cb_muti_select);
			// 勾选由整行点击处理(SortListView)，勾选框本身不抢焦点和点击
			holder.cbMutiSelect.setFocusable(false);
			holder.cbMutiSelect.setClickable(false);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 该组的第一行显示首字母
		int section = getSectionForPosition(position);
		// Example: with letters A, A, B, row 1 is in section 65, whose first row is 0, so its
		// header is hidden; row 2 starts section 66 and shows B.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		holder.tvTitle.setText(model.getName());

		if (isMutiSelect) {
			holder.cbMutiSelect.setVisibility(View.VISIBLE);
			// The checkbox is set on every bind because a recycled row may still show another
			// item's state.
			holder.cbMutiSelect.setChecked(model.getChecked());
		} else {
			holder.cbMutiSelect.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		CheckBox cbMutiSelect;
	}

	/**
	 * 根据位置取分组(首字母的 char 值)
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return '#';
		}
		// Returns a char as an int, so a row starting with b belongs to section 66.
		return letters.toUpperCase().charAt(0);
	}

	/**
	 * 根据分组(首字母的 char 值)取该组第一行的位置，没有返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each header check in getView can cost a full pass
		// over the list.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			char first = (letters == null || letters.length() == 0) ? '#' : letters.toUpperCase().charAt(0);
			if (first == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided; only the two position mappings are implemented.
		return null;
	}
}
