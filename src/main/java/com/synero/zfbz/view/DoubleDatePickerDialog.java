/*
 * Shows two DatePickers, start and end, both opened at the date given to the constructor, with OK
 * and cancel buttons wired back to this dialog. On OK it reads both pickers and passes their
 * values to the listener in a single call. Cancel only closes the dialog, and the listener
 * receives whatever the two pickers show.
 */
package com.synero.zfbz.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.synero.zfbz.R;

/** A dialog with a start and an end date picker, both handed to the listener on OK. */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
				int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear,
				int endDayOfMonth);
	}

	private final DatePicker mDatePickerStart;
	private final DatePicker mDatePickerEnd;
	private final OnDateSetListener mCallBack;

	public DoubleDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		View view = View.inflate(context, R.layout.date_picker_dialog, null);
		setView(view);
		mDatePickerStart = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePickerEnd = (DatePicker) view.findViewById(R.id.datePickerEnd);
		mDatePickerStart.init(year, monthOfYear, dayOfMonth, null);
		mDatePickerEnd.init(year, monthOfYear, dayOfMonth, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Months come from DatePicker and run 0 to 11, the same scale as monthOfYear in the
		// constructor.
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus makes each picker commit a value still being typed, so the reads
			// below include it.
			mDatePickerStart.clearFocus();
			mDatePickerEnd.clearFocus();
			mCallBack.onDateSet(mDatePickerStart, mDatePickerStart.getYear(),
					mDatePickerStart.getMonth(), mDatePickerStart.getDayOfMonth(), mDatePickerEnd,
					mDatePickerEnd.getYear(), mDatePickerEnd.getMonth(), mDatePickerEnd.getDayOfMonth());
		}
	}
}
