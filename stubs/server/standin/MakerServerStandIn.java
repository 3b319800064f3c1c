// Stand-in for the app maker's server: the market version page (/version), the notice list
// (/notice, from stubs/data/notice.json) and the box-info ping (/repository), which it records.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import standin.StandInHttp.Reply;
import standin.StandInHttp.Request;

public class MakerServerStandIn {

	/** What arrived at /repository: "METHOD query", one entry a request. */
	public final List<String> pings = Collections.synchronizedList(new ArrayList<String>());

	private final String mVersion;
	private final File mNoticeFile;
	private final StandInHttp mHttp;

	public MakerServerStandIn(int _port, String _version, File _noticeFile) throws IOException {
		mVersion = _version;
		mNoticeFile = _noticeFile;
		mHttp = new StandInHttp(_port, new StandInHttp.Handler() {
			@Override
			public Reply handle(Request _request) throws Exception {
				return MakerServerStandIn.this.handle(_request);
			}
		});
	}

	public void start() {
		mHttp.start();
	}

	public void stop() {
		mHttp.stop();
	}

	public int getPort() {
		return mHttp.getPort();
	}

	private Reply handle(Request _request) throws Exception {
		switch (_request.path) {
		case "/version":
			return new Reply(200, "text/plain; charset=UTF-8", "version:\n" + mVersion + "\n");
		case "/notice":
			JSONObject notice = new JSONObject(new String(Files.readAllBytes(mNoticeFile.toPath()), StandardCharsets.UTF_8));
			return new Reply(200, "application/json; charset=UTF-8", notice.toString());
		case "/repository":
			pings.add(_request.method + " " + _request.query);
			return new Reply(200, "text/plain; charset=UTF-8", "OK");
		default:
			return new Reply(404, "text/plain; charset=UTF-8", "Not found");
		}
	}
}
