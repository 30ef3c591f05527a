/*
 * Shared settings: the download folder under external storage, the remote ad sources, local file
 * names, and the intervals in milliseconds (30 * 60 * 1000 is 30 minutes between shows, 60 * 1000
 * is one minute before the first).
 */
package galdeVel;

public class Global {
	public static String DownDir = "AppDown/";
	public static String AdDataUrl = "http://adserver.example/AdList.xml";
	public static String isOpenAdFileUrl = "http://adserver.example/AndroidManage/IsOpenAd.txt";
	public static String configXmlFileName = "AdList.xml";
	public static String UserClickAdFileName = "UserClick";
	public static long ShowSpaceTime = 30 * 60 * 1000;
	public static long FirstShowSpaceTime = 60 * 1000;
}
