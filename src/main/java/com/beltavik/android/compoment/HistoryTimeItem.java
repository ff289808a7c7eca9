/*
 * A text line describing one rescheduling record. setData writes a 1-based count followed by the
 * old and new date and time, so index 0 reads as the first change.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.widget.TextView;

import com.beltavik.android.pojo.TimeRecord;

/**
 * 一条预约调整记录
 */
public class HistoryTimeItem extends TextView {

	public HistoryTimeItem(Context context) {
		super(context);
	}

	public void setData(TimeRecord record, int index) {
		setText("第" + (index + 1) + "次调整：" + record.olddate + " " + record.oldtime + " → "
				+ record.newdate + " " + record.newtime);
	}
}
