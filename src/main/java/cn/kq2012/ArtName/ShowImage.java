/*
 * Joins the server root with the relative path from the intent, fetches the picture through
 * GetUrl.getImage and shows it. If a picture arrived and storage is mounted, it also writes it as
 * a full-quality PNG.
 */
package cn.kq2012.ArtName;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the art-text picture whose path ArtNameActivity passes under the extra "key" and saves
 * it in the MyArtName folder at the root of external storage.
 */
public class ShowImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);
		// key is a path relative to the server root with no leading slash, such as pic/1.png,
		// because it is appended right after the root's trailing slash.
		String key = getIntent().getStringExtra("key");
		// 返回页面中的 src=../ 相对于服务器根目录
		Bitmap bitmap = GetUrl.getImage("http://m.jiqie.com/" + key);
		((ImageView) findViewById(R.id.image_artname)).setImageBitmap(bitmap);
		// 保存到存储卡根目录下的MyArtName文件夹
		if (bitmap != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "MyArtName");
			// The result is ignored, because mkdirs returns false for a folder that already
			// exists.
			dir.mkdirs();
			try {
				// Only the last segment of key is kept: pic/1.png is saved as MyArtName/1.png, and
				// any later picture with the same file name overwrites it.
				FileOutputStream out = new FileOutputStream(new File(dir, new File(key).getName()));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
