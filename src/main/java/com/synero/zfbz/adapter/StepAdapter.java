/*
 * Renders a vertical list of steps from maps keyed "title" and "CONTENT", styling each row by
 * comparing its position with mStep. Rows before mStep look done. The row at mStep shows a looping
 * animation. Rows after it use the "b" drawables and the hint color. The first and last rows get
 * cap backgrounds and spacing. When type is 1, a status label is shown for the first four rows.
 * When mStep is 5, a final block restyles every row after the normal styling has run. setmStep and
 * setType only take effect on the next getView calls.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;

public class StepAdapter extends BaseAdapter implements Tag {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mData;
	/**
	 * Index of the current step; rows are compared against it by position, so it can range past
	 * the list size.
	 */
	private int mStep;

	/**
	 * Defaults to 0, which hides the status label; setType(1) turns it on.
	 */
	private int type = 0;

	public StepAdapter(Context context, ArrayList<HashMap<String, String>> data,
			int step) {
		mContext = context;
		mStep = step;
		mData = data;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getmStep() {
		return mStep;
	}

	public void setmStep(int mStep) {
		this.mStep = mStep;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder vh;

		if (null == view) {
			view = mInflater.inflate(R.layout.item_step, parent, false);

			vh = new ViewHolder();

			vh.top_space = view.findViewById(R.id.topSpace);
			vh.bottom_space = view.findViewById(R.id.bottomSpace);

			vh.bg_bottom = (ImageView) view.findViewById(R.id.img_bg_bottom);
			vh.bg_space = (ImageView) view.findViewById(R.id.img_bg_space);
			vh.state = (ImageView) view.findViewById(R.id.img_state);

			vh.title = (TextView) view.findViewById(R.id.txt_title);
			vh.content = (TextView) view.findViewById(R.id.txt_content);

			vh.gif = (ImageView) view.findViewById(R.id.img_gif);
			vh.anchor = (ImageView) view.findViewById(R.id.anchor);

			vh.complete = (TextView) view.findViewById(R.id.txt_complete);

			((AnimationDrawable) vh.gif.getDrawable()).setOneShot(false);

			view.setTag(vh);

		} else {
			vh = (ViewHolder) view.getTag();
		}

		// Views are recycled, so the animation and spacers are reset to hidden on every bind and
		// re-shown only where a case below needs them.
		vh.gif.setVisibility(View.GONE);

		vh.top_space.setVisibility(View.GONE);
		vh.bottom_space.setVisibility(View.GONE);

		vh.bg_space.setVisibility(View.VISIBLE);

		// For example, with mStep 2, positions 3 and up get the "b" drawables while positions 0 to
		// 2 keep the "a" set.
		boolean needCancel = position > mStep;

		int titleBGId = needCancel ? R.drawable.box_b02_1
				: R.drawable.box_a02_1;
		int contentBGId = needCancel ? R.drawable.box_b01_2
				: R.drawable.box_a01_2;
		int bottomBGId = needCancel ? R.drawable.box_b01_3
				: R.drawable.box_a01_3;
		int anchorId = needCancel ? R.drawable.open02 : R.drawable.open01;

		// The first row only swaps its title cap. The last row swaps all three backgrounds, drops
		// the gap image and shows the bottom spacer; a single-row list takes only the first-row
		// branch.
		if (position == 0) {
			// 第一项

			titleBGId = needCancel ? R.drawable.box_b01_1
					: R.drawable.box_a01_1;

			vh.top_space.setVisibility(View.VISIBLE);

		} else if (position == mData.size() - 1) {
			// 最后一项

			titleBGId = needCancel ? R.drawable.box_b03_1
					: R.drawable.box_a03_1;
			contentBGId = needCancel ? R.drawable.box_b03_2
					: R.drawable.box_a03_2;
			bottomBGId = needCancel ? R.drawable.box_b03_3
					: R.drawable.box_a03_3;

			vh.bg_space.setVisibility(View.GONE);
			vh.bottom_space.setVisibility(View.VISIBLE);
		}

		vh.title.setBackgroundResource(titleBGId);
		vh.content.setBackgroundResource(contentBGId);
		vh.bg_bottom.setImageResource(bottomBGId);
		vh.anchor.setImageResource(anchorId);

		// With mStep 2 in a five-row list, rows 0 and 1 get dot2 and orange titles, row 2 plays
		// the animation, and rows 3 and 4 get dot1 and hint colors.
		if (position < mStep) {

			vh.state.setImageResource(R.drawable.dot2);

			vh.title.setTextColor(mContext.getResources().getColor(
					R.color.orange2));
			vh.content.setTextColor(mContext.getResources().getColor(
					R.color.txtblack));

		} else if (position == mStep) {
			// At position 4, the current row is drawn like a completed one, with no animation.
			if (position == 4) {
				vh.state.setImageResource(R.drawable.dot2);
				vh.title.setTextColor(mContext.getResources().getColor(
						R.color.orange2));
				vh.content.setTextColor(mContext.getResources().getColor(
						R.color.txtblack));
			} else {
				vh.gif.setVisibility(View.VISIBLE);
				((AnimationDrawable) vh.gif.getDrawable()).run();

				vh.title.setTextColor(mContext.getResources().getColor(
						R.color.orange2));
				vh.content.setTextColor(mContext.getResources().getColor(
						R.color.txtblack));
			}
		} else {

			vh.state.setImageResource(R.drawable.dot1);

			vh.title.setTextColor(mContext.getResources().getColor(
					R.color.dl_texthint));
			vh.content.setTextColor(mContext.getResources().getColor(
					R.color.dl_texthint));
		}

		// The content view is hidden when the library check reports CONTENT empty; the text is
		// still set below.
		if (AbStrUtil.isEmpty(mData.get(position).get("CONTENT"))) {
			vh.content.setVisibility(View.GONE);
		} else {
			vh.content.setVisibility(View.VISIBLE);
		}

		vh.content.setText(Html.fromHtml(mData.get(position).get("CONTENT")));

		// Text longer than 36 characters is clamped to two lines and the anchor shown. Its
		// rotation is reset so a recycled row does not keep a rotation set elsewhere.
		if (mData.get(position).get("CONTENT").length() > 36) {
			vh.content.setMaxLines(2);
			vh.anchor.setVisibility(View.VISIBLE);
			if (vh.anchor.getRotation() > 0.0f) {
				vh.anchor.setRotation(0.0f);
			}
		} else {
			vh.anchor.setVisibility(View.GONE);
		}

		vh.title.setText(mData.get(position).get("title"));
		// The tag keeps the raw CONTENT string, not the parsed HTML, for whatever reads it later.
		vh.content.setTag(mData.get(position).get("CONTENT"));

		if (type == 1) {
			// 办理情况

			if (position > 3) { // 前四项之后不显示办理进度
				// Rows from index 4 on never show the status label.
				vh.complete.setVisibility(View.GONE);
			} else if (mStep == 5) {
				// 已注销
				vh.complete.setText("");
			} else {
				vh.complete.setVisibility(View.VISIBLE);
				// Each label is a fixed string colored to match its row: orange for the current
				// row, hint for later rows, black for earlier ones.
				if (position == mStep) {
					// 当前待办
					vh.complete.setText("\u8fdb\u884c\u4e2d");
					vh.complete.setTextColor(mContext.getResources().getColor(
							R.color.orange2));
				} else if (position > mStep) {
					// 未到达的待办
					vh.complete.setText("\u672a\u5b8c\u6210");
					vh.complete.setTextColor(mContext.getResources().getColor(
							R.color.dl_texthint));
				} else {
					// 已经到达的待办
					vh.complete.setText("\u5df2\u5b8c\u6210");
					vh.complete.setTextColor(mContext.getResources().getColor(
							R.color.txtblack));
				}
			}
		} else {
			vh.complete.setVisibility(View.GONE);
		}

		// 注销的情况
		if (mStep == 5) {
			if (position < mStep) {
				// 已经到达的待办
				titleBGId = R.drawable.box_b02_1;
				contentBGId = R.drawable.box_b01_2;
				bottomBGId = R.drawable.box_b01_3;
				anchorId = R.drawable.open02;

				if (position == 0) {
					titleBGId = R.drawable.box_b01_1;
				}

				vh.state.setImageResource(R.drawable.dot1);

				vh.title.setTextColor(mContext.getResources().getColor(
						R.color.dl_texthint));
				vh.content.setTextColor(mContext.getResources().getColor(
						R.color.dl_texthint));

				vh.content.setTag("");
				vh.content.setText("");
				vh.content.setVisibility(View.GONE);
			} else {
				// 注销项
				titleBGId = R.drawable.box_a03_1;
				contentBGId = R.drawable.box_a03_2;
				bottomBGId = R.drawable.box_a03_3;
				anchorId = R.drawable.open01;

				vh.state.setImageResource(R.drawable.dot2);
				vh.title.setTextColor(mContext.getResources().getColor(
						R.color.orange2));
				vh.content.setTextColor(mContext.getResources().getColor(
						R.color.txtblack));

				vh.content.setTag("\u5df2\u6ce8\u9500");
				vh.content.setText("\u5df2\u6ce8\u9500");
				vh.content.setVisibility(View.VISIBLE);

				vh.gif.setVisibility(View.GONE);
			}

			// The backgrounds were already applied above, so they are set again here with the
			// recomputed ids.
			vh.title.setBackgroundResource(titleBGId);
			vh.content.setBackgroundResource(contentBGId);
			vh.bg_bottom.setImageResource(bottomBGId);
			vh.anchor.setImageResource(anchorId);
		}

		return view;
	}

	static class ViewHolder {

		ImageView state;
		TextView title;
		TextView content;

		ImageView gif;
		ImageView bg_bottom;
		ImageView bg_space;
		View top_space;
		View bottom_space;

		TextView complete;

		ImageView anchor;
	}

	public void setType(int type) {
		this.type = type;
	}
}
