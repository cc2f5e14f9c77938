/*
 * Stand-in for the app's web site (www.fortune.example), which can't be had here.
 * Run: java stubs/Site.java PORT [FOLDER]   (FOLDER defaults to stubs/site), on 127.0.0.1 only.
 * GET /fateset.htm answers the settings line kept in FOLDER/fateset.htm, whatever its query;
 * GET /Download.htm?NAME answers the file FOLDER/NAME; anything else answers 404.
 * The site's chart and calendar pages are not rebuilt.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Site {
	public final HttpServer server;
	public final List<URI> requests = new CopyOnWriteArrayList<>();

	public Site(int port, Path folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			requests.add(uri);
			String path = uri.getPath(), query = uri.getRawQuery();
			Path file = null;
			if (path.equals("/fateset.htm")) {
				file = folder.resolve("fateset.htm");
			} else if (path.equals("/Download.htm") && query != null) {
				file = folder.resolve(query);
			}
			byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		Site site = new Site(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/site"));
		System.out.println("Site on http://127.0.0.1:" + site.server.getAddress().getPort() + "/");
	}
}
