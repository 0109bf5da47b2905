// Stand-in: not part of the app. A local replacement for the servers the app calls (203.0.113.10,
// apps.familydoctor.com.cn, api.cms.familydoctor.com.cn, www.kmlss.gov.cn, the POI search), which
// cannot be reached. It listens on 127.0.0.1:<socksProxyPort>, speaks SOCKS5 there and relays each
// connection to a loopback HTTP server (Api) that dispatches on the Host header. It dials nothing else.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;

public final class StandInServer {

	private static volatile boolean started;

	private StandInServer() {
	}

	/**
	 * Starts the stand-in once per JVM on 127.0.0.1:socksProxyPort. Safe to call often and from
	 * several class loaders: a port already bound (by another loader's copy, or by a running start)
	 * counts as started.
	 */
	public static void ensureStarted() {
		if (started) {
			return;
		}
		synchronized (System.getProperties()) {
			if (!started && System.getProperty("standin.started") == null) {
				int port = Integer.parseInt(System.getProperty("socksProxyPort", "1080"));
				try {
					start(port);
				} catch (BindException e) {
					System.err.println("stand-in: port " + port + " already in use, taken as started");
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				System.setProperty("standin.started", String.valueOf(port));
			}
			started = true;
		}
	}

	/** Makes GetNewVer answer this Ver (read at each request, so it works across class loaders). */
	public static void setVersion(String ver) {
		System.setProperty("standin.ver", ver);
	}

	/** The parameters of the last POI search, sorted by name (for tests; read across class loaders). */
	public static String lastPoiQuery() {
		return System.getProperty("standin.poi.query", "");
	}

	/** Path and parameters of the last symptom/article request, sorted by name (for tests). */
	public static String lastHealthQuery() {
		return System.getProperty("standin.health.query", "");
	}

	/** Makes the next /interface/{name}.aspx request answer this body instead (for tests). */
	public static void replyOnce(String name, String body) {
		System.setProperty("standin.once." + name.toLowerCase(), body);
	}

	/** Makes GetNotice answer this NoticeInfo; null gives back the seeded notice (for tests). */
	public static void setNotice(String info) {
		if (info == null) {
			System.clearProperty("standin.notice");
		} else {
			System.setProperty("standin.notice", info);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("socksProxyPort", args[0]);
		}
		ensureStarted();
		System.out.println("stand-in server: SOCKS5 on 127.0.0.1:" + System.getProperty("socksProxyPort"));
		Thread.currentThread().join();
	}

	private static void start(int port) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		ServerSocket socks = new ServerSocket();
		socks.bind(new InetSocketAddress(lo, port), 50);
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		Api api = new Api();
		http.createContext("/", api::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stand-in http")));
		// Started from a daemon thread, so the server's own dispatcher thread is a daemon too.
		Thread t = daemon(http::start, "stand-in start");
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int httpPort = http.getAddress().getPort();
		daemon(() -> {
			while (true) {
				try {
					Socket c = socks.accept();
					daemon(() -> socks(c, httpPort), "stand-in socks").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stand-in accept").start();
	}

	/** One SOCKS5 connection: no-auth greeting, CONNECT (IPv4 or name), then a byte relay. */
	private static void socks(Socket c, int httpPort) {
		try (c) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			if (in.read() != 5) {
				return;
			}
			in.readFully(new byte[in.read()]);
			out.write(new byte[] {5, 0});
			byte[] h = new byte[4];
			in.readFully(h);
			int len = h[3] == 1 ? 4 : h[3] == 4 ? 16 : in.read();
			in.readFully(new byte[len + 2]);
			if (h[1] != 1) {
				out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
				return;
			}
			try (Socket s = new Socket(Proxy.NO_PROXY)) {
				s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort));
				out.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
				out.flush();
				Thread up = daemon(() -> {
					copy(in, s);
					try {
						s.shutdownOutput();
					} catch (IOException e) {
						// already closed
					}
				}, "stand-in relay");
				up.start();
				copy(s.getInputStream(), c);
			}
		} catch (Exception e) {
			// the client went away or spoke something else
		}
	}

	private static void copy(InputStream in, Socket to) {
		byte[] b = new byte[8192];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// either side closed
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}
}
