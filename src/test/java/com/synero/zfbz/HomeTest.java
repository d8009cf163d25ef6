/*
 * Checks the home screen's red dots for new news against stored modify times, and the signed-in
 * home's list name and third dot. Each test seeds the "news" preferences before MainActivity
 * starts, then asserts only after the loading progress dialog has closed.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTest {

	/**
	 * MODIFYTIME0 and MODIFYTIME1 get the same time, so one argument decides both dots. The wait
	 * on myProgress makes the checks run only after loading has ended, not against the first
	 * layout.
	 */
	private MainActivity openHome(String storedTime) {
		context().getSharedPreferences("news", Context.MODE_PRIVATE).edit()
				.putString("MODIFYTIME0", storedTime).putString("MODIFYTIME1", storedTime).commit();
		MainActivity a = start(MainActivity.class);
		waitFor(() -> a.myProgress != null && !a.myProgress.isShowing());
		return a;
	}

	@Test
	public void newerNewsShowsDotsOnBothNewsEntries() {
		// A stored time of 2026/01/01 expects both dots VISIBLE, while 2027/01/01 in the next test
		// expects both GONE, so the served news time lies between the two.
		MainActivity a = openHome("2026/01/01 00:00:00");
		assertTrue(texts(a.findViewById(R.id.root)).containsAll(Arrays.asList("我的清单", "政策问答", "信息发布", "申请流程", "重要提示")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_c).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_r).getVisibility());
	}

	@Test
	public void olderNewsShowsNoDot() {
		MainActivity a = openHome("2027/01/01 00:00:00");
		assertEquals(View.GONE, a.findViewById(R.id.tip_c).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tip_r).getVisibility());
	}

	@Test
	public void signedInHomeTakesTheTimesFromTheStampAndNamesTheList() {
		AccountTest.signedIn("abc123");
		// MODIFYTIME4 goes into the "user" preferences, not "news", and with it set the signed-in
		// home is expected to show the tip dot as well as tip_c and tip_r.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userid", "1001").putString("MODIFYTIME4", "2026/10/01 00:00:00").commit();
		MainActivity a = openHome("2026/01/01 00:00:00");
		assertEquals("张三的清单", ((TextView) a.findViewById(R.id.txt_mine)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_c).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_r).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip).getVisibility());
	}
}
