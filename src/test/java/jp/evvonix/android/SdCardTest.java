/*
 * Drives the renderer's external-storage calls against a shadow SD card that is mounted. Zip
 * downloads served by a local HTTP server are opened, pulled in steps until the save call stops
 * returning 1, then closed and checked for unpacked files and a deleted archive. In those steps 0
 * means done and -1 means an error. The other tests cover the resource version file, folder size
 * and file count, folder deletion, the mount check, and file loads into the engine's data buffer.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
	/**
	 * A new server for each test, bound to a free loopback port and stopped in tearDown.
	 */
	private HttpServer server;
	private File base;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		base = Environment.getExternalStorageDirectory();
		// Starts the game activity and renderer before the tests call the renderer's static
		// storage methods.
		GlThread.startRenderer(GlThread.startActivity());
		// Port 0 lets the system choose any free port, and serve reads the chosen one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Serves the zip of the given names and texts, behind a 4-byte size header when asked. */
	private String serve(String path, boolean header, String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Entries alternate name and text, so "a.txt", "alpha" makes one file; an odd count would
		// index past the end.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The optional header is the zip's byte count as a big-endian int, written ahead of the
		// zip bytes.
		if (header) new DataOutputStream(body).writeInt(bytes.size());
		bytes.writeTo(body);
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.size());
			try (OutputStream os = exchange.getResponseBody()) { body.writeTo(os); }
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void downloadUnpacksAPlainZipIntoTheFolderAndReportsProgress() throws Exception {
		String url = serve("/plain.zip", false, "a.txt", "alpha", "sub/b.txt", "bravo!");
		// With a folder name the archive is first saved as dl/plain.zip, and its entries unpack
		// under dl.
		assertEquals(0, GlTest2Renderer.OpenHttpData_intoSD2(url, "dl"));
		assertTrue(new File(base, "dl/plain.zip").exists());
		assertEquals(2, GlTest2Renderer.getFileCnt(0));
		// Without a size header the stream size stays 0, yet the loaded size still grows step by
		// step.
		assertEquals(0, GlTest2Renderer.getStreamSize(0));
		assertEquals(1, GlTest2Renderer.SaveHttpData_intoSD(0));
		int loaded = GlTest2Renderer.getLoadedSize(0);
		assertTrue(loaded > 0);
		assertEquals(1, GlTest2Renderer.SaveHttpData_intoSD(0));
		assertTrue(GlTest2Renderer.getLoadedSize(0) > loaded);
		// The third step returns 0: two steps carried data and the third found the end.
		assertEquals(0, GlTest2Renderer.SaveHttpData_intoSD(0));
		GlTest2Renderer.CloseHttpData_intoSD(0);
		assertEquals("alpha", read(new File(base, "dl/a.txt")));
		assertEquals("bravo!", read(new File(base, "dl/sub/b.txt")));
		assertFalse(new File(base, "dl/plain.zip").exists());
	}

	@Test
	public void downloadBehindASizeHeaderEndsWithTheLoadedSizeAtTheStreamSize() throws Exception {
		String url = serve("/sized.zip", true, "c.txt", "charlie", "d.txt", "delta");
		// Without a folder the files unpack at the card's root.
		assertEquals(0, GlTest2Renderer.OpenHttpData_intoSD(url));
		int size = GlTest2Renderer.getStreamSize(0);
		assertTrue(size > 0);
		// Steps until the call returns 0 or -1; with the header read, the loaded size then equals
		// the announced size.
		while (GlTest2Renderer.SaveHttpData_intoSD(0) == 1) {}
		assertEquals(size, GlTest2Renderer.getLoadedSize(0));
		GlTest2Renderer.CloseHttpData_intoSD(0);
		assertEquals("charlie", read(new File(base, "c.txt")));
		assertFalse(new File(base, "sized.zip").exists());
	}

	@Test
	public void downloadErrors() throws Exception {
		String url = serve("/evil.zip", false, "../x", "outside");
		assertEquals(0, GlTest2Renderer.OpenHttpData_intoSD2(url, "in"));
		// An entry named "../x" climbs out of the folder, so the save step returns -1 and no file
		// named x appears at the root.
		assertEquals(-1, GlTest2Renderer.SaveHttpData_intoSD(0));
		GlTest2Renderer.CloseHttpData_intoSD(0);
		assertFalse(new File(base, "x").exists());

		// Nothing listens on port 1, so the open fails and returns -1.
		assertEquals(-1, GlTest2Renderer.OpenHttpData_intoSD("http://127.0.0.1:1/none.zip"));
	}

	@Test
	public void downloadRunAsAThreadEnds() throws Exception {
		// Runs the whole download on its own thread; join waits at most ten seconds before the
		// state is read.
		ZipDownloadUncompresser2 thread = new ZipDownloadUncompresser2(1, serve("/t.zip", true, "e.txt", "echo"), "th");
		thread.start();
		thread.join(10000);
		assertEquals(ZipDownloadUncompresser2.STATE_END, thread.getThisState());
		assertEquals("echo", read(new File(base, "th/e.txt")));
	}

	@Test
	public void storageVersionSizeCountAndDelete() throws Exception {
		File folder = new File(base, "res");
		folder.mkdirs();
		Files.write(new File(folder, "f.bin").toPath(), new byte[10]);
		assertEquals(0, GlTest2Renderer.getResVer("res"));
		// The version is stored as a 4-byte int, so 4 bytes are written, and before that getResVer
		// found no version and gave 0.
		assertEquals(4, GlTest2Renderer.writeResVer("res", 123));
		assertEquals(123, GlTest2Renderer.getResVer("res"));
		// 14 is the 10-byte f.bin plus the 4-byte version file, which the file count of 2 also
		// shows.
		assertEquals(14, GlTest2Renderer.getFolderSize("res"));
		assertEquals(2, GlTest2Renderer.getSdCardFileCount("res"));
		GlTest2Renderer.deleteFolder("res");
		assertFalse(folder.exists());

		assertEquals(1, GlTest2Renderer.isMountedSD(0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, GlTest2Renderer.isMountedSD(0));
	}

	@Test
	public void filesLoadIntoTheDataBuffer() throws Exception {
		// The engine's static data buffer is read through reflection; the save and load calls work
		// from its position 0.
		ByteBuffer data = (ByteBuffer)GlThread.engineField("s_data_buf");
		data.position(0);
		data.put(new byte[] { 1, 2, 3, 4, 5 });
		assertEquals(5, GlTest2Renderer.LocalFileSave("save.dat", 5));
		data.position(0);
		data.put(new byte[5]);
		assertEquals(5, GlTest2Renderer.LocalFileLoad("save.dat"));
		byte[] loaded = new byte[5];
		data.position(0);
		data.get(loaded);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, loaded);
		// A zero-length save writes 0 bytes, and loading that file gives 0.
		assertEquals(0, GlTest2Renderer.LocalFileSave("empty.dat", 0));
		assertEquals(0, GlTest2Renderer.LocalFileLoad("empty.dat"));

		File dataFolder = new File(base, "SF_IV_DATA");
		dataFolder.mkdirs();
		Files.write(new File(dataFolder, "f.bin").toPath(), new byte[] { 9, 8, 7 });
		// FileLoad reads from the SF_IV_DATA folder on the card and returns the byte count, or 0
		// when the file is missing.
		assertEquals(3, GlTest2Renderer.FileLoad("f.bin"));
		assertEquals(9, data.get(0));
		assertEquals(0, GlTest2Renderer.FileLoad("missing.bin"));

		try (FileOutputStream os = new FileOutputStream(new File(dataFolder, "i.png"))) {
			ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", os);
		}
		// The result packs width above height: 3 << 16 | 2 is 196610 for the 3x2 image.
		assertEquals((3 << 16) | 2, GlTest2Renderer.PngFileLoad("i.png"));
		assertEquals(0, GlTest2Renderer.PngFileLoad("missing.png"));
	}
}
