/*
 * Checks the launch path into MainPage and the content lists it leaves in G. With no server
 * running, the bundled lists fill G's word, content and dictionary data. When a server answers,
 * its content list replaces the bundled one and saved credentials log the user in. A list that was
 * fetched is kept for later launches, and a stored list that cannot be read gives way to the
 * bundled one.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnetec.AppTest;
import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

public class IntroPageTest extends AppTest {
	@Test
	public void launcherReachesMainPageWithBundledList() {
		MainPage main = startApp();

		// Without a reachable server the lists come from the bundled data, so these counts (5
		// words, 11 contents, 27 dictionary entries) belong to that data.
		assertEquals("[http://content.example]", G.conServerList.toString());
		assertEquals(5, G.wordDatas.size());
		assertEquals("apple", G.wordDatas.get("1_1")[0]);
		assertEquals(11, G.contentDatas.size());
		assertEquals(27, G.dictionaryDatas.size());
		assertTrue(G.getMovieDownInfo("apple"));
		assertTrue(texts(main).contains("안녕! 새싹나라 친구들~"));
	}

	@Test
	public void startFetchesTheNewerListAndLogsInWithSavedCredentials() throws Exception {
		// The server starts before startApp, so the list fetch and the login on launch both reach
		// it.
		startServer();
		saveLogin("kebi", "1234");
		MainPage main = startApp();

		assertEquals(12, G.contentDatas.size());
		assertEquals("c1104", G.contentDatas.get(3).Idx);
		assertTrue(LogInOutSystem.isMember);
		assertTrue(texts(main).contains("아이디  kebi"));
	}

	@Test
	public void listSentWithoutLengthIsReadWholeAndKeptOffline() throws Exception {
		// The socket is closed by try-with-resources before the second launch, so that launch can
		// only use what the first one stored.
		try (ServerSocket withoutLength = serveWithoutLength(Files.readAllBytes(new File("stubs/content/ks_xml/app21_content.xml").toPath()))) {
			System.setProperty("http.proxyPort", String.valueOf(withoutLength.getLocalPort()));
			startApp();
			assertEquals(12, G.contentDatas.size());
		}

		// The second launch has no server, yet it still finds 12 contents rather than the bundled
		// 11. This shows the list read without a length was kept.
		startApp();
		assertEquals(12, G.contentDatas.size());
	}

	@Test
	public void listThatCannotBeReadGivesWayToTheBundledOne() throws Exception {
		// G.init runs before G.dataPath is read to build the file path.
		G.init();
		// These bytes hold unclosed tags, so parsing the stored list fails. The launch must then
		// fall back to the bundled 11-entry list.
		Files.write(new File(G.dataPath + G.DATA_XML_FILE_NAME).toPath(), "<app21><serverList>".getBytes());
		startApp();

		assertEquals(11, G.contentDatas.size());
	}
}
