/*
 * Drives ArtNameActivity and ShowImage under Robolectric against a local server that
 * StandIns.start makes the JVM's http proxy. setUp sets AdMange.context, marks external storage
 * mounted and starts the server before any activity is built, so the ad service request and
 * ShowImage's save see them. press builds a fresh activity, types a name and clicks the button.
 * The tests then read the started intent, the message view or the form the server recorded,
 * straight after the click.
 */
package cn.kq2012.ArtName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import galdeVel.AdMange;
import galdeVel.TurnShowAdService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ArtNameActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AdMange.context = app; // AdMange keeps the first test's context
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server starts only once, but the proxy port is set again for every test. This undoes
		// the port 1 that blankNameAndNoServerGiveTheirMessages leaves behind.
		StandIns.start();
	}

	private ArtNameActivity press(String name) {
		// setup runs create, start and resume, so the views, spinner adapters and the ad service
		// request exist before the click.
		ArtNameActivity activity = Robolectric.buildActivity(ArtNameActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_inputname)).setText(name);
		activity.findViewById(R.id.button_sure).performClick();
		return activity;
	}

	private String message(ArtNameActivity activity) {
		return ((TextView) activity.findViewById(R.id.text_message)).getText().toString();
	}

	@Test
	public void screenOpensWithChoicesAndAsksForTheAdService() {
		ArtNameActivity activity = Robolectric.buildActivity(ArtNameActivity.class).setup().get();
		int[] spinners = { R.id.spinner_nametype, R.id.spinner_textcolor, R.id.spinner_textsize, R.id.spinner_moban };
		// Expected item counts for style, colour, size and template, in the order of spinners.
		int[] counts = { 20, 20, 5, 8 };
		for (int i = 0; i < spinners.length; i++) {
			assertEquals(counts[i], ((Spinner) activity.findViewById(spinners[i])).getAdapter().getCount());
		}
		// The service is found through the manifest, so the check holds whether the intent names
		// the class or only an action.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TurnShowAdService.class.getName(),
				app.getPackageManager().resolveService(service, 0).serviceInfo.name);
	}

	@Test
	public void nameIsPostedAndShowImageGetsThePicturePath() {
		// For id to arrive as exactly 张三 & Li, the name must be trimmed and URL-encoded before
		// posting. Otherwise the server's split on & would cut it.
		ArtNameActivity activity = press(" 张三 & Li ");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowImage.class.getName(), next.getComponent().getClassName());
		assertTrue(StandIns.pictures.containsKey(next.getStringExtra("key")));
		assertEquals("张三 & Li", StandIns.lastForm.get("id"));
		// id4 carries the colour, and #ff0000 is what the spinner's default choice sends.
		assertEquals("#ff0000", StandIns.lastForm.get("id4"));
	}

	@Test
	public void blankNameAndNoServerGiveTheirMessages() {
		// Spaces only count as blank.
		assertEquals("请输入内容！！！", message(press("   ")));
		// With the proxy pointed at port 1, where nothing listens, the post fails and the
		// not-found message shows.
		System.setProperty("http.proxyPort", "1");
		assertEquals("抱歉！没有找到或网络未开哦！", message(press("张三")));
	}

	@Test
	public void showImageShowsAndSavesThePicture() {
		Intent next = shadowOf(press("Art")).getNextStartedActivity();
		ShowImage show = Robolectric.buildActivity(ShowImage.class, next).setup().get();
		// The bytes the server kept under the same key are decoded to get the expected width.
		byte[] png = StandIns.pictures.get(next.getStringExtra("key"));
		int width = BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
		ImageView image = (ImageView) show.findViewById(R.id.image_artname);
		assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		File saved = new File(Environment.getExternalStorageDirectory(),
				"MyArtName/" + new File(next.getStringExtra("key")).getName());
		// Widths are compared, not bytes, because the saved file is the shown bitmap re-encoded as
		// PNG.
		assertEquals(width, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}
}
