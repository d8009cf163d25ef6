/*
 * Holds static helpers shared by the screens, chiefly builders that fill a LinearLayout with rows
 * of equal-width TextViews taken from a String[][]. Every autoGrid and autoGridByView overload
 * ends in fill, which builds each line through row and cell. makeListWithTitle reuses row to make
 * a clickable list whose rows carry a hidden id. The rest are standalone helpers: an MD5 hex
 * digest, a screen-size test, a loading dialog, a push-message logging handler and character
 * tests. The two static flags are per-process state that the tests reset before each run.
 */
package com.synero.zfbz.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.zfbz.R;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	/** True until the app version has been asked for once in this run. */
	public static boolean isFirstUpdate = true;
	/** True once the password has been given in this run. */
	public static boolean isChecked = false;

	/**
	 * Hashes the UTF-8 bytes of str, so a given text always gives the same digest. Each of the 16
	 * bytes is masked to 0-255 and printed as two lowercase hex digits, always 32 characters. A
	 * null str throws. MD5 and UTF-8 are required on every Java platform, so the wrapped
	 * exceptions are not expected.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The size bits run small, normal, large, xlarge, so both large and xlarge screens count here.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The dialog is returned unshown. The caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = View.inflate(context, R.layout.dialog_loading, null);
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(v);
		return dialog;
	}

	/** Logs the messages the push registration sends to the activity. */
	public static class HandlerExtension extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are still queued. After
		 * that, messages are dropped without logging.
		 */
		private final WeakReference<Activity> activity;

		public HandlerExtension(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activity.get() != null && msg.obj != null) {
				Log.i("TPush", msg.obj.toString());
			}
		}
	}

	public static void autoGrid(String[][] data, Activity activity, String title, int icon,
			int gridId, boolean isHeader) {
		autoGridByView(data, activity, activity.getWindow().getDecorView(), title, icon, gridId, isHeader);
	}

	/** Appends a block to the grid, keeping what it holds. */
	public static void autoGrid(String[][] data, Activity activity, String title, int icon,
			int gridId, boolean isHeader, boolean isAppend) {
		fill(data, activity, activity.getWindow().getDecorView(), title, icon, gridId, false, null,
				isHeader, isAppend);
	}

	/**
	 * hasMore adds a right-aligned link at the bottom whose clicks go to moreListener.
	 */
	public static void autoGrid(String[][] data, Activity activity, String title, int icon,
			int gridId, boolean hasMore, View.OnClickListener moreListener, boolean isHeader) {
		autoGridByView(data, activity, activity.getWindow().getDecorView(), title, icon, gridId,
				hasMore, moreListener, isHeader);
	}

	public static void autoGridByView(String[][] data, Activity activity, View root, String title,
			int icon, int gridId, boolean isHeader) {
		fill(data, activity, root, title, icon, gridId, false, null, isHeader, false);
	}

	public static void autoGridByView(String[][] data, Activity activity, View root, String title,
			int icon, int gridId, boolean hasMore, View.OnClickListener moreListener, boolean isHeader) {
		fill(data, activity, root, title, icon, gridId, hasMore, moreListener, isHeader, false);
	}

	/**
	 * Draws a title row (icon and title) when a title is given, then a row per data row. A first
	 * row that is a header is coloured; a key/value row leaves out its empty middle cell.
	 */
	private static void fill(String[][] data, Activity activity, View root, String title, int icon,
			int gridId, boolean hasMore, View.OnClickListener moreListener, boolean isHeader,
			boolean isAppend) {
		// gridId must name a LinearLayout under root, or the cast or the calls below fail.
		LinearLayout grid = (LinearLayout) root.findViewById(gridId);
		// Without append the grid is emptied first, so repeated calls replace the content. xjfGrid
		// appends to stack blocks.
		if (!isAppend) {
			grid.removeAllViews();
		}
		if (title != null && title.length() > 0) {
			LinearLayout titleRow = new LinearLayout(activity);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);
			titleRow.setPadding(10, 10, 10, 10);
			// An icon of 0 or less means none. 40 by 40 are raw pixels.
			if (icon > 0) {
				ImageView iv = new ImageView(activity);
				iv.setImageResource(icon);
				titleRow.addView(iv, new LinearLayout.LayoutParams(40, 40));
			}
			titleRow.addView(cell(activity, title, R.color.ceb803b));
			grid.addView(titleRow);
		}
		for (int i = 0; i < data.length; i++) {
			// Only data[0] can be a header, and only when isHeader is set.
			boolean header = isHeader && i == 0;
			String[] row = data[i];
			// For example, {"Area", "", "80"} becomes {"Area", "80"}, so the row splits into two
			// equal columns instead of three with a blank middle. Header rows keep every cell.
			if (!header && row.length == 3 && "".equals(row[1])) {
				row = new String[] { row[0], row[2] };
			}
			grid.addView(row(activity, row, header));
		}
		if (hasMore) {
			TextView more = cell(activity, "更多>", R.color.orange2);
			more.setGravity(Gravity.RIGHT);
			more.setPadding(10, 10, 20, 10);
			more.setOnClickListener(moreListener);
			grid.addView(more);
		}
	}

	/**
	 * color is a resource id resolved through the context. The text is 15 sp with 10 by 8 pixel
	 * padding.
	 */
	private static TextView cell(Context context, String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(context.getResources().getColor(color));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setPadding(10, 8, 10, 8);
		return tv;
	}

	/**
	 * Every cell gets width 0 and weight 1, so cells share the row width equally whatever their
	 * text length. The first cell is grey and the rest black, and a header turns all of them white
	 * on its coloured background.
	 */
	private static LinearLayout row(Context context, String[] cells, boolean header) {
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundResource(header ? R.drawable.common_color_bg : R.drawable.white);
		for (int j = 0; j < cells.length; j++) {
			TextView tv = cell(context, cells[j], j == 0 ? R.color.c999999 : R.color.txtblack);
			if (header) {
				tv.setTextColor(Color.WHITE);
			}
			row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	/**
	 * A header row, then a row per data row showing its first and last cell. Each data row is
	 * tagged with its middle cell, holds its last cell in R.id.value and calls the listener.
	 */
	public static void makeListWithTitle(String[][] data, int listId, Activity activity,
			View.OnClickListener listener) {
		LinearLayout list = (LinearLayout) activity.findViewById(listId);
		list.removeAllViews();
		for (int i = 0; i < data.length; i++) {
			// Only cells 0 and 2 are shown, so every row, the header included, needs at least
			// three cells.
			LinearLayout row = row(activity, new String[] { data[i][0], data[i][2] }, i == 0);
			if (i > 0) {
				// Child 1 holds data[i][2], so a click handler can find that value by R.id.value
				// inside the tapped row.
				row.getChildAt(1).setId(R.id.value);
				row.setTag(R.id.newsIDTag, data[i][1]);
				if (listener != null) {
					row.setOnClickListener(listener);
				}
			}
			list.addView(row);
		}
	}

	/** Appends one block of key/value rows to the grid. */
	public static void xjfGrid(String[][] rows, Activity activity, int gridId) {
		// Passes no title, no icon, no header and append on, so each call adds rows under those
		// already there.
		autoGrid(rows, activity, null, 0, gridId, false, true);
	}

	/** Full-width digits become plain ones. */
	public static String replaceNum(String str) {
		// Only U+FF10 to U+FF19 are mapped. For example, full-width ３ minus U+FF10 plus '0' gives
		// '3'. Every other character passes through unchanged.
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(c >= '\uff10' && c <= '\uff19' ? (char) (c - '\uff10' + '0') : c);
		}
		return sb.toString();
	}

	/**
	 * Besides ideographs this also counts general punctuation, CJK punctuation and the half-width
	 * and full-width forms. An em dash or a full-width digit therefore returns true. Ideographs
	 * beyond Extension A cannot fit in one char and return false.
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
}
