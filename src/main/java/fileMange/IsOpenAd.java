/*
 * Fetches the switch file with a blocking read. It returns true only when the first line, trimmed,
 * is exactly true; True, an empty file or any failure gives false.
 */
package fileMange;

import android.content.Context;

import galdeVel.Global;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class IsOpenAd {

	/**
	 * 广告开关：Global.isOpenAdFileUrl 的第一行为 true 时打开，读取失败时关闭
	 */
	public static boolean IsOpen(Context context) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new URL(Global.isOpenAdFileUrl).openStream(), "UTF-8"));
			String line = in.readLine();
			in.close();
			return line != null && line.trim().equals("true");
		} catch (Exception e) {
			return false;
		}
	}
}
