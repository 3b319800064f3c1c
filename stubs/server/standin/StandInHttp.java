// Stand-in plumbing: the small HTTP server under the box and maker's-server stand-ins. One request
// per connection; the request line is read leniently, as the app sends raw spaces in its URLs.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInHttp {

	public interface Handler {
		Reply handle(Request _request) throws Exception;
	}

	public static class Request {
		public String method, path, query;
		public Map<String, String> headers = new HashMap<String, String>();

		public Map<String, String> params() {
			Map<String, String> params = new LinkedHashMap<String, String>();
			if (query.isEmpty()) return params;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
			return params;
		}

		private static String decode(String _value) {
			try {
				return URLDecoder.decode(_value, "UTF-8");
			} catch (Exception e) {
				return _value;
			}
		}
	}

	public static class Reply {
		public int status;
		public String type;
		public byte[] body;
		public Map<String, String> headers = new HashMap<String, String>();

		public Reply(int _status, String _type, byte[] _body) {
			status = _status;
			type = _type;
			body = _body;
		}

		public Reply(int _status, String _type, String _body) {
			this(_status, _type, _body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final ServerSocket mServer;
	private final Handler mHandler;

	public StandInHttp(int _port, Handler _handler) throws IOException {
		mServer = new ServerSocket(_port, 50, InetAddress.getLoopbackAddress());
		mHandler = _handler;
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void start() {
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket socket = mServer.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
					}
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket _socket) {
		try {
			_socket.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(_socket.getInputStream());
			String line = readLine(in);
			if (line == null || line.indexOf(' ') < 0) return;
			Request request = new Request();
			int start = line.indexOf(' ');
			int end = line.lastIndexOf(" HTTP/");
			request.method = line.substring(0, start);
			String uri = new String(line.substring(start + 1, end > start ? end : line.length())
					.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			int q = uri.indexOf('?');
			request.path = q < 0 ? uri : uri.substring(0, q);
			request.query = q < 0 ? "" : uri.substring(q + 1);
			// Reading stops at the blank line after the headers, so a request body is never read
			// or passed on, though HTTP allows one.
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) request.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			Reply reply;
			try {
				reply = mHandler.handle(request);
			} catch (Exception e) {
				reply = new Reply(500, "text/plain", e.toString());
			}
			// Any status but 200 gets the reason phrase Error, where HTTP servers usually send Not
			// Found for 404.
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : " Error")
					.append("\r\nContent-Type: ").append(reply.type)
					.append("\r\nContent-Length: ").append(reply.body.length)
					.append("\r\nConnection: close\r\n");
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			OutputStream out = _socket.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body);
			out.flush();
		} catch (Exception e) {
		} finally {
			try {
				_socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream _in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = _in.read()) != -1 && c != '\n') {
			if (c != '\r') line.write(c);
		}
		if (c == -1 && line.size() == 0) return null;
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
