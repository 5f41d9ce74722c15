package stub;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform's gate server: registers app servers (301) and unregisters them (302).
 * Each (service id, register name) keeps one server registration id; a repeated registration gets
 * -102 with the same id. The reply points the client at this stand-in's channel server.
 */
class GateServer {

	private final ServerSocket mServer;
	private final int mChannelPort;
	private final int mChannelCount;
	// "sId/rn" -> server registration id
	private final Map<String, String> mRegs = new HashMap<String, String>();

	GateServer(int port, int channelPort, int channelCount) throws IOException {
		mServer = StubServer.listen(port);
		mChannelPort = channelPort;
		mChannelCount = channelCount;
		StubServer.acceptLoop(mServer, "stub-gate", this::serve);
	}

	int getPort() {
		return mServer.getLocalPort();
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			String text = new StubServer.FrameReader(socket.getInputStream()).next();
			if (text == null) {
				return;
			}
			Map<String, Object> req = StubServer.parse(text);
			@SuppressWarnings("unchecked")
			Map<String, Object> pm = (Map<String, Object>) req.get("pm");
			int cId = StubServer.toInt(req.get("cId"), 0);
			Map<String, Object> resPm = new LinkedHashMap<String, Object>();
			int rc;
			synchronized (mRegs) {
				if (cId == 301) {
					String key = pm.get("sId") + "/" + pm.get("rn");
					String regId = mRegs.get(key);
					rc = regId == null ? 1 : -102;
					if (regId == null) {
						regId = UUID.randomUUID().toString();
						mRegs.put(key, regId);
					}
					resPm.put("sRId", regId);
					resPm.put("rn", pm.get("rn"));
					resPm.put("cu", "127.0.0.1:" + mChannelPort);
					resPm.put("cc", mChannelCount);
				} else if (cId == 302) {
					String prefix = pm.get("sId") + "/";
					rc = mRegs.entrySet().removeIf(e -> e.getKey().startsWith(prefix)
							&& e.getValue().equals(pm.get("sRId"))) ? 1 : -101;
				} else {
					rc = -304;
				}
			}
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			res.put("cId", cId);
			res.put("rc", rc);
			res.put("st", req.get("st"));
			res.put("syncT", System.currentTimeMillis());
			res.put("pm", resPm);
			StubServer.writeFrame(socket.getOutputStream(), res);
		} catch (IOException e) {
			System.err.println("stub gate: " + e);
		}
	}
}
