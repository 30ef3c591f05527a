/*
 * Handles a tap on the ad notification, using the ad that TurnShowAdService left in
 * AdNotificationMange. A web ad opens its link in a browser and clears the notification. Any other
 * ad has its APK downloaded on a worker thread. That thread updates the shared notification with
 * progress and sends one message to a main-thread handler, which turns the entry into
 * tap-to-install or failure. TurnShowAd must already have built the shared notification and
 * manager.
 */
package galdeVel;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.mobstat.StatService;

import fileMange.FileUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownAdService extends Service {
	private File downfilename = null;
	private File downfiledir = null;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (AdNotificationMange.mNotificationManager != null) {
			AdNotificationMange.mNotificationManager
					.cancel(AdNotificationMange.NotificationID);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("kq2013", "DownAdService is run");
		// IsDownMsg is only set when an ad is posted, so null means there is nothing to open or
		// download; START_NOT_STICKY keeps the system from recreating the service for this start.
		if (AdNotificationMange.IsDownMsg == null) {
			// 进程重启后广告信息已丢失
			stopSelf();
			return START_NOT_STICKY;
		}

		// When storage is not mounted, both fields keep the values from an earlier start, or stay
		// null on the first start; a null makes the download thread throw and report
		// DOWNLOAD_FAIL.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			downfiledir = new File(Environment.getExternalStorageDirectory(),
					Global.DownDir);
			// 文件名
			downfilename = new File(downfiledir.getPath(),
					AdNotificationMange.BigTitleMsg + ".apk");
		}
		// Only the exact string "false" takes the browser path; every other value starts a
		// download.
		if (AdNotificationMange.IsDownMsg.equals("false")) {

			Intent UrlIntent = new Intent();
			UrlIntent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(AdNotificationMange.Path);
			UrlIntent.setData(content_url);
			UrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UrlIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try {
				AdMange.context.startActivity(UrlIntent);
			} catch (ActivityNotFoundException e) {
				// 没有系统浏览器时交给其它浏览器
				UrlIntent.setComponent(null);
				AdMange.context.startActivity(UrlIntent);
			}
			AdNotificationMange.mNotificationManager
					.cancel(AdNotificationMange.NotificationID);

			// Counts the web ad view and appends the app name to the click record file.
			StatService.onEvent(DownAdService.this,"AdWapShowCount","wap广告显示次数",1);
			FileUnit.File_Write(Global.UserClickAdFileName,
					AdNotificationMange.AppName, Context.MODE_APPEND);
		} else {
			// Setting IsDownNow before anything else makes TurnShowAd leave the notification alone
			// while the download runs; during the download, a tap only opens the home screen.
			AdNotificationMange.IsDownNow = true;
			AdNotificationMange.notificationIntent = new Intent(
					Intent.ACTION_MAIN);
			AdNotificationMange.notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AdNotificationMange.notificationIntent
					.addCategory(Intent.CATEGORY_HOME);
			AdNotificationMange.contentIntent = PendingIntent.getActivity(this,
					0, AdNotificationMange.notificationIntent, 0);
			AdNotificationMange.notification.icon = AdNotificationMange.DownIco;// 通知图标
			AdNotificationMange.notification.tickerText = "开始下载:"
					+ AdNotificationMange.BigTitleMsg;
			// setLatestEventInfo() 方法可设置通知的消息。
			AdNotificationMange.notification.setLatestEventInfo(this,
					AdNotificationMange.BigTitleMsg, "0%",
					AdNotificationMange.contentIntent);
			AdNotificationMange.mNotificationManager.notify(
					AdNotificationMange.NotificationID,
					AdNotificationMange.notification);
			StatService.onEvent(DownAdService.this,"AdAppShowCount","App广告显示次数",1);
			Thread downLoadThread = new Thread(new DownAppRunnable());
			downLoadThread.start();

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs the download and sends exactly one message: DOWNLOAD_COMPLETE when more than zero bytes
	 * were written, and DOWNLOAD_FAIL when none were written or any exception occurs.
	 */
	public class DownAppRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed, and that same instance is sent
		 * once from run.
		 */
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!downfiledir.exists()) {
					downfiledir.mkdirs();
				}
				if (!downfilename.exists()) {
					downfilename.createNewFile();
				}
				long downSize = downloadAdAppFile(AdNotificationMange.Path,
						downfilename);
				if (downSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					// 下载失败
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载出错
				updateHandler.sendMessage(message);
			}
		}
	}

	/*
	 * @param downloadUrl 下载路径
	 * @param saveFile 保存文件
	 */
	public long downloadAdAppFile(String downloadUrl, File saveFile)
			throws Exception {
		// Streams the URL into saveFile in 4096-byte chunks, replacing any old contents, and
		// returns the number of bytes written. A 404 response throws, and the connection and both
		// streams are closed in finally.
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// The notification is updated on the first chunk, then only when the percentage
				// exceeds downloadCount by more than 4. For a 1,000,000-byte body: the first chunk
				// posts an update and sets downloadCount to 4; the next update comes at 90,000
				// bytes (9 - 4 > 4) and sets it to 8, the one after at 13%, so about every 5%
				// rather than every chunk.
				if ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 4 > downloadCount) {
					downloadCount += 4;
					AdNotificationMange.notification.setLatestEventInfo(
							this,
							"正在下载:" + AdNotificationMange.BigTitleMsg,
							(int) (totalSize * 100 / updateTotalSize) + "%",
							AdNotificationMange.contentIntent);
					AdNotificationMange.mNotificationManager.notify(
							AdNotificationMange.NotificationID,
							AdNotificationMange.notification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	// handler类接受到消息后就会执行此方法
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Assigning rather than OR-ing drops TurnShowAd's ongoing and no-clear flags, so
				// the finished entry can be dismissed and goes away when tapped.
				AdNotificationMange.notification.flags = Notification.FLAG_AUTO_CANCEL;
				// 点击安装
				Uri uri = Uri.fromFile(downfilename);
				// A tap then opens the package installer on the saved file, using the
				// package-archive MIME type.
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				AdNotificationMange.contentIntent = PendingIntent.getActivity(
						DownAdService.this, 0, installIntent, 0);
				AdNotificationMange.notification.setLatestEventInfo(
						DownAdService.this, AdNotificationMange.BigTitleMsg,
						"下载完成,点击安装。" , AdNotificationMange.contentIntent);
				AdNotificationMange.mNotificationManager.notify(
						AdNotificationMange.NotificationID,
						AdNotificationMange.notification);
				AdNotificationMange.IsDownNow = false;
				StatService.onEvent(DownAdService.this,"AdAppDownCount","App成功下载次数",1);
				break;
			case DOWNLOAD_FAIL:
				AdNotificationMange.IsDownNow = false;
				// The failure entry keeps the home-screen content intent set when the download
				// began.
				AdNotificationMange.notification.flags = Notification.FLAG_AUTO_CANCEL;
				AdNotificationMange.notification.setLatestEventInfo(
						DownAdService.this, AdNotificationMange.BigTitleMsg,
						"下载失败！", AdNotificationMange.contentIntent);
				AdNotificationMange.mNotificationManager.notify(
						AdNotificationMange.NotificationID,
						AdNotificationMange.notification);
				break;
			default:
				AdNotificationMange.mNotificationManager
						.cancel(AdNotificationMange.NotificationID);
				break;
			}
		}
	};

}
