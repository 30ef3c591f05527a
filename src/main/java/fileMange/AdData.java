/*
 * Holds one ad's five attribute strings as XmlHandle reads them, in constructor order. An
 * attribute missing from the element arrives as an empty string, not null.
 */
package fileMange;

/**
 * 一条广告：AdList.xml 中一个 Ad 元素的属性
 */
public class AdData {
	private String AppName;
	private String IsDown;
	private String BigTitle;
	private String MinTitle;
	private String Path;

	/**
	 * IsDown stays a string here, and callers decide what its text means.
	 */
	public AdData(String AppName, String IsDown, String BigTitle,
			String MinTitle, String Path) {
		this.AppName = AppName;
		this.IsDown = IsDown;
		this.BigTitle = BigTitle;
		this.MinTitle = MinTitle;
		this.Path = Path;
	}

	public String getAppName() {
		return AppName;
	}

	public String getIsDown() {
		return IsDown;
	}

	public String getBigTitle() {
		return BigTitle;
	}

	public String getMinTitle() {
		return MinTitle;
	}

	public String getPath() {
		return Path;
	}
}
