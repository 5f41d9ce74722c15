/*
 * Exercises the SDK's storage calls against the StubServer's storage: upload with a byte-exact
 * download, directory and file management, usage, and failures from a missing path, a silent host
 * and hand-made storage servers. Each hand-made server binds its own loopback address at the fixed
 * ports 8001 and 8003, so these tests do not collide on those ports. Each one answers on a
 * background thread whose errors are swallowed once the test closes the sockets. In the recorded
 * calls, upload and download results put the path at index 1 and the code at 2, while the
 * management results put the code at 1.
 */
package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.MessagingTest.list;
import static com.miledor.minerva.appserver.Platform.HOST;
import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StorageTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
		mgr.setStorageTransferListener((StorageTransferListener) LISTENER);
		mgr.setStorageManageListener((StorageManageListener) LISTENER);
	}

	/**
	 * Seeding Random with the size makes the content repeatable, since one size always gives the
	 * same bytes. The file is written into the directory local under the working directory and
	 * replaces any earlier file of that name.
	 */
	static Path localFile(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		Path dir = Files.createDirectories(Path.of("local"));
		return Files.write(dir.resolve(name), bytes);
	}

	static void upload(Path file, String dir) throws Exception {
		mgr.uploadFile(HOST, file, dir);
		// Matching on the uploaded path keeps the result of another upload in the same test from
		// being taken instead.
		assertEquals(1, await("onUploadResult", c -> file.equals(c[1]))[2]);
	}

	@Test
	void uploadedFileDownloadsByteForByte() throws Exception {
		Path file = localFile("big.bin", 40000);
		upload(file, "/up");
		Path down = Path.of("down").toAbsolutePath();
		mgr.downloadFile(HOST, "/up/big.bin", down, "copy.bin");
		assertEquals(1, await("onDownloadResult", c -> c[1].toString().endsWith("copy.bin"))[2]);
		assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(down.resolve("copy.bin")));
	}

	@Test
	void storageManagement() throws Exception {
		mgr.makeStorageDir(HOST, "/m");
		assertEquals(1, await("onMakeStorageDirResult", c -> "/m".equals(c[3]))[1]);
		mgr.makeStorageDir(HOST, "/m/sub");
		await("onMakeStorageDirResult", c -> "/m/sub".equals(c[3]));
		upload(localFile("1.jpg", 100), "/m");
		upload(localFile("2.jpg", 200), "/m");

		mgr.getStorageDirInfo(HOST, "/m");
		Object[] info = await("onGetStorageDirInfoResult", c -> "/m".equals(c[3]));
		// 300 is the two uploads together, 100 + 200 bytes, and 1 and 2 match the subdirectory sub
		// and the files 1.jpg and 2.jpg.
		assertEquals(300L, info[4]);
		assertEquals(1, info[6]);
		assertEquals(2, info[7]);
		mgr.getStorageDirList(HOST, "/m");
		Object[] dirList = await("onGetStorageDirListResult", c -> "/m".equals(c[3]));
		assertEquals(List.of("sub"), dirList[4]);
		assertEquals(List.of("1.jpg", "2.jpg"), dirList[5]);

		mgr.renameStorageFile(HOST, "/m/2.jpg", "3.jpg");
		assertEquals(1, await("onRenameStorageFileResult", c -> "/m/2.jpg".equals(c[3]))[1]);
		mgr.moveStorageFile(HOST, list("1.jpg", "3.jpg"), "/m", "/m/sub");
		assertEquals(1, await("onMoveStorageFileResult", c -> true)[1]);
		mgr.getStorageFileInfo(HOST, "/m/sub/3.jpg");
		Object[] fileInfo = await("onGetStorageFileInfoResult", c -> "/m/sub/3.jpg".equals(c[3]));
		assertEquals("3.jpg", fileInfo[4]);
		// After the rename and the move, 3.jpg under /m/sub still has the 200 bytes that 2.jpg
		// had.
		assertEquals(200, fileInfo[5]);

		mgr.getStorageUsage(HOST);
		Object[] usage = await("onGetStorageUsageResult", c -> true);
		// The expected usage is summed from the regular files kept on disk under
		// storage.root/SERVICE, so it counts every file that any test has left there.
		long used = Files.walk(Path.of(Platform.settings().getProperty("storage.root"), Platform.SERVICE)).filter(Files::isRegularFile)
				.mapToLong(p -> p.toFile().length()).sum();
		assertEquals(used, usage[3]);
		assertEquals(1073741824L, usage[4]);

		mgr.deleteStorageFile(HOST, "/m/sub/1.jpg");
		assertEquals(1, await("onDeleteStorageFileResult", c -> true)[1]);
		// At this point /m still holds sub and 3.jpg, so this deletes a directory that is not
		// empty.
		mgr.deleteStorageDir(HOST, "/m");
		assertEquals(1, await("onDeleteStorageDirResult", c -> "/m".equals(c[3]))[1]);
	}

	@Test
	void operationsOnAMissingPathOrAHostThatDoesNotAnswerFail() throws Exception {
		mgr.deleteStorageFile(HOST, "/missing/x.jpg");
		assertNotEquals(1, await("onDeleteStorageFileResult", c -> true)[1]);
		// nothing listens on this loopback address
		mgr.makeStorageDir("127.0.0.5", "/x");
		assertEquals(-1, await("onMakeStorageDirResult", c -> "/x".equals(c[3]))[1]);
	}

	/** Answers one download setup on the first storage port: a file of size bytes in one chunk. */
	static void answerSetup(ServerSocket setup, int size) {
		// Accepts one connection and reads one request without parsing it. It answers with a fixed
		// JSON reply whose fs field carries the size, and the catch lets the thread end quietly
		// when the test closes the socket.
		try (Socket s = setup.accept()) {
			s.getInputStream().read(new byte[2048]);
			s.getOutputStream().write(("{\"cId\":905,\"rc\":1,\"path\":\"/f\",\"cs\":16384,\"ts\":1,\"fs\":" + size + "}&#|")
					.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// the test ends
		}
	}

	@Test
	void downloadWhoseChunkPortIsClosedFails() throws Exception {
		try (ServerSocket setup = new ServerSocket(8001, 5, InetAddress.getByName("127.0.0.3"))) {
			new Thread(() -> answerSetup(setup, 10)).start();
			mgr.downloadFile("127.0.0.3", "/f", Path.of("down").toAbsolutePath(), "closed.bin");
			assertEquals(-1, await("onDownloadResult", c -> c[1].toString().endsWith("closed.bin"))[2]);
		}
	}

	@Test
	void aChunkReplySplitOverTwoReadsIsJoined() throws Exception {
		InetAddress host = InetAddress.getByName("127.0.0.4");
		byte[] data = "0123456789".getBytes(StandardCharsets.UTF_8);
		try (ServerSocket setup = new ServerSocket(8001, 5, host); ServerSocket chunks = new ServerSocket(8003, 5, host)) {
			new Thread(() -> {
				answerSetup(setup, data.length);
				try (Socket c = chunks.accept()) {
					ByteArrayOutputStream frame = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(frame);
					out.writeInt(906);
					out.writeInt(1);
					out.writeInt(2);
					out.writeBytes("/f");
					out.writeInt(1);
					out.writeInt(0);
					out.writeInt(data.length);
					out.write(data);
					// The frame is written with DataOutputStream, so its first 12 bytes are the
					// first three ints. Each request gets those 12 bytes, a 400 ms pause and then
					// the rest, and the file must still equal data.
					byte[] reply = frame.toByteArray();
					// read returns -1 once the client closes its connection, which ends the loop.
					while (c.getInputStream().read(new byte[2048]) > 0) {
						c.getOutputStream().write(reply, 0, 12);
						c.getOutputStream().flush();
						Thread.sleep(400);
						c.getOutputStream().write(reply, 12, reply.length - 12);
					}
				} catch (Exception e) {
					// the test ends
				}
			}).start();
			Path down = Path.of("down").toAbsolutePath();
			mgr.downloadFile("127.0.0.4", "/f", down, "split.bin");
			assertEquals(1, await("onDownloadResult", c -> c[1].toString().endsWith("split.bin"))[2]);
			assertArrayEquals(data, Files.readAllBytes(down.resolve("split.bin")));
		}
	}

	@Test
	void downloadWhoseServerSendsNoChunkFails() throws Exception {
		// a storage server on another loopback address that sets the download up, then answers
		// every chunk request with an error and no data
		InetAddress silent = InetAddress.getByName("127.0.0.2");
		try (ServerSocket setup = new ServerSocket(8001, 5, silent); ServerSocket chunks = new ServerSocket(8003, 5, silent)) {
			Thread server = new Thread(() -> {
				answerSetup(setup, 10);
				try (Socket c = chunks.accept()) {
					while (c.getInputStream().read(new byte[2048]) > 0) {
						c.getOutputStream().write(new byte[] { 0, 0, 3, (byte) 0x8a, -1, -1, -1, -1 });
					}
				} catch (Exception e) {
					// the test ends
				}
			});
			server.start();
			mgr.downloadFile("127.0.0.2", "/f", Path.of("down").toAbsolutePath(), "never.bin");
			// The result is matched by the target file name, so results of other downloads cannot
			// be taken.
			Object[] res = await("onDownloadResult", c -> c[1].toString().endsWith("never.bin"));
			assertEquals(-1, res[2]);
		}
	}
}
