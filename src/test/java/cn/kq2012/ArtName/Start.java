/*
 * Runs one session end to end and prints what a user would see. It launches the manifest's
 * launcher activity, applies spinner choices and a name from system properties, and opens the
 * ShowImage the click asks for. It then starts the ad rotation service, advances the main looper
 * past the first ad delay and prints the notification. With tap set, it starts the notification's
 * service and waits until it either opens a browser or downloads the apk. Activities and services
 * are resolved from the app's own intents, so the run follows whatever the app requests.
 */
package cn.kq2012.ArtName;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import galdeVel.AdNotificationMange;
import galdeVel.Global;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;

/**
 * The README's start: runs the app in its host, Robolectric, playing only the device's and the
 * OS's part. Left out of the default test run; run it with -Dtest=Start and, optionally,
 * -Dname=..., -Dstyle=, -Dcolour=, -Dsize=, -Dtemplate= (labels as the spinners show them) and
 * -Dtap=true.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		// Storage must be mounted and the server running before the launch, because the activity's
		// work, ShowImage's save and the download all depend on them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.start();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		String[] choices = { "style", "colour", "size", "template" };
		int[] spinners = { R.id.spinner_nametype, R.id.spinner_textcolor, R.id.spinner_textsize, R.id.spinner_moban };
		for (int i = 0; i < choices.length; i++) {
			Spinner spinner = (Spinner) activity.findViewById(spinners[i]);
			if (System.getProperty(choices[i]) != null) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
				// The property must match an adapter label exactly; getPosition gives -1 for any
				// other text.
				spinner.setSelection(adapter.getPosition(System.getProperty(choices[i])));
				// Selection callbacks are posted to the main looper, and idling runs them before
				// the next spinner is read.
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println(choices[i] + ": " + spinner.getSelectedItem() + " (of " + spinner.getCount() + ")");
		}
		String name = System.getProperty("name");
		if (name != null) {
			System.out.println("name: " + name + ", pressing the button");
			((EditText) activity.findViewById(R.id.edit_inputname)).setText(name);
			// performClick runs on this thread, and the message view is read right after it.
			activity.findViewById(R.id.button_sure).performClick();
		}
		System.out.println("message: " + ((TextView) activity.findViewById(R.id.text_message)).getText());
		// Null when nothing was started, as after a blank name or a failed post, and then the
		// ShowImage part is skipped.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			Activity show = Robolectric.buildActivity(activityClass(next), next).setup().get();
			Bitmap picture = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.image_artname)).getDrawable()).getBitmap();
			// ShowImage saves under the last segment of key, so pic/1.png becomes MyArtName/1.png.
			File saved = new File(Environment.getExternalStorageDirectory(),
					"MyArtName/" + new File(next.getStringExtra("key")).getName());
			System.out.println("ShowImage: picture " + picture.getWidth() + "x" + picture.getHeight() + ", saved "
					+ saved + " (" + saved.length() + " bytes)");
		}

		// Robolectric only records the service request the activity made at launch, so it is
		// started here by hand.
		startService(shadowOf(app).getNextStartedService());
		// Advances the paused main looper's clock by FirstShowSpaceTime, so the first scheduled
		// rotation runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.FirstShowSpaceTime));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null means no ad was posted, for example with the switch off or no ad left to show.
		Notification ad = shadowOf(manager).getNotification(AdNotificationMange.NotificationID);
		if (ad == null) {
			System.out.println("no ad notification");
			return;
		}
		System.out.println("notification: " + ad.tickerText + " | " + ad.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " | " + ad.extras.getCharSequence(Notification.EXTRA_TEXT));
		if (!Boolean.getBoolean("tap")) {
			return;
		}
		// The tap: the PendingIntent's saved intent is started as a service, as the notification
		// would start it.
		startService(shadowOf(ad.contentIntent).getSavedIntent());
		// Polls up to 500 rounds of 20 ms, about 10 s, while IsDownNow stays set. Each round idles
		// the looper so work posted to the main thread runs.
		for (int i = 0; i < 500 && AdNotificationMange.IsDownNow; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A started activity means a web ad opened in a browser. Otherwise the apk was downloaded
		// under DownDir, named after BigTitleMsg.
		Intent browser = shadowOf(app).getNextStartedActivity();
		if (browser != null) {
			System.out.println("browser: " + browser.getDataString() + " in " + browser.getComponent().flattenToShortString());
			System.out.println(Global.UserClickAdFileName + ": "
					+ new String(Files.readAllBytes(app.getFileStreamPath(Global.UserClickAdFileName).toPath()), "UTF-8"));
		} else {
			File apk = new File(Environment.getExternalStorageDirectory(),
					Global.DownDir + AdNotificationMange.BigTitleMsg + ".apk");
			System.out.println("download: " + apk + " (" + apk.length() + " bytes), notification: "
					+ ad.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	private Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// Needs an intent with a component set, as the launch intent and ArtNameActivity's intent
		// to ShowImage have.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** The OS's part: starts the service that the intent resolves to through the manifest. */
	private void startService(Intent intent) throws ClassNotFoundException {
		// create followed by one startCommand with flags 0 and start id 1 acts as a first start.
		String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
	}
}
