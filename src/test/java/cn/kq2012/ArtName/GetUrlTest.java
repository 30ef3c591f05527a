/*
 * Checks GetUrl's helpers against the local server without Robolectric. sendGet puts a newline
 * before each line, sendGet_Array returns the lines themselves, and a 404 gives a fixed message or
 * an empty array.
 */
package cn.kq2012.ArtName;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import standin.StandIns;

public class GetUrlTest {

	@Test
	public void helpersReadLinesReportFailureAndEncode() throws Exception {
		StandIns.start();
		// This relative path needs the project root as the working folder, where the server reads
		// the same file.
		List<String> lines = Files.readAllLines(Paths.get("stubs/adserver/AdList.xml"));
		String url = "http://adserver.example/AdList.xml";
		assertEquals("\n" + String.join("\n", lines), GetUrl.sendGet(url, "utf-8"));
		assertArrayEquals(lines.toArray(), GetUrl.sendGet_Array(url, "utf-8"));

		String missing = "http://adserver.example/none.txt";
		assertEquals("获取数据失败！请检查网络是否正确。", GetUrl.sendGet(missing, "utf-8"));
		assertEquals(0, GetUrl.sendGet_Array(missing, "utf-8").length);

		// & becomes %26, the space becomes +, and 张 becomes its three UTF-8 bytes.
		assertEquals("a%26b+c%E5%BC%A0", GetUrl.UrlEnding("a&b c张"));
	}
}
