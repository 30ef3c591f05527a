/*
 * Static state for the single ad notification: TurnShowAdService fills in the ad text, link and
 * notification objects, and DownAdService reads them when the user taps.
 */
package galdeVel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

public class AdNotificationMange {
	// 图标
	public static int ShowIco;
	public static int DownIco;
	// 显示信息
	public static String AppName;
	public static String BigTitleMsg;
	public static String MinTitleMsg;
	public static String Path;
	public static String IsDownMsg;

	// ID
	public static int NotificationID = 57;

	// 通知对象
	public static Notification notification;
	public static NotificationManager mNotificationManager;
	public static Intent notificationIntent;
	public static PendingIntent contentIntent;
	
	/**
	 * Set while an APK download runs; TurnShowAd returns without showing an ad while this is true.
	 */
	public static boolean IsDownNow = false;

}
