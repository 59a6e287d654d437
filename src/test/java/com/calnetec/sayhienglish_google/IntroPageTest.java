package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnetec.AppTest;
import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import org.junit.Test;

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
		saveLogin("kebi", "1234");
		MainPage main = startApp();

		assertEquals(12, G.contentDatas.size());
		assertEquals("c1104", G.contentDatas.get(3).Idx);
		assertTrue(LogInOutSystem.isMember);
		assertTrue(texts(main).contains("아이디  kebi"));
	}
}
