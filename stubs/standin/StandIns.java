/*
 * Stand-ins for the two servers that the app talks to, for tests and the README's start only.
 * The app's URLs stay as they are: start() serves them on this machine and points the JVM's
 * http proxy setting at it, so each request arrives here with its absolute URI.
 * - m.jiqie.com, the art-text server: POST /a/re1.php reads the form (id: the URL-encoded name,
 *   id1 size, id4 colour, id5 shadow colour), draws the name into a PNG, keeps it and answers
 *   with a page whose img src=../PATH the app reads; GET /PATH serves the PNG.
 * - adserver.example, the ad server: serves the files under stubs/adserver (AdList.xml,
 *   AndroidManage/IsOpenAd.txt, apk/*.apk), 404 for any other path.
 * Each request's URI is kept in requests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandIns {
	/** The pictures drawn so far, by their path on the art-text server. */
	public static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	/** The form of the last art-text request. */
	public static volatile Map<String, String> lastForm;
	/** The URI of each request, in order. */
	public static final List<String> requests = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.add(exchange.getRequestURI().toString());
				if ("adserver.example".equals(exchange.getRequestURI().getHost())) {
					File file = new File("stubs/adserver", exchange.getRequestURI().getPath());
					reply(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
				} else if (exchange.getRequestURI().getPath().equals("/a/re1.php")) {
					artText(exchange);
				} else {
					reply(exchange, pictures.get(exchange.getRequestURI().getPath().substring(1)));
				}
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void artText(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		lastForm = form;
		String name = form.get("id");
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, Integer.parseInt(form.get("id1")));
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		BufferedImage image = new BufferedImage(metrics.stringWidth(name) + 20, metrics.getHeight() + 20,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(font);
		g.setColor(Color.decode(form.get("id5")));
		g.drawString(name, 12, 12 + metrics.getAscent());
		g.setColor(Color.decode(form.get("id4")));
		g.drawString(name, 10, 10 + metrics.getAscent());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String path = "pic/" + (pictures.size() + 1) + ".png";
		pictures.put(path, png.toByteArray());
		reply(exchange, ("<html><body><img src=../" + path + " alt=\"" + name + "\"></body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null) {
			out.write(body);
		}
		out.close();
	}
}
