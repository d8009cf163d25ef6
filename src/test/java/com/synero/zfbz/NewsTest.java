/*
 * Covers the news, notice, housing and allowance-table screens. Each screen opens from home or
 * from a direct intent and waits for its list adapter to reach the served count. It then checks
 * the rows and follows one into its detail screen. Detail text is read from the last HTML given to
 * the content WebView, through Robolectric's shadow. One test stops the service to see a cached
 * list, then restarts it and reassigns the shared service field.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.synero.zfbz.activity.AlertActivity;
import com.synero.zfbz.activity.AlertListActivity;
import com.synero.zfbz.activity.BZActivity;
import com.synero.zfbz.activity.HousingActivity;
import com.synero.zfbz.activity.NewsActivity;
import com.synero.zfbz.activity.NewsGroupListPage;
import com.synero.zfbz.activity.NewsListActivity;
import com.synero.zfbz.activity.SoldingActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import webservice.WebServiceStub;

public class NewsTest extends AppTest {

	/**
	 * Returns null until the content WebView has been given data, which is what openNews waits on.
	 */
	private static String webText(android.app.Activity a) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadDataWithBaseURL();
		return d == null ? null : d.data;
	}

	private static NewsActivity openNews(android.app.Activity from) {
		// The detail is launched with the intent the list started, so it receives the same extras
		// a real tap would pass.
		NewsActivity n = start(NewsActivity.class, started(from, NewsActivity.class));
		waitFor(() -> webText(n) != null);
		return n;
	}

	@Test
	public void policyQaGroupsItsNewsUnderTypeHeadersAndOpensOne() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.btn_main_c);
		NewsGroupListPage a = start(NewsGroupListPage.class, started(home, NewsGroupListPage.class));
		ListView list = (ListView) a.findViewById(R.id.listView_list);
		// Five rows are two type headers plus three items. Headers are single-text rows that are
		// not enabled, so clicks land only on items, starting at header + 1.
		waitFor(() -> list.getAdapter().getCount() == 5);
		List<List<String>> rows = rows(list);
		int header = rows.indexOf(Arrays.asList("法律法规"));
		assertEquals(Arrays.asList("公共租赁住房管理办法"), rows.get(header + 1));
		assertEquals(Arrays.asList("经济适用住房管理办法"), rows.get(header + 2));
		assertTrue(rows.contains(Arrays.asList("常见问题")));
		assertFalse(list.getAdapter().isEnabled(header));
		assertTrue(list.getAdapter().isEnabled(header + 1));
		clickItem(list, header + 1);
		NewsActivity n = openNews(a);
		// The detail's title bar carries the group name, while R.id.title holds the item's own
		// title.
		assertEquals("法律法规", n.getTitleBar().getTitleTextButton().getText().toString());
		assertEquals("公共租赁住房管理办法", ((TextView) n.findViewById(R.id.title)).getText().toString());
		assertEquals("2026-11-20", ((TextView) n.findViewById(R.id.date)).getText().toString());
		assertTrue(webText(n).contains("咨询电话：22334455"));
	}

	@Test
	public void newsListShowsItsCacheThenTheFreshList() throws Exception {
		// rows1 holds the cached list for type 1 as a JSON array. With the service stopped, the
		// screen shows only that cached row, after a toast.
		context().getSharedPreferences("news", Context.MODE_PRIVATE).edit()
				.putString("rows1", "[{\"ID\":\"N0\",\"FILE_TITLE\":\"旧通知\"}]").commit();
		service.stop();
		NewsListActivity offline = start(NewsListActivity.class, new Intent().putExtra("type", 1));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Arrays.asList(Arrays.asList("旧通知")), rows((ListView) offline.findViewById(R.id.list)));
		// The service is restarted and reassigned before the next start, so the fresh list of two
		// replaces the single cached row.
		service = WebServiceStub.start();
		NewsListActivity a = start(NewsListActivity.class, new Intent().putExtra("type", 1));
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(Arrays.asList("2026年度年审工作通知"), Arrays.asList("公租房配租工作顺利完成")), rows(list));
		clickItem(list, 0);
		assertTrue(webText(openNews(a)).contains("年审"));
	}

	@Test
	public void noticesOpenABulletinAndAnUnknownOneShowsTheMessage() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.btn_main_rr);
		AlertListActivity a = start(AlertListActivity.class, started(home, AlertListActivity.class));
		ListView list = (ListView) a.findViewById(R.id.list);
		// The notice list has two entries. The second opens AlertActivity, whose title bar carries
		// the notice's title.
		waitFor(() -> list.getAdapter().getCount() == 2);
		clickItem(list, 1);
		AlertActivity d = start(AlertActivity.class, started(a, AlertActivity.class));
		waitFor(() -> shadowOf((WebView) d.findViewById(R.id.content)).getLastLoadDataWithBaseURL() != null);
		assertEquals("住房保障窗口春节安排", d.getTitleBar().getTitleTextButton().getText().toString());
		assertTrue(webText(d).contains("春节期间窗口暂停受理"));
		// An ID the service does not serve, B9, gives the 公告不存在! alert instead of content.
		assertEquals("公告不存在!", alertAfter(() -> start(AlertActivity.class, new Intent().putExtra("ID", "B9"))));
	}

	@Test
	public void housingTabsListRentalNewsAndProjectsWithTheirDetail() {
		HousingActivity a = start(HousingActivity.class);
		AbSlidingTabView tabs = (AbSlidingTabView) a.findViewById(R.id.tabView);
		assertTrue(texts(tabs).containsAll(Arrays.asList("公租房", "限价房")));
		// The tab view's second child is the ViewPager. page returns each tab's page view, so both
		// lists can be found and loaded together.
		ViewPager pager = (ViewPager) tabs.getChildAt(1);
		ListView news = (ListView) page(a, pager, 0).findViewById(R.id.list);
		ListView projects = (ListView) page(a, pager, 1).findViewById(R.id.list);
		waitFor(() -> news.getAdapter().getCount() == 2 && projects.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("河西区公租房配租结果"), rows(news).get(0));
		View row = projects.getAdapter().getView(0, null, projects);
		assertEquals(Arrays.asList("和平花园限价房", "和平区津塘路地块", "和平区"), texts(row));
		ImageView pic = (ImageView) row.findViewById(R.id.img);
		// The picture counts as loaded once its drawable is a bitmap not created from
		// image_loading. The next check also requires that it came from no resource at all.
		waitFor(() -> pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.image_loading);
		assertTrue(shadowOf(pic.getDrawable()).getCreatedFromResId() <= 0);

		projects.performItemClick(row, 0, 0);
		SoldingActivity s = start(SoldingActivity.class, started(a, SoldingActivity.class));
		// value2_5_2 is the field waited on, and the other detail fields are read only after it
		// has text.
		waitFor(() -> ((TextView) s.findViewById(R.id.value2_5_2)).length() > 0);
		assertEquals("和平花园限价房", ((TextView) s.findViewById(R.id.value1_1)).getText().toString());
		assertEquals("117.201", ((TextView) s.findViewById(R.id.value2_4_1)).getText().toString());
		assertEquals("39.124", ((TextView) s.findViewById(R.id.value2_5_2)).getText().toString());
		LinearLayout licences = (LinearLayout) s.findViewById(R.id.grid3);
		assertTrue(texts(licences).containsAll(Arrays.asList("津房销许2025-001", "8000㎡", "津塘路3号")));
		// The photo list is read from the private data field by reflection. It holds one entry,
		// whose path is compared in its encoded form.
		List<HashMap<String, String>> photos = ReflectionHelpers.getField(s, "data");
		assertEquals(1, photos.size());
		assertEquals("https://projects.housing.example/pic/%E5%92%8C%E5%B9%B3%E8%8A%B1%E5%9B%AD%201.png", photos.get(0).get("path"));

		// The second project fills less: value2_4_1 stays empty and the licence table grid3 is
		// GONE.
		projects.performItemClick(projects.getAdapter().getView(1, null, projects), 1, 1);
		SoldingActivity s2 = start(SoldingActivity.class, started(a, SoldingActivity.class));
		waitFor(() -> ((TextView) s2.findViewById(R.id.value23_2)).length() > 0);
		assertEquals("", ((TextView) s2.findViewById(R.id.value2_4_1)).getText().toString());
		assertEquals(View.GONE, s2.findViewById(R.id.grid3).getVisibility());
	}

	@Test
	public void allowanceTableColoursItsHeaderRow() {
		BZActivity a = start(BZActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		// 16 rows are the header at position 0 plus 15 data rows. Only the header cells use the
		// common_color_bg drawable, while data cells get a plain ColorDrawable.
		assertEquals(16, list.getAdapter().getCount());
		View header = list.getAdapter().getView(0, null, list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("序号", ((TextView) header.findViewById(R.id.t_0)).getText().toString());
		assertEquals(R.drawable.common_color_bg, shadowOf(header.findViewById(R.id.t_0).getBackground()).getCreatedFromResId());
		assertTrue(row.findViewById(R.id.t_0).getBackground() instanceof ColorDrawable);
		assertEquals("张三", ((TextView) row.findViewById(R.id.t_1)).getText().toString());
	}
}
