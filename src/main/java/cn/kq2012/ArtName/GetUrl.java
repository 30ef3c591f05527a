/*
 * Static helpers for blocking HTTP over URLConnection: two GET readers, a POST, an image download
 * and URL encoding of a string. The three readers send the same accept, keep-alive and user-agent
 * headers, decode the body with the caller's charset and close their streams in finally. They
 * differ on failure: sendGet returns a fixed error text, sendGet_Array an empty array, sendPost
 * whatever it had read, often an empty string, and getImage keeps a blank placeholder bitmap.
 */
package cn.kq2012.ArtName;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetUrl {

	public static String sendGet(String url, String encoding) {
		String result = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 建立实际的连接
			conn.connect();
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(),encoding));
			String line;
			while ((line = in.readLine()) != null) {
				// Every line gets a leading newline, so the lines a and b give "\na\nb": the
				// result starts with a newline and has none at the end.
				result += "\n" + line;
			}
		} catch (Exception e) {
			// Any text read before the failure is discarded in favor of this message.
			result = "获取数据失败！请检查网络是否正确。";
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

		public static String[] sendGet_Array(String url,  String encoding) {
		List<String> result_array = new ArrayList<String>();
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 建立实际的连接
			conn.connect();
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(),encoding));
			String line;
			while ((line = in.readLine()) != null) {
				result_array.add(line);
			}
		} catch (Exception e) {
			// Lines read before the failure are dropped, so a failed call yields a zero-length
			// array rather than null.
			result_array.clear();
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result_array.toArray(new String[result_array.size()]);
	}

	public static String sendPost(String url, String param, String encoding) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			// The setDoOutput call above must come before getOutputStream, which otherwise throws;
			// doInput is already true by default.
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(),encoding));
			String line;
			while ((line = in.readLine()) != null) {
				result += "\n" + line;
			}
		} catch (Exception e) {
			// The error is only logged, and the method still returns the text read so far, so an
			// empty result is the usual sign that the request failed.
			System.out.println("发送POST请求出现异常！" + e);
			
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static Bitmap getImage(String strUrl) {
		// A 100 by 100 RGB_565 bitmap is returned if opening or reading the URL throws.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);// 获取失败时返回空白图
		// 初始化一个URL对象
		try {
			URL urlConn = new URL(strUrl);
			InputStream inputStream = urlConn.openStream();
			// decodeStream returns null when the data cannot be decoded, and that null replaces
			// the placeholder.
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return bitmap;
	}
	/**
	 * 对网址进行URL编码，失败时原样返回
	 */

	public static String UrlEnding(String url) {
		try {
			// Encodes the whole string, separators included: "a b/c" becomes "a+b%2Fc". UTF-8 is
			// always supported, so the empty catch, which would return the input unchanged, is not
			// reached in practice.
			url = URLEncoder.encode(url, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			
		}

		return url;
	}
	
	
	
	
}
