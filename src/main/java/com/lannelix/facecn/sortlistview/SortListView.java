/*
 * Builds a searchable, letter-indexed employee list inside a parent layout; though a View, the
 * class draws nothing itself and instead inflates sort_list_view into the given parent. initViews
 * turns the SubEmployeeInfo list into SortModel rows, sorts them by pinyin, and wires the side
 * letter bar, the search box and row clicks to one SortAdapter. A row click either toggles a
 * checked flag in multi-select mode or starts an activity with that person's IDs and name.
 * SourceDateList keeps every row and its flag, filtering only changes what the adapter shows, and
 * the getters read the full list.
 */
package com.lannelix.facecn.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.model.SubEmployeeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortListView extends View {
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	/**
	 * Set only by the second constructor; the other two leave it false, so a row click in their
	 * lists starts an activity instead of toggling a check.
	 */
	private boolean isMutiSelect=false;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full row list built by filledData and sorted once; filtered lists hold the same SortModel
	 * objects, so checks made during a search land here too.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private ListView listView;
	private View mView;
	private ViewGroup mParent;
	private ArrayList<SubEmployeeInfo> mSubList;
    
	/**
	 * Activity to start on a row click; when null, the click relaunches mContext's own class.
	 */
	private Class<?> mClass = null;
	
	private Context mContext;
	public SortListView(Context context,ViewGroup Parent,ArrayList<SubEmployeeInfo> SubList)
	{
		super(context);
		mClass=null;
		mContext=context;
		mParent=Parent;
		mSubList=SubList;
		initViews();
	}
	
	public SortListView(Context context,ViewGroup Parent,ArrayList<SubEmployeeInfo> SubList,boolean mutiSelect)
	{
		super(context);
		isMutiSelect=mutiSelect;
		mContext=context;
		mParent=Parent;
		mSubList=SubList;
		initViews();
	}
	public SortListView(Context context,Class<?> mClass, ViewGroup Parent,ArrayList<SubEmployeeInfo> SubList)
	{
		super(context);
		mContext=context;
		mParent=Parent;
		mSubList=SubList;
		//从哪个界面开始跳转
  	    this.mClass=mClass;
		initViews();
	}
	
	public void UpdateView(ArrayList<SubEmployeeInfo> SubList)
	{
		mSubList=SubList;
		// Removes the previously inflated layout first, since initViews adds a fresh one; the
		// rebuilt rows also lose earlier check marks.
		mParent.removeView(mView);
		initViews();
	}
	
	
	/**
	 * 获得最终选中的ID
	 * @return
	 */
	public String getSelectedIDs(){
		
		// Counts every row, also the checked rows that a search filter hides.
		int count=SourceDateList.size();
		
		String ids="";
		SortModel m;
		for(int i=0;i<count;i++)
		{
			m=SourceDateList.get(i);
			if(m.getChecked())
			{
				ids+=m.getID()+",";
			}
		}
		
		if(ids!="")
		{
			// Drops the trailing comma, e.g. checked IDs 7 and 9 build "7,9," and return "7,9";
			// with none checked the result is empty.
			ids=ids.substring(0, ids.length()-1);
		}
		
		return ids;
		
		
	}
	/**
	 * 获得最终选中的Name
	 * @return
	 */
	public String getSelectedNames(){
		
		int count=SourceDateList.size();
		
		String names="";
		SortModel m;
		for(int i=0;i<count;i++)
		{
			m=SourceDateList.get(i);
			if(m.getChecked())
			{
				names+=m.getName()+",";
			}
		}
		
		if(names!="")
		{
			names=names.substring(0, names.length()-1);
		}
		
		return names;
		
		
	}
	
	private void initViews() {
		// Inflated without a root and added to mParent by hand, which is why UpdateView must
		// remove it again.
		mView=LayoutInflater.from(mContext).inflate(R.layout.sort_list_view, null);
		//添加到父视图里
		mParent.addView(mView);
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
		dialog = (TextView) mView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// When the adapter reports -1 for the touched letter, the list keeps its scroll
				// position.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView = (ListView) mView.findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isMutiSelect)
				{
					// Rows are looked up through the adapter because after a search the visible
					// positions index the filtered list, not SourceDateList.
					SortModel mSel=(SortModel)adapter.getItem(position);
					SortAdapter.ViewHolder holder=(SortAdapter.ViewHolder)view.getTag();
					if(mSel.getChecked()){
						//勾选设置为false
						mSel.setChecked(false);
						// The model flag and the row's checkbox are set together so the screen
						// matches without a data refresh.
						holder.cbMutiSelect.setChecked(false);
					}
					else
					{
						//勾选设置为true
						mSel.setChecked(true);
						holder.cbMutiSelect.setChecked(true);
					}
				}
				else {
					//这里要利用adapter.getItem(position)来获取当前position所对应的对象
					Intent intent;
					if(mClass!=null){
						intent=new Intent(mContext, mClass);
					}
					else
					{
						intent=new Intent(mContext, mContext.getClass());
					}
					//进一步传递了用户索引
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("IsFirst", false);
					intent.putExtra("IsFlag", true);
					intent.putExtra("ChildrenID", (((SortModel) adapter.getItem(position)).getID()));
					intent.putExtra("ChildrenName", (((SortModel) adapter.getItem(position)).getName()));
					intent.putExtra("IOSPersonID", (((SortModel) adapter.getItem(position)).getIOSID()));
					mContext.startActivity(intent);

				}
			}
		});

		SourceDateList = filledData(mSubList);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(mContext, SourceDateList,isMutiSelect);
		listView.setAdapter(adapter);

		mClearEditText = (ClearEditText) mView.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	
	

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(ArrayList<SubEmployeeInfo> ChildrenList) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (SubEmployeeInfo child : ChildrenList) {
			// Rows with an empty name are dropped, so they never appear and cannot be selected.
			if(child.mEmployeeName.isEmpty())
				continue;
			SortModel sortModel = new SortModel();
			sortModel.setName(child.mEmployeeName);// 设置名字
			sortModel.setID(child.mEmployeeID);// 设置ID
			sortModel.setIOSID(child.mIOSPersonID);//设置ios id
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(child.mEmployeeName);
			// Only the first pinyin letter decides the section: a spelling starting "li" gives
			// "L", while one starting with "1" fails the [A-Z] test and goes under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty search shows the full source list again; the sort below leaves its order as
			// it is because that list is already sorted.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when its name contains the typed text or its pinyin starts with
				// it; e.g. typing "li" keeps any name whose spelling begins with "li".
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	
}
