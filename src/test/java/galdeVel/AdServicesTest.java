/*
 * Tests the ad side. TurnShowAdService reads the switch and the ad list and posts an ongoing
 * notification for an ad that is neither installed nor in the UserClick file. Tapping it starts
 * DownAdService, which opens a browser for a web ad or downloads an apk. rotate seeds clicks,
 * starts the service by hand and advances past the first-show delay; tap runs the notification's
 * service and polls IsDownNow. Static state in AdMange, AdNotificationMange and Global outlives
 * each test, so a test that changes it puts it back.
 */
package galdeVel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import fileMange.FileUnit;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AdMange.getInstance(app);
		AdMange.context = app; // AdMange keeps the first test's context
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.start();
	}

	/** Starts the service that ArtNameActivity asks for and lets the first ad time pass. */
	private Notification rotate(String... clicked) {
		for (String appName : clicked) {
			// Names are appended with no separator, and IsSameUserClickAd still finds each one
			// because it matches by substring.
			FileUnit.File_Write(Global.UserClickAdFileName, appName, Context.MODE_APPEND);
		}
		// StartAdService only asks for the service; the recorded intent is then built into the
		// service here.
		AdMange.getInstance(app).StartAdService();
		Robolectric.buildService(TurnShowAdService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.FirstShowSpaceTime));
		return shadowOf(notifications).getNotification(AdNotificationMange.NotificationID);
	}

	private void install(String packageName) {
		PackageInfo installed = new PackageInfo();
		installed.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
	}

	private void tap(Notification notification) throws InterruptedException {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildService(DownAdService.class, intent).create().startCommand(0, 1);
		// Polls up to 200 rounds of 20 ms, about 4 s, idling the main looper so work the download
		// posts back can run.
		for (int i = 0; i < 200 && AdNotificationMange.IsDownNow; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void rotationShowsAnAdNeitherInstalledNorClicked_andNoneWhenSwitchedOff() {
		// Installing game and clicking gone leaves only wap.news, so its title and text are shown.
		install("com.example.game");
		Notification shown = rotate("com.example.gone");
		assertEquals("今日新闻", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("点击浏览今日要闻", text(shown));
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		notifications.cancelAll();
		String open = Global.isOpenAdFileUrl;
		// A switch file whose first line is not true makes rotate post nothing. The URL is
		// restored because Global is static.
		Global.isOpenAdFileUrl = "http://adserver.example/AndroidManage/IsOpenAd-off.txt";
		assertNull(rotate());
		Global.isOpenAdFileUrl = open;
	}

	@Test
	public void webAdOpensTheBrowserAndIsNotShownAgainTillTheListChanges() throws Exception {
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, web);
		// startActivity now fails for intents nothing resolves, so the test proves the web ad
		// still opens through the other browser.
		shadowOf(app).checkActivities(true); // no com.android.browser here
		install("com.example.game");
		tap(rotate("com.example.gone"));
		Intent browser = shadowOf(app).getNextStartedActivity();
		// The tap opens the ad's page, removes the notification and records wap.news as clicked.
		assertEquals("http://adserver.example/news.html", browser.getDataString());
		assertNull(shadowOf(notifications).getNotification(AdNotificationMange.NotificationID));
		assertTrue(FileUnit.IsSameUserClickAd("wap.news"));

		// Game is installed and both other ads are clicked, so the next interval posts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.ShowSpaceTime));
		assertNull(shadowOf(notifications).getNotification(AdNotificationMange.NotificationID));
		// Uninstalling game makes it eligible again at the following interval.
		shadowOf(app.getPackageManager()).deletePackage("com.example.game");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.ShowSpaceTime));
		assertEquals("小游戏", shadowOf(notifications).getNotification(AdNotificationMange.NotificationID).extras
				.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void servicesStartedAgainOrInANewProcessKeepOneRotationAndStopCleanly() {
		AdNotificationMange.mNotificationManager = null; // a new process: no ad shown yet
		AdNotificationMange.IsDownMsg = null;
		// Created, started and destroyed before any delay passes.
		Robolectric.buildService(TurnShowAdService.class).create().startCommand(0, 1).destroy();
		// the last process's ad notification tapped, or a sticky restart
		ServiceController<DownAdService> down = Robolectric.buildService(DownAdService.class).create()
				.startCommand(0, 1);
		// With no ad shown, DownAdService has nothing to act on and must stop itself.
		assertTrue(shadowOf(down.get()).isStoppedBySelf());
		down.destroy();

		// Clearing the log leaves only requests made from here on.
		StandIns.requests.clear();
		// Two starts on one instance, ids 1 and 2, must still fetch the switch once in the first
		// interval. The count of 1 also shows that the service destroyed above left nothing
		// running.
		Robolectric.buildService(TurnShowAdService.class).create().startCommand(0, 1).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.FirstShowSpaceTime));
		assertEquals(1, StandIns.requests.stream().filter(Global.isOpenAdFileUrl::equals).count());
	}

	@Test
	public void appAdDownloadsTheApk() throws Exception {
		// With wap.news and gone clicked, only game is left. Its apk is served, and the text of
		// the same Notification object shown earlier changes once the download finishes.
		Notification shown = rotate("wap.news", "com.example.gone");
		tap(shown);
		assertEquals("下载完成,点击安装。", text(shown));
		File apk = new File(Environment.getExternalStorageDirectory(), Global.DownDir + "小游戏.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/adserver/apk/game.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void appAdWithNoApkOnTheServerReportsFailure() throws Exception {
		// With wap.news and game clicked, gone is shown. The server has no apk for it and answers
		// 404, so the download fails.
		Notification shown = rotate("wap.news", "com.example.game");
		tap(shown);
		assertEquals("下载失败！", text(shown));
	}
}
