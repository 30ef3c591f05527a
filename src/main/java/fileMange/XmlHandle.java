/*
 * Parses the ad list straight from a URL with a DOM parser. Every Ad element, at any depth,
 * becomes an AdData in document order.
 */
package fileMange;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlHandle {

	/**
	 * 读取网络上的广告列表，形如 &lt;AdList&gt;&lt;Ad AppName="" IsDown="" BigTitle=""
	 * MinTitle="" Path=""/&gt;&lt;/AdList&gt;，读取失败时返回null
	 */
	public static List<AdData> ReadXmlOfNetWork(String url) {
		try {
			// parse(String) treats its argument as a URI and fetches it itself, so network and XML
			// errors both land in the catch.
			NodeList ads = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(url).getElementsByTagName("Ad");
			List<AdData> list = new ArrayList<AdData>();
			for (int i = 0; i < ads.getLength(); i++) {
				Element ad = (Element) ads.item(i);
				list.add(new AdData(ad.getAttribute("AppName"),
						ad.getAttribute("IsDown"), ad.getAttribute("BigTitle"),
						ad.getAttribute("MinTitle"), ad.getAttribute("Path")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives null, while a list with no Ad elements gives an empty list, so
			// callers must tell the two apart.
			return null;
		}
	}
}
