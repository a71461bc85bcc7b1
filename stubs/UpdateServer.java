/*
 * Stand-in for the maker's update server, which can't be had. It answers /duii?ver=... with
 * "Y,ADDRESS,TIPS" when the asked version is older than LATEST (compared part by part as numbers),
 * and with "N" otherwise. stubs/hosts points update.example at it.
 *
 * Run on its own: java stubs/UpdateServer.java PORT LATEST ADDRESS TIPS
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int port, String latest, String address, String tips) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/duii", exchange -> {
			String ver = null;
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				if (pair.startsWith("ver=")) {
					ver = pair.substring(4);
				}
			}
			byte[] body = (isOlder(ver, latest) ? "Y," + address + "," + tips : "N").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static boolean isOlder(String ver, String latest) {
		String[] a = ver.split("\\.");
		String[] b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	public static void main(String[] args) throws IOException {
		new UpdateServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("update server on 127.0.0.1:" + args[0] + ", latest version " + args[1]);
	}
}
