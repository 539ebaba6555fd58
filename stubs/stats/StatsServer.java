// Stand-in for the stats server (test scope): an http server on 127.0.0.1 that keeps each request it
// gets and answers 200. Runs point the code's stats addresses at it with http.proxyHost/http.proxyPort.
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StatsServer {
	public static class Request {
		public final String method;
		public final String uri;
		public final String body;

		Request(String method, String uri, String body) {
			this.method = method;
			this.uri = uri;
			this.body = body;
		}
	}

	private final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	private HttpServer server;

	/** Starts on the port (0: any free one) and returns it. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body));
			exchange.getResponseHeaders().set("Connection", "close");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	/** Starts it and points the JVM's http proxy at it, so that every http address reaches it. */
	public void startAsProxy() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(start(0)));
	}

	public void stop() {
		server.stop(0);
	}

	/** The next request, or null when none comes within the time. */
	public Request next(long millis) throws InterruptedException {
		return requests.poll(millis, TimeUnit.MILLISECONDS);
	}
}
