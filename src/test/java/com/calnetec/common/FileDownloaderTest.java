/*
 * Drives FileDownloader directly against the stub server; its done and error handlers append to
 * results, and download waits until one has. A single test walks four cases in order, clearing
 * results between them: an unreachable first server falls through to the next, a missing file
 * reports error 0 and leaves no local file, no free space reports error 1 with the file's size,
 * and a reply without Content-Length still saves every byte.
 */
package com.calnetec.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calnetec.AppTest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class FileDownloaderTest extends AppTest {
	private final List<String> results = new ArrayList<String>();

	private void download(String name) {
		// Both handlers post to the main looper, which waitFor runs, so results fill while waitFor
		// loops.
		Handler done = new Handler(Looper.getMainLooper(), msg -> results.add("done"));
		Handler error = new Handler(Looper.getMainLooper(), msg -> results.add("error " + msg.what + " " + msg.obj));
		FileDownloader fd = new FileDownloader();
		fd.setServerPath("/kmobile_contents/app21/thumb/");
		fd.setLocalPath(G.downloadDatasPath);
		fd.setFileName(name);
		fd.setFileType("png");
		fd.setHandler(null, done, error);
		fd.startDownload();
		waitFor(() -> !results.isEmpty());
	}

	@Test
	public void triesTheNextServerAndReportsWhatFailed() throws Exception {
		startServer();
		startApp();
		// Closing the socket leaves its port refusing connections; putting it first makes it the
		// first server tried.
		try (ServerSocket closed = new ServerSocket(0)) {
			G.conServerList.add(0, "http://127.0.0.1:" + closed.getLocalPort());
		}

		download("apple");
		assertEquals(Arrays.asList("done"), results);
		// The png on the server is saved under the .thm extension.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/kmobile_contents/app21/thumb/apple.png").toPath()),
				Files.readAllBytes(new File(G.downloadDatasPath + "apple.thm").toPath()));

		results.clear();
		download("nothing");
		assertEquals(Arrays.asList("error 0 null"), results);
		assertEquals(false, new File(G.downloadDatasPath + "nothing.thm").exists());

		results.clear();
		// Zero free and zero available blocks leave no room, so the error's obj carries the size
		// that was needed.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		download("cat");
		long size = new File("stubs/content/kmobile_contents/app21/thumb/cat.png").length();
		assertEquals(Arrays.asList("error 1 " + size), results);

		results.clear();
		byte[] thumb = Files.readAllBytes(new File("stubs/content/kmobile_contents/app21/thumb/dog.png").toPath());
		try (ServerSocket withoutLength = serveWithoutLength(thumb)) {
			// Replaces every server, so this download can only come from the reply without a
			// length.
			G.conServerList.clear();
			G.conServerList.add("http://127.0.0.1:" + withoutLength.getLocalPort());
			download("dog");
		}
		assertEquals(Arrays.asList("done"), results);
		assertArrayEquals(thumb, Files.readAllBytes(new File(G.downloadDatasPath + "dog.thm").toPath()));
	}
}
