package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.MessagingTest.list;
import static com.miledor.minerva.appserver.Platform.HOST;
import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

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

	static Path localFile(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		Path dir = Files.createDirectories(Path.of("local"));
		return Files.write(dir.resolve(name), bytes);
	}

	static void upload(Path file, String dir) throws Exception {
		mgr.uploadFile(HOST, file, dir);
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
		assertEquals(200, fileInfo[5]);

		mgr.getStorageUsage(HOST);
		Object[] usage = await("onGetStorageUsageResult", c -> true);
		long used = Files.walk(Path.of(Platform.settings().getProperty("storage.root"), Platform.SERVICE)).filter(Files::isRegularFile)
				.mapToLong(p -> p.toFile().length()).sum();
		assertEquals(used, usage[3]);
		assertEquals(1073741824L, usage[4]);

		mgr.deleteStorageFile(HOST, "/m/sub/1.jpg");
		assertEquals(1, await("onDeleteStorageFileResult", c -> true)[1]);
		mgr.deleteStorageDir(HOST, "/m");
		assertEquals(1, await("onDeleteStorageDirResult", c -> "/m".equals(c[3]))[1]);
	}

	@Test
	void operationOnAMissingPathFails() throws Exception {
		mgr.deleteStorageFile(HOST, "/missing/x.jpg");
		assertNotEquals(1, await("onDeleteStorageFileResult", c -> true)[1]);
	}

	@Test
	void downloadWhoseServerSendsNoChunkFails() throws Exception {
		// a storage server on another loopback address that sets the download up, then answers
		// every chunk request with an error and no data
		InetAddress silent = InetAddress.getByName("127.0.0.2");
		try (ServerSocket setup = new ServerSocket(8001, 5, silent); ServerSocket chunks = new ServerSocket(8003, 5, silent)) {
			Thread server = new Thread(() -> {
				try (Socket s = setup.accept()) {
					s.getInputStream().read(new byte[2048]);
					s.getOutputStream().write("{\"cId\":905,\"rc\":1,\"path\":\"/f\",\"cs\":16384,\"ts\":1,\"fs\":10}&#|"
							.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// the test ends
				}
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
			Object[] res = await("onDownloadResult", c -> c[1].toString().endsWith("never.bin"));
			assertEquals(-1, res[2]);
		}
	}
}
