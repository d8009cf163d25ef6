/*
 * Tests the tabbed household screens reached from My list: the allowance index, public rental and
 * price-limited housing. Each is a ViewPager under a RadioGroup. The pager and the buttons stay in
 * step, and both set the title bar. fromMyList signs in, waits for the four list rows and opens
 * the chosen one through the intent the list starts. Two tests stop the service to show a screen's
 * cached JSON from the "user" preferences, then restart it and reassign service.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.GSListActivity;
import com.synero.zfbz.activity.GzfIndexActivity;
import com.synero.zfbz.activity.IndexActivity2;
import com.synero.zfbz.activity.ProjectListActivity;
import com.synero.zfbz.activity.XjfIndexActivity;
import com.synero.zfbz.fragment.XjfBZFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTest {

	/** Opens the registration of that row of My list. */
	private static <T extends BaseActivity> T fromMyList(Class<T> cls, int row) {
		AccountTest.signedIn("abc123");
		ProjectListActivity list = start(ProjectListActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.list);
		// All four rows must exist before clicking, or getChildAt(row) could return null.
		waitFor(() -> rows.getChildCount() == 4);
		rows.getChildAt(row).performClick();
		// The target is launched with the exact intent the list started, so its extras come from
		// the clicked row.
		return start(cls, started(list, cls));
	}

	private static ViewPager pager(BaseActivity a) {
		return (ViewPager) a.findViewById(R.id.viewPager);
	}

	private static String title(BaseActivity a) {
		return a.getTitleBar().getTitleTextButton().getText().toString();
	}

	private static List<String> grid(View page, int id) {
		return texts(page.findViewById(id));
	}

	@Test
	public void indexTabsTurnPagesAndShowTheHousehold() {
		IndexActivity2 a = fromMyList(IndexActivity2.class, 3);
		View family = page(a, pager(a), 0);
		// The family page raises an alert after loading. Waiting for it ensures the grids are
		// filled before they are read.
		waitFor(() -> alert() != null);
		assertTrue(grid(family, R.id.grid).containsAll(Arrays.asList("补贴金额", "285元", "其他", "享受最低补贴")));
		assertTrue(grid(family, R.id.grid1).containsAll(Arrays.asList("王芳", "张小红")));
		assertTrue(grid(family, R.id.grid3).contains("更多>"));
		// The car and business rows show record counts. Each opens GSListActivity with the raw
		// JSON under CarInfo or GS respectively.
		assertEquals(Arrays.asList("车辆情况", "2条记录>"), texts(family.findViewById(R.id.incomeg2)));
		assertEquals(Arrays.asList("工商登记情况", "1条记录>"), texts(family.findViewById(R.id.incomeg3)));
		family.findViewById(R.id.incomeg2).performClick();
		assertTrue(started(a, GSListActivity.class).getStringExtra("CarInfo").contains("五菱宏光"));
		family.findViewById(R.id.incomeg3).performClick();
		assertTrue(started(a, GSListActivity.class).getStringExtra("GS").contains("张三便利店"));

		// Clicking a radio button turns the pager. Turning the pager, as setCurrentItem(3) does,
		// checks the matching button and retitles the screen.
		click(a, R.id.rb_sqzt);
		assertEquals(1, pager(a).getCurrentItem());
		assertEquals("申请状态", title(a));
		ListView steps = (ListView) page(a, pager(a), 1).findViewById(R.id.list);
		waitFor(() -> steps.getAdapter().getCount() == 6);
		pager(a).setCurrentItem(3);
		assertEquals("信用记录", title(a));
		assertEquals(R.id.rb_xyjl, ((RadioGroup) a.findViewById(R.id.selectors)).getCheckedRadioButtonId());
		ListView credit = (ListView) page(a, pager(a), 3).findViewById(R.id.list);
		waitFor(() -> credit.getAdapter().getCount() == 2);

		// The guarantee page uses the same date dialog as GuaranteeActivity. January to February
		// 2025 gives the header plus two rows, newest first, so 2025-01 is child 2.
		click(a, R.id.rb_bzqk);
		assertEquals("保障情况", title(a));
		View guarantee = page(a, pager(a), 2);
		LinearLayout table = (LinearLayout) guarantee.findViewById(R.id.grid2);
		waitFor(() -> table.getChildCount() == 24);
		guarantee.findViewById(R.id.start).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePickerStart)).updateDate(2025, 0, 1);
		((DatePicker) picker.findViewById(R.id.datePickerEnd)).updateDate(2025, 1, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) guarantee.findViewById(R.id.end)).length() > 0);
		guarantee.findViewById(R.id.search).performClick();
		waitFor(() -> table.getChildCount() == 3);
		assertEquals(Arrays.asList("2025-01", "285", "成功"), texts(table.getChildAt(2)));
	}

	@Test
	public void publicRentalShowsItsRecordAndSearchesRentMonths() throws Exception {
		// GZF holds cached public-rental JSON. With the service stopped, userid 1001 shows 缓存项目
		// from it.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("GZF", "{\"error\":\"\",\"rows\":[{\"PROJECTNAME\":\"缓存项目\",\"GZFPZFILEID\":\"F1001\"}]}").commit();
		service.stop();
		GzfIndexActivity cached = start(GzfIndexActivity.class, new Intent().putExtra("userid", "1001"));
		assertTrue(grid(page(cached, pager(cached), 0), R.id.grid).contains("缓存项目"));
		service = webservice.WebServiceStub.start();

		GzfIndexActivity a = fromMyList(GzfIndexActivity.class, 1);
		// Public rental relabels the rb_bzqk tab 交租情况, and the title follows that label.
		assertEquals("交租情况", ((TextView) a.findViewById(R.id.rb_bzqk)).getText().toString());
		View family = page(a, pager(a), 0);
		waitFor(() -> grid(family, R.id.grid).contains("和平公租房"));
		assertTrue(grid(family, R.id.grid).containsAll(Arrays.asList("3-2-501", "1200元", "800元", "补贴金额", "0元")));
		click(a, R.id.rb_bzqk);
		assertEquals("交租情况", title(a));
		View rent = page(a, pager(a), 2);
		assertTrue(grid(rent, R.id.grid1).containsAll(Arrays.asList("卡余额", "356元", "HT-2024-0088")));
		// The dates are typed into the fields directly, bypassing the picker. December 2025 to
		// February 2026 gives three rows, newest first, with no header row in this table.
		LinearLayout months = (LinearLayout) rent.findViewById(R.id.grid2);
		((TextView) rent.findViewById(R.id.start)).setText("2025-12");
		((TextView) rent.findViewById(R.id.end)).setText("2026-02");
		rent.findViewById(R.id.search).performClick();
		waitFor(() -> months.getChildCount() == 3);
		assertEquals(Arrays.asList("2026-02", "800元", "800元", "300元", "300元"), texts(months.getChildAt(0)));
		assertEquals("2025-12", texts(months.getChildAt(2)).get(0));
	}

	@Test
	public void priceLimitedShowsMembersAndItsPurchaseFromItsOwnCache() throws Exception {
		XjfIndexActivity a = fromMyList(XjfIndexActivity.class, 2);
		View family = page(a, pager(a), 0);
		waitFor(() -> alert() != null);
		assertTrue(grid(family, R.id.grid).containsAll(Arrays.asList("张三", "本人", "张小明", "子")));
		assertTrue(grid(family, R.id.grid3).contains("和平花园5-1-302"));
		click(a, R.id.rb_bzqk);
		assertEquals("保障情况", title(a));
		assertTrue(grid(page(a, pager(a), 2), R.id.grid1).containsAll(Arrays.asList("合同号", "XJ-HT-2024-015", "1074000")));

		// The GZF cache written here holds only public-rental data. Yet with the service stopped,
		// the price-limited screen for 1002 still yields its PACE_NUM, so it reads a cache of its
		// own.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("GZF", "{\"error\":\"\",\"rows\":[{\"PROJECTNAME\":\"和平公租房\"}]}").commit();
		service.stop();
		XjfIndexActivity cached = start(XjfIndexActivity.class, new Intent().putExtra("userid", "1002"));
		// page is called only so page 2's fragment exists. The fragment is then found under the
		// tag android:switcher:<viewPager id>:2 that FragmentPagerAdapter gives its pages.
		page(cached, pager(cached), 2);
		XjfBZFragment bz = (XjfBZFragment) cached.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":2");
		assertEquals("XJ-HT-2024-015", bz.getData().get("PACE_NUM"));
		service = webservice.WebServiceStub.start();
	}
}
