package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in for the platform's storage servers: a real directory tree per service under a root
 * folder. Port 8001 takes the JSON setup and manage requests (one per connection), 8002 the
 * upload chunks and 8003 the download chunks, as big-endian binary frames.
 */
class StorageServer {

	static final int REQUEST_PORT = 8001;
	static final int UPLOAD_PORT = 8002;
	static final int DOWNLOAD_PORT = 8003;
	static final int CHUNK_SIZE = 16384;

	private static final int OK = 1;
	private static final int INVALID_ARGUMENT = -304;
	private static final int UPLOAD_FAIL = -1101;

	/** An upload between its setup (901) and its last chunk. */
	private static class Upload {
		RandomAccessFile mFile;
		int mTotalSeq;
		BitSet mReceived = new BitSet();
	}

	private final Path mRoot;
	private final long mQuota;
	// service id + path -> upload in progress
	private final Map<String, Upload> mUploads = new ConcurrentHashMap<String, Upload>();

	StorageServer(Path root, long quota) throws IOException {
		mRoot = root.toAbsolutePath().normalize();
		mQuota = quota;
		Files.createDirectories(mRoot);
		ServerSocket requests = StubServer.listen(REQUEST_PORT);
		ServerSocket uploads = StubServer.listen(UPLOAD_PORT);
		ServerSocket downloads = StubServer.listen(DOWNLOAD_PORT);
		StubServer.acceptLoop(requests, "stub-storage", this::serveRequest);
		StubServer.acceptLoop(uploads, "stub-upload", s -> serveChunks(s, true));
		StubServer.acceptLoop(downloads, "stub-download", s -> serveChunks(s, false));
	}

	/** The file or folder of the service at the absolute storage path; null outside its tree. */
	private Path resolve(String sId, String path) {
		if (sId == null || path == null) {
			return null;
		}
		Path home = mRoot.resolve(sId);
		Path p = home.resolve(path.replaceFirst("^/+", "")).normalize();
		return p.startsWith(home) ? p : null;
	}

	private void serveRequest(Socket s) {
		try (Socket socket = s) {
			String text = new StubServer.FrameReader(socket.getInputStream()).next();
			if (text == null) {
				return;
			}
			Map<String, Object> req = StubServer.parse(text);
			int cId = StubServer.toInt(req.get("cId"), 0);
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			res.put("cId", cId);
			res.put("rc", OK);
			try {
				if (!manage(cId, (String) req.get("sId"), req, res)) {
					res.keySet().retainAll(List.of("cId", "rc"));
					res.put("rc", INVALID_ARGUMENT);
				}
			} catch (IOException | RuntimeException e) {
				System.err.println("stub storage: " + cId + ": " + e);
				res.keySet().retainAll(List.of("cId", "rc"));
				res.put("rc", -1);
			}
			StubServer.writeFrame(socket.getOutputStream(), res);
		} catch (IOException e) {
			System.err.println("stub storage: " + e);
		}
	}

	/** Does the request and fills the reply; false where a path is missing, taken or out of the tree. */
	@SuppressWarnings("unchecked")
	private boolean manage(int cId, String sId, Map<String, Object> req, Map<String, Object> res) throws IOException {
		Path path = resolve(sId, (String) req.getOrDefault("path", req.get("fp")));
		Path home = resolve(sId, "/");
		switch (cId) {
		case 901: {
			int fs = StubServer.toInt(req.get("fs"), -1);
			if (path == null || fs < 0 || Files.isDirectory(path)) {
				return false;
			}
			Files.createDirectories(path.getParent());
			Upload up = new Upload();
			up.mFile = new RandomAccessFile(path.toFile(), "rw");
			up.mFile.setLength(fs);
			up.mTotalSeq = (fs + CHUNK_SIZE - 1) / CHUNK_SIZE;
			mUploads.put(sId + req.get("path"), up);
			res.put("cs", CHUNK_SIZE);
			res.put("path", req.get("path"));
			res.put("ts", up.mTotalSeq);
			return true;
		}
		case 905: {
			if (path == null || !Files.isRegularFile(path)) {
				return false;
			}
			long fs = Files.size(path);
			res.put("path", req.get("path"));
			res.put("cs", CHUNK_SIZE);
			res.put("ts", (int) ((fs + CHUNK_SIZE - 1) / CHUNK_SIZE));
			res.put("fs", (int) fs);
			return true;
		}
		case 101:
			if (path == null || Files.exists(path)) {
				return false;
			}
			Files.createDirectories(path);
			return true;
		case 102: {
			String name = (String) req.get("nd");
			if (path == null || path.equals(home) || !Files.isDirectory(path) || !isName(name) || Files.exists(path.resolveSibling(name))) {
				return false;
			}
			Files.move(path, path.resolveSibling(name));
			return true;
		}
		case 103:
			if (path == null || path.equals(home) || !Files.isDirectory(path)) {
				return false;
			}
			try (Stream<Path> all = Files.walk(path)) {
				for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
			return true;
		case 111: {
			if (path == null || !Files.isDirectory(path)) {
				return false;
			}
			int dirs = 0;
			int files = 0;
			try (Stream<Path> children = Files.list(path)) {
				for (Path p : (Iterable<Path>) children::iterator) {
					if (Files.isDirectory(p)) {
						dirs++;
					} else {
						files++;
					}
				}
			}
			res.put("u", usage(path));
			res.put("ct", Files.readAttributes(path, BasicFileAttributes.class).creationTime().toMillis());
			res.put("sd", dirs);
			res.put("f", files);
			return true;
		}
		case 112: {
			if (path == null || !Files.isDirectory(path)) {
				return false;
			}
			List<String> dirs = new ArrayList<String>();
			List<String> files = new ArrayList<String>();
			try (Stream<Path> children = Files.list(path).sorted()) {
				for (Path p : (Iterable<Path>) children::iterator) {
					(Files.isDirectory(p) ? dirs : files).add(p.getFileName().toString());
				}
			}
			res.put("sd", dirs);
			res.put("f", files);
			return true;
		}
		case 121: {
			String name = (String) req.get("nf");
			if (path == null || !Files.isRegularFile(path) || !isName(name) || Files.exists(path.resolveSibling(name))) {
				return false;
			}
			Files.move(path, path.resolveSibling(name));
			return true;
		}
		case 122:
			if (path == null || !Files.isRegularFile(path)) {
				return false;
			}
			Files.delete(path);
			return true;
		case 123: {
			Path from = resolve(sId, (String) req.get("pdp"));
			Path to = resolve(sId, (String) req.get("ndp"));
			List<String> names = (List<String>) req.get("files");
			if (from == null || to == null || names == null || !Files.isDirectory(to)) {
				return false;
			}
			for (String name : names) {
				if (!isName(name) || !Files.isRegularFile(from.resolve(name)) || Files.exists(to.resolve(name))) {
					return false;
				}
			}
			for (String name : names) {
				Files.move(from.resolve(name), to.resolve(name));
			}
			return true;
		}
		case 124:
			if (path == null || !Files.isRegularFile(path)) {
				return false;
			}
			res.put("n", path.getFileName().toString());
			res.put("fs", (int) Files.size(path));
			res.put("ut", Files.getLastModifiedTime(path).toMillis());
			return true;
		case 131:
			if (home == null) {
				return false;
			}
			res.put("t", mQuota);
			res.put("u", Files.isDirectory(home) ? usage(home) : 0L);
			return true;
		default:
			return false;
		}
	}

	private static boolean isName(String name) {
		return name != null && !name.isEmpty() && !name.contains("/") && !name.equals("..") && !name.equals(".");
	}

	private static long usage(Path dir) throws IOException {
		long total = 0;
		try (Stream<Path> all = Files.walk(dir)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				if (Files.isRegularFile(p)) {
					total += Files.size(p);
				}
			}
		}
		return total;
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Answers each chunk frame of one upload (902) or download (906) connection with one reply. */
	private void serveChunks(Socket s, boolean upload) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				int cId = in.readInt();
				String sId = readString(in);
				readString(in); // the app server's registration id
				String storagePath = readString(in);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				DataOutputStream reply = new DataOutputStream(buf);
				reply.writeInt(cId);
				if (upload) {
					in.readInt(); // upload type
					in.readInt(); // source type
					in.readInt(); // channel count
					int chIdx = in.readInt();
					in.readInt(); // total sequence
					int seq = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					uploadChunk(sId, storagePath, chIdx, seq, data, reply);
				} else {
					in.readInt(); // source type
					int type = in.readInt();
					in.readInt(); // channel count
					in.readInt(); // channel index
					int seq = in.readInt();
					downloadChunk(resolve(sId, storagePath), storagePath, type, seq, reply);
				}
				out.write(buf.toByteArray());
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			System.err.println("stub storage: " + e);
		}
	}

	private void uploadChunk(String sId, String storagePath, int chIdx, int seq, byte[] data, DataOutputStream reply) throws IOException {
		Upload up = mUploads.get(sId + storagePath);
		if (up == null || seq < 0 || seq >= up.mTotalSeq) {
			reply.writeInt(UPLOAD_FAIL);
			return;
		}
		int remain;
		synchronized (up) {
			up.mFile.seek((long) seq * CHUNK_SIZE);
			up.mFile.write(data);
			up.mReceived.set(seq);
			remain = up.mTotalSeq - up.mReceived.cardinality();
			if (remain == 0 && mUploads.remove(sId + storagePath, up)) {
				up.mFile.close();
			}
		}
		reply.writeInt(OK);
		writeString(reply, storagePath);
		if (remain == 0) {
			reply.writeInt(2); // completed
		} else {
			reply.writeInt(1); // progress
			reply.writeInt(chIdx);
			reply.writeInt(remain);
			reply.writeInt(100 * (up.mTotalSeq - remain) / up.mTotalSeq);
		}
	}

	private static void downloadChunk(Path file, String storagePath, int type, int seq, DataOutputStream reply) throws IOException {
		if (file == null || !Files.isRegularFile(file)) {
			reply.writeInt(INVALID_ARGUMENT);
			return;
		}
		byte[] data;
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
			long offset = (long) seq * CHUNK_SIZE;
			data = new byte[(int) Math.max(0, Math.min(CHUNK_SIZE, raf.length() - offset))];
			raf.seek(offset);
			raf.readFully(data);
		}
		reply.writeInt(OK);
		writeString(reply, storagePath);
		reply.writeInt(type);
		reply.writeInt(seq);
		reply.writeInt(data.length);
		reply.write(data);
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}
}
