/*
 * Runs a main-thread timer that, while IsOpenAd allows it, picks a random ad from a remotely
 * fetched list and posts it as a notification whose tap starts DownAdService. Before an ad is
 * chosen, any ad whose app name matches an installed app or the click record is dropped. The
 * chosen ad's fields are copied into AdNotificationMange for DownAdService to use.
 */
package galdeVel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mobstat.StatService;

import fileMange.AdData;
import fileMange.FileUnit;
import fileMange.IsOpenAd;
import fileMange.XmlHandle;

import java.util.List;
import java.util.Random;

public class TurnShowAdService extends Service {

	public boolean isRun = false;
	List<AdData> AdList;
	Random rand = null;
	Handler handler = null;
	Runnable ShowAdRunnable = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AdMange.context = getApplicationContext();
		isRun = false;
		rand = new Random();
		handler = new Handler();
		// Each run schedules the next one, so after the first delay an ad is tried every 30
		// minutes for as long as the service lives.
		ShowAdRunnable = new Runnable() {
			@Override
			public void run() {
				if (IsOpenAd.IsOpen(TurnShowAdService.this)) {
					TurnShowAd();
				}
				handler.postDelayed(ShowAdRunnable, Global.ShowSpaceTime);
			}

		};

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("kq2013", "TurnShowAdService is run");
		if (!isRun) {
			// Removing pending callbacks first keeps repeated starts from stacking several timer
			// chains; each start restarts the one-minute first delay.
			handler.removeCallbacks(ShowAdRunnable);
			handler.postDelayed(ShowAdRunnable, Global.FirstShowSpaceTime);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(ShowAdRunnable);
		if (AdNotificationMange.mNotificationManager != null) {
			AdNotificationMange.mNotificationManager
					.cancel(AdNotificationMange.NotificationID);
		}
	}

	/**
	 * Fetches, parses and filters the ad list; returns false when parsing gives null or throws.
	 */
	private boolean InitAdData() {
		try {
			AdList = XmlHandle.ReadXmlOfNetWork(Global.AdDataUrl);
			if (AdList != null) {
				FileUnit.File_Write(Global.UserClickAdFileName,
						"testtesttext", Context.MODE_APPEND);
				for (int i = 0; i < AdList.size(); i++) {
					if (FileUnit.IsSameSysFile(AdList.get(i).getAppName())
							|| FileUnit.IsSameUserClickAd(AdList.get(i)
									.getAppName())) {
						AdList.remove(i);
						// Stepping i back rechecks this slot, because the next element has shifted
						// into it: for [A, B] with A removed at i = 0, i becomes -1 and then 0, so
						// B is checked.
						i--;
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void TurnShowAd() {
		try {
			boolean isWhile = true;
			int ListRead;
			isRun = true;
			do {
				if (AdList == null || AdList.size() < 1) {
					InitAdData();
				}
				// Draws a random index; a matching ad is removed and the loop draws again until a
				// usable ad is found or the list cannot be refilled.
				ListRead = rand.nextInt(AdList.size());
				if (!AdNotificationMange.IsDownNow) {
					if (FileUnit.IsSameSysFile(AdList.get(ListRead)
							.getAppName())
							|| FileUnit.IsSameUserClickAd(AdList.get(ListRead)
									.getAppName())) {
						AdList.remove(ListRead);
					} else {
						if (AdList.size() < 1) {
							if (!InitAdData()) {
								return;
							}
							if (FileUnit.IsSameSysFile(AdList.get(ListRead)
									.getAppName())
									|| FileUnit.IsSameUserClickAd(AdList.get(
											ListRead).getAppName())) {
								AdList.remove(ListRead);
							} else {
								if (AdList.size() < 1) {
									return;
								} else {
									isWhile = false;
								}
							}
						} else {
							isWhile = false;
						}
					}
				} else {
					// 正在下载时不显示广告
					isRun = false;
					return;
				}
			} while (isWhile);
			CharSequence tickerText = "热门推荐";
			long when = System.currentTimeMillis();
			// Stored in shared fields because DownAdService later updates and cancels this same
			// notification.
			AdNotificationMange.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			AdNotificationMange.notification = new Notification(
					AdNotificationMange.ShowIco, tickerText, when);

			AdNotificationMange.notification.flags = Notification.FLAG_ONGOING_EVENT;
			AdNotificationMange.notification.flags |= Notification.FLAG_NO_CLEAR;

			AdNotificationMange.notificationIntent = new Intent(this,
					DownAdService.class);
			AdNotificationMange.notificationIntent
					.setAction("service.DownAdService");

			AdNotificationMange.contentIntent = PendingIntent.getService(this,
					0, AdNotificationMange.notificationIntent, 0);
			// These must be set before posting, since a tap makes DownAdService read them.
			AdNotificationMange.IsDownMsg = AdList.get(ListRead).getIsDown();
			AdNotificationMange.AppName = AdList.get(ListRead).getAppName();
			AdNotificationMange.BigTitleMsg = AdList.get(ListRead).getBigTitle();
			AdNotificationMange.MinTitleMsg = AdList.get(ListRead).getMinTitle();
			AdNotificationMange.Path = AdList.get(ListRead).getPath();
			AdNotificationMange.notification.setLatestEventInfo(
					getApplicationContext(), AdNotificationMange.BigTitleMsg,
					AdNotificationMange.MinTitleMsg,
					AdNotificationMange.contentIntent);

			if (isRun) {
				AdNotificationMange.mNotificationManager.notify(
						AdNotificationMange.NotificationID,
						AdNotificationMange.notification);
				StatService.onEvent(TurnShowAdService.this,"ShowAdTotalCount","广告总显示次数",1);
			}
			isRun = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
