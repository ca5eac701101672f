/*
 * Stand-in for the config host config-host.example, which can't be reached from here. A small
 * HTTP server on this machine: a GET gets the file at the request's path under its folder, or 404.
 * The app keeps its URLs; the JVM's http.proxyHost and http.proxyPort point them here.
 * Start: java stubs/java/confighost/ConfigHost.java PORT FOLDER
 */
package confighost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigHost {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File f = new File(folder, exchange.getRequestURI().getPath());
				if (f.isFile()) {
					byte[] data = Files.readAllBytes(f.toPath());
					exchange.sendResponseHeaders(200, data.length);
					exchange.getResponseBody().write(data);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("config host stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", serving " + args[1]);
	}
}
