/*
 * Keeps the app context in a static field and starts the ad rotation service through a lazily
 * created singleton. Its constructor also looks up the two notification icon ids that the
 * notification code uses later.
 */
package galdeVel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdMange {
	public static Context context = null;
	private static Lock lock = new ReentrantLock();
	private static AdMange adMange = null;

	/**
	 * getIdentifier returns 0 when the package has no drawable with that name, so a missing icon
	 * leaves the id at 0.
	 */
	private AdMange(Context mcontext) {
		AdMange.context = mcontext;
		ApplicationInfo appInfo = context.getApplicationInfo();
		AdNotificationMange.ShowIco = AdMange.context.getResources()
				.getIdentifier("qqico", "drawable",
						appInfo.packageName);
		AdNotificationMange.DownIco = AdMange.context.getResources()
				.getIdentifier("downico", "drawable",
						appInfo.packageName);
	}

	public static AdMange getInstance(Context mContext) {
		if (adMange == null) {
			lock.lock();
			if (adMange == null) {
				adMange = new AdMange(mContext);
			}
			lock.unlock();
		}
		return adMange;
	}

	public void StartAdService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("service.TurnShowAdService");
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
	}

}
