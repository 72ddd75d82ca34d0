// Stand-in for the maker's database update server and for the HTTP geocoding service: an HTTP
// server on 127.0.0.1 that the JVM's proxy settings (http.proxyHost, http.proxyPort) point at, so
// that the app's fixed URLs reach it. Update files come from a folder, places from the gazetteer.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {
	private final HttpServer _server;
	private File _updateFolder;

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public StandInServer(File updateFolder) throws IOException {
		_updateFolder = updateFolder;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/dbupdate/", this::serveUpdateFile);
		_server.createContext("/maps/api/geocode/xml", this::serveGeocoding);
		_server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(_server.getAddress().getPort()));
	}

	public void setUpdateFolder(File updateFolder) {
		_updateFolder = updateFolder;
	}

	/** Stops answering; requests then fail as with no network. */
	public void stop() {
		_server.stop(0);
	}

	/** /dbupdate/NAME: the file NAME of the update folder */
	private void serveUpdateFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(_updateFolder, path.substring(path.lastIndexOf('/') + 1));
		if (file.isFile()) {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			reply(exchange, 404, new byte[0]);
		}
	}

	/** ?address=QUERY+Germany: the first gazetteer place that holds every word of QUERY */
	private void serveGeocoding(HttpExchange exchange) throws IOException {
		String query = "";
		for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
			if (param.startsWith("address=")) {
				query = URLDecoder.decode(param.substring("address=".length()), StandardCharsets.UTF_8);
			}
		}
		query = query.trim().replaceAll("\\s+Germany$", "");
		Gazetteer.Place place = Gazetteer.find(query);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
		if (place == null) {
			xml.append(" <status>ZERO_RESULTS</status>\n");
		} else {
			// Each answer holds at most one result with only formatted_address and
			// geometry/location. Google's Geocoding API XML also gives types, address components
			// and a viewport per result, and may give several results.
			xml.append(" <status>OK</status>\n <result>\n")
				.append("  <formatted_address>").append(place.formattedAddress()).append("</formatted_address>\n")
				.append("  <geometry>\n   <location>\n")
				.append("    <lat>").append(place.lat).append("</lat>\n")
				.append("    <lng>").append(place.lon).append("</lng>\n")
				.append("   </location>\n  </geometry>\n </result>\n");
		}
		xml.append("</GeocodeResponse>\n");
		reply(exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
