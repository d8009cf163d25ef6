/*
 * Tests the application-steps screen in two modes. Without a userid, a type spinner picks which
 * steps to list. With a userid, the household's own progress is shown and the spinner is hidden.
 * row builds a fresh row view each time, so no check depends on a recycled view except the one
 * that tests recycling.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synero.zfbz.activity.SQActivity;

import org.json.JSONArray;
import org.junit.Test;

public class StepsTest extends AppTest {

	/**
	 * Passing null as convertView makes the adapter inflate a new row reflecting the current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void processWithoutLoginListsTheStepsOfTheChosenType() throws Exception {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.btn_main_l);
		SQActivity a = start(SQActivity.class, started(home, SQActivity.class));
		assertEquals("资格申请流程", a.getTitleBar().getTitleTextButton().getText().toString());
		Spinner type = (Spinner) a.findViewById(R.id.type);
		// Before any choice, the spinner shows the prompt 请选择保障类型, and the list is not checked
		// until a real type is selected.
		assertEquals("请选择保障类型", texts(type.getSelectedView()).get(0));
		ListView list = (ListView) a.findViewById(R.id.list);
		type.setSelection(2);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("初审", text(row(list, 0), R.id.txt_title));
		assertEquals("发证", text(row(list, 3), R.id.txt_title));
		assertEquals("区级审核并公示", text(row(list, 2), R.id.txt_content));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.anchor).getVisibility());
		View longRow = row(list, 1);
		TextView content = (TextView) longRow.findViewById(R.id.txt_content);
		ImageView anchor = (ImageView) longRow.findViewById(R.id.anchor);
		// Row 1 starts collapsed at two lines with its anchor shown, unlike row 2 whose anchor is
		// GONE. One click expands it to 1000 lines and turns the anchor 180 degrees, and a second
		// click collapses it back.
		assertEquals(2, content.getMaxLines());
		assertEquals(View.VISIBLE, anchor.getVisibility());
		list.performItemClick(longRow, 1, 1);
		assertEquals(1000, content.getMaxLines());
		assertEquals(180f, anchor.getRotation(), 0);
		list.performItemClick(longRow, 1, 1);
		assertEquals(2, content.getMaxLines());

		type.setSelection(5);
		// Selecting 5 first confirms a reload. The served steps under key "3" are then emptied
		// before type 4 is chosen. The list is expected to keep four rows, with row 3's content
		// empty.
		waitFor(() -> "签约购房".equals(text(row(list, 3), R.id.txt_content)));
		service.data().getJSONObject("steps").put("3", new JSONArray());
		type.setSelection(4);
		waitFor(() -> text(row(list, 3), R.id.txt_content).isEmpty());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void householdProgressMarksDoneCurrentAndPendingSteps() {
		SQActivity a = start(SQActivity.class, new Intent().putExtra("userid", "1003"));
		assertEquals(View.GONE, a.findViewById(R.id.type).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		// For household 1003, the first four rows read done, done, in progress, pending. Only the
		// in-progress row shows img_gif.
		String[] expected = { "已完成", "已完成", "进行中", "未完成" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(row(list, i), R.id.txt_complete));
		}
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img_gif).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_gif).getVisibility());
		// Row 4 hides txt_complete. Reusing it as convertView for row 0 must show txt_complete
		// again, so getView has to reset visibility on reuse.
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.txt_complete).getVisibility());
		View recycled = list.getAdapter().getView(0, row(list, 4), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.txt_complete).getVisibility());
		assertEquals("审核已通过，正在公示", text(row(list, 2), R.id.txt_content));
	}

	@Test
	public void cancelledHouseholdShowsTheCancelledStep() {
		// Household 1002 is cancelled. Row 5 reads 已注销, and row 0 has empty completion text with
		// its content hidden.
		SQActivity a = start(SQActivity.class, new Intent().putExtra("userid", "1002"));
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("已注销", text(row(list, 5), R.id.txt_content));
		assertEquals("", text(row(list, 0), R.id.txt_complete));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_content).getVisibility());
		assertTrue(texts(row(list, 5)).contains("已注销"));
	}
}
