package stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the push platform's servers: a small working replacement of the gate, channel and
 * storage servers that the app server library talks to, on 127.0.0.1. Devices and groups are read
 * from and written to the platform's own tables (stubs/schema.sql).
 *
 * Start: java -cp "stubs/target/classes:stubs/target/lib/*" stub.StubServer stubs/stub.properties
 * A console line "up <deviceId> <text>" sends an upstream message from that device.
 */
public class StubServer {

	static final String DELIM = "&#|";
	static final ObjectMapper MAPPER = new ObjectMapper();

	final Db mDb;
	final Messages mMessages;
	final GateServer mGate;
	final ChannelServer mChannel;
	final StorageServer mStorage;

	public StubServer(Properties settings) throws IOException {
		mDb = new Db(settings.getProperty("db.url"), settings.getProperty("db.user"), settings.getProperty("db.password"));
		mChannel = new ChannelServer(this, Integer.parseInt(settings.getProperty("channel.port")));
		mGate = new GateServer(Integer.parseInt(settings.getProperty("gate.port")), mChannel.getPort(),
				Integer.parseInt(settings.getProperty("channel.count", "1")));
		mMessages = new Messages(this);
		mStorage = new StorageServer(Paths.get(settings.getProperty("storage.root")),
				Long.parseLong(settings.getProperty("storage.quota", "1073741824")));
	}

	public static Properties loadSettings(String file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	public int getGatePort() {
		return mGate.getPort();
	}

	/** Queues an upstream message from the device to every registration of its services. */
	public int queueUpstream(String deviceId, String text) throws Exception {
		return mChannel.queueUpstream(deviceId, text);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(loadSettings(args.length > 0 ? args[0] : "stubs/stub.properties"));
		System.out.println("stub: gate 127.0.0.1:" + server.getGatePort() + ", channel 127.0.0.1:"
				+ server.mChannel.getPort() + ", storage 127.0.0.1:8001-8003");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 3);
			if (words.length == 3 && words[0].equals("up")) {
				System.out.println("stub: upstream queued for " + server.queueUpstream(words[1], words[2]) + " registration(s)");
			} else if (!line.isBlank()) {
				System.out.println("stub: usage: up <deviceId> <text>");
			}
		}
		// without a console the servers go on serving
		Thread.currentThread().join();
	}

	// ---- shared helpers ----

	static ServerSocket listen(int port) throws IOException {
		return new ServerSocket(port, 200, InetAddress.getLoopbackAddress());
	}

	/** Accepts connections on a daemon thread and hands each to its own daemon thread. */
	static void acceptLoop(ServerSocket server, String name, Consumer<Socket> handler) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread w = new Thread(() -> handler.accept(s), name + "-conn");
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	static Map<String, Object> parse(String json) throws IOException {
		return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
	}

	/** One frame as bytes; the delimiter can only stand inside a JSON string, so it is escaped there. */
	static byte[] frame(Object json) throws IOException {
		String s = MAPPER.writeValueAsString(json).replace(DELIM, "&#\\u007c");
		return (s + DELIM).getBytes(StandardCharsets.UTF_8);
	}

	static void writeFrame(OutputStream out, Object json) throws IOException {
		out.write(frame(json));
		out.flush();
	}

	/** Splits a byte stream into the texts between delimiters. */
	static class FrameReader {
		private final InputStream mIn;
		private final ByteArrayOutputStream mBuf = new ByteArrayOutputStream();
		private final byte[] mChunk = new byte[65536];

		FrameReader(InputStream in) {
			mIn = in;
		}

		/** The next frame, or null at the end of the stream. */
		String next() throws IOException {
			while (true) {
				byte[] b = mBuf.toByteArray();
				for (int i = 0; i + 2 < b.length; i++) {
					if (b[i] == '&' && b[i + 1] == '#' && b[i + 2] == '|') {
						mBuf.reset();
						mBuf.write(b, i + 3, b.length - i - 3);
						return new String(b, 0, i, StandardCharsets.UTF_8);
					}
				}
				int n = mIn.read(mChunk);
				if (n < 0) {
					return null;
				}
				mBuf.write(mChunk, 0, n);
			}
		}
	}

	static int toInt(Object o, int def) {
		return o instanceof Number ? ((Number) o).intValue() : def;
	}
}
