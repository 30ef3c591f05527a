/*
 * Helpers built on the shared AdMange.context, which must be set before any call. They write a
 * private file, check whether an ad name appears in the UserClick file, and check whether a
 * package is installed.
 */
package fileMange;

import android.content.pm.PackageManager.NameNotFoundException;

import galdeVel.AdMange;
import galdeVel.Global;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Pattern;

public class FileUnit {

	/**
	 * 写入程序私有文件，mode 如 Context.MODE_APPEND
	 */
	public static void File_Write(String fileName, String text, int mode) {
		try {
			FileOutputStream out = AdMange.context.openFileOutput(fileName, mode);
			// Writes UTF-8, which is the charset IsSameUserClickAd reads the file back with.
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户是否点击过该广告：UserClick 文件中含有其名称
	 */
	public static boolean IsSameUserClickAd(String appName) {
		try {
			FileInputStream in = AdMange.context
					.openFileInput(Global.UserClickAdFileName);
			Scanner scanner = new Scanner(in, "UTF-8");
			// Horizon 0 scans the whole file for the quoted literal, so dots are not regex
			// wildcards. Names are not separated, so a substring also matches: game is found in
			// com.example.game.
			boolean found = scanner.findWithinHorizon(Pattern.quote(appName), 0) != null;
			scanner.close();
			return found;
		} catch (IOException e) {
			// Before any click the file does not exist, and openFileInput throws
			// FileNotFoundException, an IOException, giving false.
			return false;
		}
	}

	/**
	 * 系统中是否已安装该包名的程序
	 */
	public static boolean IsSameSysFile(String packageName) {
		try {
			AdMange.context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
