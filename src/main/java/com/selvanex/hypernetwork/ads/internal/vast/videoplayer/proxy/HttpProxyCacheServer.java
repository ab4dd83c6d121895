/*
 * Runs a small HTTP server on a loopback port that a media player reads from while the same bytes
 * are written to a cache directory. One daemon thread accepts connections and gives each its own
 * thread running serve, which reads the request line, decodes the origin URL from its path, and
 * either streams the cached file or downloads the origin. A per-URL lock object makes requests for
 * the same URL take turns, so a second request waits and then finds the finished file on disk.
 * Downloads write to a .download file that is renamed on success, and progress percentages are
 * posted to the registered CacheListeners on the main thread.
 */
package com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selvanex.hypernetwork.ads.internal.util.Constants;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.vast.network.file.VASTDownloadItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A local proxy on 127.0.0.1 that caches media while it plays. A proxy URL names the origin URL;
 * the first request for it fetches the origin once, streams it to the client while writing the
 * cache file, and tells that URL's listeners the progress. Later requests are served from disk.
 */
public class HttpProxyCacheServer {
	/**
	 * A process-wide single server, created lazily by getInstance.
	 */
	private static HttpProxyCacheServer instance;
	private final File cacheDir;
	private final ServerSocket serverSocket;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, List<CacheListener>> listeners = new HashMap<>();
	/**
	 * Holds one lock object per URL. Entries are kept after the download ends, so later requests
	 * for the same URL reuse the same lock.
	 */
	private final Map<String, Object> downloadLocks = new HashMap<>();

	/**
	 * Synchronized so that concurrent first callers create only one server. A bind failure is
	 * rethrown unchecked.
	 */
	public static synchronized HttpProxyCacheServer getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new HttpProxyCacheServer(new File(context.getCacheDir(), "video-cache"));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot start the video cache proxy", e);
			}
		}
		return instance;
	}

	private HttpProxyCacheServer(File cacheDir) throws IOException {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
		serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop runs until the server socket is closed. A failed accept is logged and
				// the loop keeps accepting.
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						HADLog.d("Proxy accept failed: " + e.getMessage());
					}
				}
			}
		}, "HttpProxyCacheServer");
		// Made a daemon so that this thread does not keep the process alive on its own.
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public String getProxyUrl(String url) {
		return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + Uri.encode(url);
	}

	public boolean isCached(String url) {
		// The final file exists only after a successful rename, so a download still in progress
		// counts as not cached.
		return getCacheFile(url).exists();
	}

	/**
	 * The file that holds, or will hold, the whole media of url.
	 */
	public File getCacheFile(String url) {
		String name = VASTDownloadItem.getNewDiskName(url);
		// Slashes in the derived name become underscores so the file stays directly in cacheDir.
		// When no name can be derived, a name built from the URL's hashCode is used instead.
		return new File(cacheDir, name == null ? "hadfilm_" + url.hashCode() : name.replace('/', '_'));
	}

	public void registerCacheListener(CacheListener listener, String url) {
		synchronized (listeners) {
			if (!listeners.containsKey(url)) {
				listeners.put(url, new ArrayList<CacheListener>());
			}
			// A listener added twice for one URL is notified twice.
			listeners.get(url).add(listener);
		}
	}

	public void unregisterCacheListener(CacheListener listener, String url) {
		synchronized (listeners) {
			if (listeners.containsKey(url)) {
				listeners.get(url).remove(listener);
			}
		}
	}

	private void notifyListeners(final String url, final File file, final int percents) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<CacheListener> current;
				synchronized (listeners) {
					// The list is copied under the lock and the callbacks run outside it, so a
					// listener can unregister during its own callback.
					current = listeners.containsKey(url) ? new ArrayList<>(listeners.get(url)) : new ArrayList<CacheListener>();
				}
				for (CacheListener listener : current) {
					listener.onCacheAvailable(file, url, percents);
				}
			}
		});
	}

	private void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Header lines are read and discarded up to the blank line. Any Range header is
			// ignored, so every reply starts at byte 0.
			String requestLine = reader.readLine();
			String header = requestLine;
			while (header != null && !header.isEmpty()) {
				header = reader.readLine();
			}
			// A missing or malformed request line closes the connection with no reply.
			if (requestLine == null || requestLine.split(" ").length < 2) {
				return;
			}
			String url = Uri.decode(requestLine.split(" ")[1].substring(1));
			OutputStream out = socket.getOutputStream();
			Object lock;
			synchronized (downloadLocks) {
				if (!downloadLocks.containsKey(url)) {
					downloadLocks.put(url, new Object());
				}
				// The lock is created by the first request for a URL and shared by every later
				// one.
				lock = downloadLocks.get(url);
			}
			// One download per URL: a second client waits for it and is then served from disk.
			synchronized (lock) {
				if (isCached(url)) {
					File file = getCacheFile(url);
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + file.length()
							+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
					// Passing a null cache means no copy is written and no progress is reported.
					// The length is written from file.length().
					copy(new FileInputStream(file), out, null, null, -1);
				} else {
					download(url, out);
				}
			}
			// The reply is sent in full before the finally block closes the socket, which matches
			// the "Connection: close" header.
			out.flush();
		} catch (IOException e) {
			HADLog.d("Proxy request failed: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				HADLog.d("Proxy socket close failed: " + e.getMessage());
			}
		}
	}

	private void download(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
		connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
		try {
			// Any status other than 200 gives the client a 502, and nothing is cached.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
				return;
			}
			// This is -1 when the origin gives no length. In that case no Content-Length is sent
			// and the progress percentage stays at 0.
			long length = connection.getContentLengthLong();
			String type = connection.getContentType();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "video/mp4" : type)
					+ (length >= 0 ? "\r\nContent-Length: " + length : "") + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			File file = getCacheFile(url);
			// Writing to a separate file keeps isCached false until the copy has finished.
			File partial = new File(file.getPath() + ".download");
			FileOutputStream cache = new FileOutputStream(partial);
			try {
				copy(connection.getInputStream(), out, cache, url, length);
			} finally {
				cache.close();
			}
			// The rename happens only after a full copy. If the copy throws, the exception reaches
			// serve and is logged, the partial file stays, and the next request overwrites it.
			if (partial.renameTo(file)) {
				// 100 is reported only here, after the rename, so a listener that sees it can open
				// the final file.
				notifyListeners(url, file, 100);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Copies in to the client and to the cache file; a client that goes away does not stop the
	 * cache from filling.
	 */
	private void copy(InputStream in, OutputStream client, OutputStream cache, String url, long length) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int reported = 0;
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				if (client != null) {
					try {
						client.write(buffer, 0, read);
					} catch (IOException e) {
						// From here on, reading from the origin continues only to fill the cache.
						client = null;
					}
				}
				if (cache != null) {
					cache.write(buffer, 0, read);
					done += read;
					// With a length of 1,000,000, after 250,000 bytes this gives 25. A listener is
					// told only when the value rises and stays below 100, so each download reports
					// at most 99 steps.
					int percents = length > 0 ? (int) (done * 100 / length) : 0;
					if (percents > reported && percents < 100) {
						reported = percents;
						notifyListeners(url, getCacheFile(url), percents);
					}
				}
			}
		} finally {
			// Only the input is closed here. The cache stream is closed by download.
			in.close();
		}
	}
}
