/*
 * Plain data holder for one row of a letter-sorted person list: a display name, two IDs, the index
 * letter and a multi-select flag, each read and written only through its getter and setter, with
 * no checks.
 */
package com.lannelix.facecn.sortlistview;

/**
 * 排序列表的一行：姓名、ID、iOS 人员 ID、首字母和勾选状态
 */
public class SortModel {
	private String name;		// 显示的名字
	private String ID;			// 人员 ID
	private String IOSID;		// iOS 人员 ID
	private String sortLetters;	// 拼音首字母(A-Z 或 #)
	private boolean checked = false;	// 多选时是否勾选

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getIOSID() {
		return IOSID;
	}

	public void setIOSID(String IOSID) {
		this.IOSID = IOSID;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * Stored exactly as given; nothing in this class derives it from the name, so callers must set
	 * it before grouping rows by letter.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
