/*
 * Rebuilds the list of the day wheel whenever the year or month wheel it is attached to changes,
 * so the days offered always match the selected month.
 */
package com.lannelix.facecn.timewheel;

import com.lannelix.facecn.util.CommonData;

/**
 * 年或月的滚轮改变时，日的滚轮按该月的天数更新（超出的日落到该月最后一天）
 */
public class MonthDaysListener implements OnWheelChangedListener {
	private WheelView year;
	private WheelView month;
	private WheelView day;

	public MonthDaysListener(WheelView year, WheelView month, WheelView day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		String[] days = new String[CommonData.getDaysByYearMonth(
				Integer.parseInt(year.getCurrentItemValue()),
				Integer.parseInt(month.getCurrentItemValue()))];
		for (int i = 0; i < days.length; i++) {
			days[i] = String.valueOf(i + 1);
		}
		// WheelView.setAdapter lowers an index past the new end, so day 31 becomes 30 on switching
		// to a 30-day month; both parseInt calls throw if either wheel has no numeric value.
		day.setAdapter(new StrericWheelAdapter(days));
	}
}
