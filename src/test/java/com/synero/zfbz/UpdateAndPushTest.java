/*
 * Tests the update check, the APK download service, push registration, and how screens opened from
 * a push notification read its custom content. Util.isFirstUpdate is set true before MainActivity
 * starts so the update check runs. The download is driven by hand through onStartCommand and
 * followed through notification id 1. A notification's content must name a type, user or
 * registration the screen handles, or the screen finishes.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.zfbz.activity.CreditActivity;
import com.synero.zfbz.activity.NewsGroupListPage;
import com.synero.zfbz.activity.NewsListActivity;
import com.synero.zfbz.activity.SQActivity;
import com.synero.zfbz.download.DownloadFileService;
import com.synero.zfbz.util.Util;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class UpdateAndPushTest extends AppTest {

	/**
	 * Returns the showing dialog whose tip text equals text, or null. Both update tests use it to
	 * tell whether the new-version prompt appeared.
	 */
	private static Dialog dialogSaying(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tip = (TextView) d.findViewById(R.id.tip);
			if (d.isShowing() && tip != null && text.equals(tip.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	private static Notification download(String url) {
		DownloadFileService s = Robolectric.buildService(DownloadFileService.class,
				new Intent().putExtra("url", url)).create().get();
		// onStartCommand is called directly after create. The first notification uses the
		// down_notification layout for progress, and the wait ends when contentView is null,
		// meaning the final notification has replaced it.
		s.onStartCommand(new Intent().putExtra("url", url), 0, 1);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.layout.down_notification, shadowOf(nm).getNotification(1).contentView.getLayoutId());
		waitFor(() -> shadowOf(nm).getNotification(1) != null && shadowOf(nm).getNotification(1).contentView == null);
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		// A true isFirstUpdate makes MainActivity run the check. The next test waits for it to
		// turn false as the sign the check has finished.
		Util.isFirstUpdate = true;
		MainActivity a = start(MainActivity.class);
		waitFor(() -> dialogSaying("发现新版本,是否更新?") != null);
		dialogSaying("发现新版本,是否更新?").findViewById(R.id.ok22).performClick();
		// ok22 on the prompt starts the download service, and the next started service intent
		// carries the APK url.
		Intent service = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals("https://zbapp.housing.example/files/zfbz-2.apk", service.getStringExtra("url"));
		Notification done = download(service.getStringExtra("url"));
		assertEquals("下载完成,点击安装", shadowOf(done).getContentText());
		// The finished notification's content intent carries the package-archive MIME type. The
		// file is saved in external storage under the url's last path segment.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] bytes = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "zfbz-2.apk").toPath());
		assertEquals(64 * 1024, bytes.length);
		// Byte 100 must equal 100 * 31 plus the path length, truncated to a byte:
		// "/files/zfbz-2.apk" is 17 long, 3100 + 17 = 3117, and 3117 - 3072 = 45.
		assertEquals((byte) (100 * 31 + "/files/zfbz-2.apk".length()), bytes[100]);
	}

	@Test
	public void sameVersionOffersNothingAndAFailedDownloadSaysSo() throws Exception {
		// Serving version "1" means nothing newer, so no prompt appears. A failing url gives 下载失败
		// and leaves no file behind.
		service.data().put("version", "1");
		Util.isFirstUpdate = true;
		start(MainActivity.class);
		waitFor(() -> !Util.isFirstUpdate);
		assertEquals(null, dialogSaying("发现新版本,是否更新?"));
		assertEquals("下载失败", shadowOf(download("http://zbapp.housing.example/files/gone.apk")).getContentText());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "gone.apk").exists());
	}

	@Test
	public void homeRegistersWithThePushServiceAndItsHandlerGetsTheMessage() {
		AccountTest.signedIn("abc123");
		start(MainActivity.class);
		// Registration logs at INFO under TPush. The test waits for that line, checks that it
		// names the token the push library holds, and checks that the xgpush account is the MD5 of
		// the ID.
		waitFor(() -> ShadowLog.getLogsForTag("TPush").stream().anyMatch(l -> l.type == Log.INFO));
		String token = XGPushConfig.getToken(context());
		assertTrue(ShadowLog.getLogsForTag("TPush").stream()
				.anyMatch(l -> l.type == Log.INFO && l.msg.equals("+++ register push sucess. token:" + token)));
		assertEquals(Util.getMD5(AccountTest.ID), context().getSharedPreferences("xgpush", 0).getString("account", ""));
	}

	private static Intent clicked(String customContent) {
		// Screens opened from a notification read an XGPushClickedResult under tag.tpush.NOTIFIC,
		// whose custom content is the given string.
		return new Intent().putExtra("tag.tpush.NOTIFIC", new XGPushClickedResult(customContent));
	}

	@Test
	public void notificationsOpenTheirListsAndBadContentClosesTheScreen() {
		// strContent_Type 1 opens the group list titled 信息发布 with four rows, and 0 opens the news
		// list with three. strUserId opens the steps screen, and reg opens the credit records.
		NewsGroupListPage group = start(NewsGroupListPage.class, clicked("{\"strContent_Type\":\"1\"}"));
		assertEquals("信息发布", group.getTitleBar().getTitleTextButton().getText().toString());
		ListView groupList = (ListView) group.findViewById(R.id.listView_list);
		waitFor(() -> groupList.getAdapter().getCount() == 4);
		NewsListActivity news = start(NewsListActivity.class, clicked("{\"strContent_Type\":\"0\"}"));
		ListView newsList = (ListView) news.findViewById(R.id.list);
		waitFor(() -> newsList.getAdapter().getCount() == 3);
		SQActivity sq = start(SQActivity.class, clicked("{\"strUserId\":\"1003\"}"));
		ListView steps = (ListView) sq.findViewById(R.id.list);
		waitFor(() -> steps.getAdapter().getCount() == 6);
		CreditActivity credit = start(CreditActivity.class, clicked("{\"reg\":\"1003\"}"));
		ListView records = (ListView) credit.findViewById(R.id.list);
		waitFor(() -> records.getAdapter().getCount() == 2);

		// Each screen here gets content it cannot use: an unknown key, text that is not JSON, an
		// empty object, or a key meant for another screen. Each must finish at once.
		Activity[] closed = { start(NewsGroupListPage.class, clicked("{\"other\":\"1\"}")),
				start(NewsListActivity.class, clicked("not json")), start(SQActivity.class, clicked("{}")),
				start(CreditActivity.class, clicked("{\"strUserId\":\"1003\"}")) };
		for (Activity c : closed) {
			assertTrue(c.getClass().getSimpleName(), c.isFinishing());
		}
	}
}
