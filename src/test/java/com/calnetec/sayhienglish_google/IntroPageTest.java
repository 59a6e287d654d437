package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnetec.AppTest;
import com.calnetec.common.G;

import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntroPageTest extends AppTest {
	@Test
	public void launcherReachesMainPageWithBundledList() {
		MainPage main = startApp();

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
		startServer();
		try (FileOutputStream saved = RuntimeEnvironment.getApplication().openFileOutput("logfile.k", 0)) {
			saved.write("/i_kebi/p_1234/d_1".getBytes());
		}
		MainPage main = startApp();

		assertEquals(12, G.contentDatas.size());
		assertEquals("c1104", G.contentDatas.get(3).Idx);
		assertTrue(LogInOutSystem.isMember);
		assertTrue(texts(main).contains("아이디  kebi"));
	}
}
