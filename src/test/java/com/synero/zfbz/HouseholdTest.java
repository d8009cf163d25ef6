/*
 * Walks a signed-in household through its index screen, family details, allowance months and
 * credit records under Robolectric. The index test must pass the password dialog before any screen
 * opens. The other tests start their activity directly with a userid extra and wait for its
 * asynchronous load before asserting. Child screens are opened with the exact intent the parent
 * started, so they get the same extras the app would pass.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.zfbz.activity.CarListActivity;
import com.synero.zfbz.activity.CreditActivity;
import com.synero.zfbz.activity.CreditDetailActivity;
import com.synero.zfbz.activity.DeclarationEstatePage;
import com.synero.zfbz.activity.FamilyActivity;
import com.synero.zfbz.activity.GSListActivity;
import com.synero.zfbz.activity.GuaranteeActivity;
import com.synero.zfbz.activity.IndexActivity;
import com.synero.zfbz.activity.SQActivity;
import com.synero.zfbz.util.Util;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HouseholdTest extends AppTest {

	/**
	 * Signs in first, so every caller reads the "user" preferences of a signed-in account whose
	 * password is abc123, the same value the index test later types.
	 */
	private static SharedPreferences user() {
		AccountTest.signedIn("abc123");
		return context().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Collects the texts under view id in activity a. Most checks use containsAll, so the order of
	 * the texts matters only where equals is used.
	 */
	private static List<String> grid(android.app.Activity a, int id) {
		return texts(a.findViewById(id));
	}

	@Test
	public void indexAsksForThePasswordOnceThenOpensEachScreen() {
		SharedPreferences sp = user();
		// All five MODIFYTIME keys are set to 2020, older than anything served, so tip_1 and tip_4
		// are expected to show.
		for (int i = 0; i < 5; i++) {
			sp.edit().putString("MODIFYTIME" + i, "2020/01/01 00:00:00").commit();
		}
		IndexActivity a = start(IndexActivity.class, new Intent().putExtra("userid", "1003"));
		// The 285元 allowance cell appears only once the index data has loaded, so it marks the end
		// of the load.
		waitFor(() -> grid(a, R.id.grid).contains("285元"));
		assertTrue(grid(a, R.id.grid).containsAll(Arrays.asList("补贴金额", "其他", "享受最低补贴")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_4).getVisibility());
		// btn1 asks for the password first. A wrong entry gives the 密码错误! alert, which pressOk
		// must dismiss before the button can be tried again.
		click(a, R.id.btn1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TextView pwd = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd);
		View ok = pwd.getRootView().findViewById(R.id.ok);
		pwd.setText("wrong1");
		assertEquals("密码错误!", alertAfter(ok::performClick));
		pressOk();
		// The pwd and ok views found after the first click are reused here, so the test relies on
		// the same dialog being shown again rather than rebuilt.
		click(a, R.id.btn1);
		pwd.setText("abc123");
		ok.performClick();
		// Util.isChecked turning true marks the password as accepted. After that, btn2 to btn4
		// open their screens with no further prompt.
		waitFor(() -> Util.isChecked);
		Intent family = started(a, FamilyActivity.class);
		assertEquals("1003", family.getStringExtra("userid"));
		assertEquals("张三", family.getStringExtra("APPLYER"));
		// Opening FamilyActivity hides tip_1 and writes the served time 2026/12/10 09:00:00 over
		// the seeded 2020 value in MODIFYTIME0.
		assertEquals(View.GONE, a.findViewById(R.id.tip_1).getVisibility());
		assertEquals("2026/12/10 09:00:00", sp.getString("MODIFYTIME0", ""));
		click(a, R.id.btn2);
		assertNotNull(started(a, SQActivity.class));
		click(a, R.id.btn3);
		assertNotNull(started(a, GuaranteeActivity.class));
		click(a, R.id.btn4);
		assertEquals("1003", started(a, CreditActivity.class).getStringExtra("userid"));
	}

	@Test
	public void familyShowsMembersEstatesIncomeAndTheirLists() {
		// The extras are those IndexActivity passes. The screen first shows an alert beginning
		// 以上家庭信息, and its grids are then checked.
		FamilyActivity a = start(FamilyActivity.class, new Intent().putExtra("userid", "1003")
				.putExtra("APPLYER", "张三").putExtra("strIDCard", AccountTest.ID));
		assertTrue(alertText().startsWith("以上家庭信息"));
		assertTrue(grid(a, R.id.grid1).containsAll(Arrays.asList("张三", AccountTest.ID, "本人", "王芳", "配偶", "张小红")));
		assertTrue(grid(a, R.id.grid3).containsAll(Arrays.asList("南开区复康路10号", "35.2㎡", "更多>")));
		assertTrue(grid(a, R.id.grid2).containsAll(Arrays.asList("户籍地址", "人均住房面积", "11.9㎡")));
		assertTrue(grid(a, R.id.grid4).containsAll(Arrays.asList("大众捷达", "1598cc", "家庭月收入", "3200元", "更多>")));

		LinearLayout estates = (LinearLayout) a.findViewById(R.id.grid3);
		// The last child of grid3 is the 更多> cell. Clicking it starts DeclarationEstatePage, which
		// is then launched with that intent to list every estate.
		estates.getChildAt(estates.getChildCount() - 1).performClick();
		DeclarationEstatePage e = start(DeclarationEstatePage.class, started(a, DeclarationEstatePage.class));
		assertTrue(grid(e, R.id.grid).containsAll(Arrays.asList("南开区复康路10号", "河北区中山路8号", "12.4㎡")));

		LinearLayout income = (LinearLayout) a.findViewById(R.id.grid4);
		// Likewise, the last cell of grid4 opens CarListActivity. Its grid is compared in exact
		// order: the header pair, then each car followed by its displacement.
		income.getChildAt(income.getChildCount() - 1).performClick();
		CarListActivity c = start(CarListActivity.class, started(a, CarListActivity.class));
		assertEquals(Arrays.asList("车辆", "排气量", "大众捷达", "1598cc", "五菱宏光", "1485cc"), grid(c, R.id.grid));

		// GSListActivity reads its rows from the GS extra as a JSON array. MONEY 5 is shown as 5万元
		// and RDJZ 20000 as 20000元.
		GSListActivity g = start(GSListActivity.class, new Intent().putExtra("GS",
				"[{\"BUSINESS_TITLE\":\"张三便利店\",\"BUSINESS_TYPE\":\"个体工商户\",\"MONEY\":\"5\",\"CHECK_TIME\":\"2019-04-01\",\"RDJZ\":\"20000\"}]"));
		assertEquals("工商登记情况", g.getTitleBar().getTitleTextButton().getText().toString());
		assertTrue(grid(g, R.id.grid).containsAll(Arrays.asList("企业名称", "张三便利店", "5万元", "20000元")));
	}

	@Test
	public void guaranteeSearchesTheAllowanceMonthsInTheChosenRange() {
		GuaranteeActivity a = start(GuaranteeActivity.class, new Intent().putExtra("userid", "1003"));
		// LZ2022001 appearing in grid1 marks the guarantee record as loaded.
		waitFor(() -> grid(a, R.id.grid1).contains("LZ2022001"));
		LinearLayout table = (LinearLayout) a.findViewById(R.id.grid2);
		// 24 children are one header row plus 23 month rows, newest first, so child 1 is 2026-11.
		assertEquals(24, table.getChildCount());
		assertEquals(Arrays.asList("月份", "金额(元)", "发放状态"), texts(table.getChildAt(0)));
		assertEquals(Arrays.asList("2026-11", "285", "成功"), texts(table.getChildAt(1)));
		// Searching before a start date is chosen only raises the 开始日期不能为空! toast.
		click(a, R.id.search);
		assertEquals("开始日期不能为空!", ShadowToast.getTextOfLatestToast());
		click(a, R.id.start);
		// DatePicker months are zero-based, so updateDate(2026, 2, 1) and (2026, 4, 1) become
		// 2026-03 and 2026-05 in the start and end fields.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePickerStart)).updateDate(2026, 2, 1);
		((DatePicker) picker.findViewById(R.id.datePickerEnd)).updateDate(2026, 4, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) a.findViewById(R.id.start)).length() > 0);
		assertEquals("2026-03", ((TextView) a.findViewById(R.id.start)).getText().toString());
		assertEquals("2026-05", ((TextView) a.findViewById(R.id.end)).getText().toString());
		click(a, R.id.search);
		// March to May is three months, so the table becomes the header plus three rows, newest
		// first: 2026-05 at child 1 and 2026-03 at child 3.
		waitFor(() -> table.getChildCount() == 4);
		assertEquals(Arrays.asList("2026-05", "285", "成功"), texts(table.getChildAt(1)));
		assertEquals(Arrays.asList("2026-03", "285", "成功"), texts(table.getChildAt(3)));
	}

	@Test
	public void creditRecordsMarkUnreadOnesAndOpenTheirDetail() {
		CreditActivity a = start(CreditActivity.class, new Intent().putExtra("userid", "1003"));
		ListView list = (ListView) a.findViewById(R.id.list);
		// Household 1003 has two records. The unread first one shows its tip VISIBLE, and the
		// second hides it as INVISIBLE rather than GONE.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("疑似变动信息", "2026-12-12>"), texts(first).subList(0, 2));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tip).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tip).getVisibility());
		// Opening the first record's detail marks it read. A new CreditActivity for the same
		// userid then shows that row's tip as INVISIBLE.
		list.performItemClick(first, 0, 0);
		CreditDetailActivity d = start(CreditDetailActivity.class, started(a, CreditDetailActivity.class));
		waitFor(() -> ((TextView) d.findViewById(R.id.date)).length() > 0);
		assertEquals("疑似变动信息", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("2026-12-12", ((TextView) d.findViewById(R.id.date)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.sy).getVisibility());
		assertTrue(shadowOf((WebView) d.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains("新增车辆"));
		CreditActivity again = start(CreditActivity.class, new Intent().putExtra("userid", "1003"));
		ListView list2 = (ListView) again.findViewById(R.id.list);
		waitFor(() -> list2.getAdapter().getCount() == 2);
		assertEquals(View.INVISIBLE, list2.getAdapter().getView(0, null, list2).findViewById(R.id.tip).getVisibility());
		// Household 1001 has no records, so the screen is expected to show only the norecord view.
		CreditActivity none = start(CreditActivity.class, new Intent().putExtra("userid", "1001"));
		waitFor(() -> none.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
	}
}
