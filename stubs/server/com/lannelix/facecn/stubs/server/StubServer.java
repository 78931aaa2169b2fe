/*
 * Stand-in for the app's servers: the school server (203.0.113.10:6080, and 203.0.113.1:6080 in
 * three URLs) and the face server (203.0.113.10:8090). One JDK HttpServer on 127.0.0.1 answers
 * both; the JVM's proxy setting (http.proxyHost/http.proxyPort) sends the app's requests here,
 * and the Host header tells the two servers apart. A request /Controller/Action is answered by
 * the static method Action(Req) of the class ControllerApi (school) or ControllerFaceApi (face),
 * on the in-memory Store. Photos are served at http://127.0.0.1:PORT/photo/NAME.
 * The update hosts (update.example, downloads.example: DefaultHttpClient ignores the proxy setting,
 * and the hosts file points them at 127.0.0.1) are answered on port 80 by the same handler, which
 * serves /download/... from the folder download/ beside the seed.
 */
package com.lannelix.facecn.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer implements HttpHandler {

	private static HttpServer sServer;

	/** Starts the server once per JVM, loads the seed and points the JVM's proxy setting at it. */
	public static synchronized int start() throws Exception {
		if (sServer == null) {
			Store.load();
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sServer.createContext("/", new StubServer());
			sServer.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port()));
			try {
				HttpServer update = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				update.createContext("/", new StubServer());
				update.start();
			} catch (Exception e) {
				System.out.println("update server: cannot listen on 127.0.0.1:80: " + e);
			}
		}
		return port();
	}

	public static int port() {
		return sServer.getAddress().getPort();
	}

	/** Forgets every change: the store is the seed again. */
	public static synchronized void reset() throws Exception {
		Store.load();
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			byte[] answer;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/photo/")) {
				answer = Store.photo(path.substring(7));
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.startsWith("/download/")) {
				File f = new File(Store.dir(), path.substring(1));
				answer = path.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
				type = "application/octet-stream";
			} else {
				Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
						ex.getRequestHeaders().getFirst("Content-Type"), body, host);
				answer = route(host, path, req).getBytes("UTF-8");
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, answer.length);
				OutputStream os = ex.getResponseBody();
				os.write(answer);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static String route(String host, String path, Req req) throws Exception {
		String[] parts = path.split("/");
		if (parts.length != 3) {
			return Api.fail(404, "no such path: " + path);
		}
		String suffix = host != null && host.endsWith(":8090") ? "FaceApi" : "Api";
		Method action;
		try {
			Class<?> controller = Class.forName(StubServer.class.getPackage().getName() + "." + parts[1] + suffix);
			action = controller.getMethod(parts[2], Req.class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			return Api.fail(404, "no such action: " + path);
		}
		synchronized (Store.class) {
			try {
				return (String) action.invoke(null, req);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Api.Fail) {
					Api.Fail f = (Api.Fail) e.getCause();
					return Api.fail(f.code, f.getMessage());
				}
				throw e;
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
