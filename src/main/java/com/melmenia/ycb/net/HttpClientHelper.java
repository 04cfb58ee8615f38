/*
 * Opens HttpURLConnections with fixed timeouts (15 s connect, 30 s read) and keeps each open one
 * in a shared set until close() or stop(). All set access is synchronized on the set itself, so
 * requests on worker threads can overlap with a stop() from another thread.
 */
package com.melmenia.ycb.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 打开 HTTP 连接并记下未关闭的连接，stop() 断开全部（退出应用时）。
 */
public class HttpClientHelper {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final Set<HttpURLConnection> CONNECTIONS = new HashSet<HttpURLConnection>();

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		synchronized (CONNECTIONS) {
			CONNECTIONS.add(conn);
		}
		return conn;
	}

	public static void close(HttpURLConnection conn) {
		synchronized (CONNECTIONS) {
			CONNECTIONS.remove(conn);
		}
		// Disconnect runs outside the lock, so a slow disconnect does not hold up other open or
		// close calls.
		conn.disconnect();
	}

	/**
	 * 断开所有进行中的连接
	 */
	public static void stop() {
		synchronized (CONNECTIONS) {
			for (HttpURLConnection conn : CONNECTIONS) {
				conn.disconnect();
			}
			CONNECTIONS.clear();
		}
	}
}
