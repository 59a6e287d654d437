/*
 * Opens DictionaryPage from MainPage's first button and checks letter navigation, select-all and
 * sequential play, the delayed delete prompt, and the fetching of a word's thumbnail, sound and
 * movie. The page's buttons are collected once in open, and the tests address them by index; cells
 * are looked up again after each change because the list is rebuilt.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.calnetec.AppTest;
import com.calnetec.common.G;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class DictionaryPageTest extends AppTest {
	private DictionaryPage dictionary;
	private List<Button> buttons;

	/**
	 * buttons is fixed after this call; tests rely on its order: 1 previous letter, 2 next, 4
	 * letter popup, 5 select all, 6 play.
	 */
	private void open() {
		MainPage main = startApp();
		click(views(main, Button.class).get(0));
		dictionary = next(DictionaryPage.class);
		buttons = views(dictionary, Button.class);
	}

	/**
	 * The list fills asynchronously; returns each cell's English word in order.
	 */
	private List<String> words() {
		waitFor(() -> !views(dictionary, DictionaryPage.SingleCell.class).isEmpty());
		List<String> words = new ArrayList<String>();
		for (DictionaryPage.SingleCell cell : views(dictionary, DictionaryPage.SingleCell.class)) {
			words.add(cell.engTxt.getText().toString());
		}
		return words;
	}

	@Test
	public void lettersListFreeWordsFirstAndWrapAround() {
		open();
		// The page opens on A.
		assertEquals(Arrays.asList("apple", "ant", "arm"), words());

		// Previous from A wraps to Z; next twice from Z passes A and reaches B, whose list holds
		// bat twice.
		click(buttons.get(1));
		assertEquals(Arrays.asList("zebra"), words());
		click(buttons.get(2));
		click(buttons.get(2));
		assertEquals(Arrays.asList("bat", "bear", "bat"), words());

		click(buttons.get(4));
		AlphabetSelectPopup popup = next(AlphabetSelectPopup.class);
		// Button 10 picks the eleventh letter, K; the popup's result intent is then handed to the
		// dictionary with request code 1, as closing the popup would.
		click(views(popup, Button.class).get(10));
		shadowOf(dictionary).receiveResult(new Intent(dictionary, AlphabetSelectPopup.class), 1,
				shadowOf(popup).getResultIntent());
		assertEquals(Arrays.asList("kite"), words());
	}

	@Test
	public void selectAllAndSequentialPlayTakeDownloadedWordsOnly() {
		open();
		// On B, where nothing is downloaded, select-all shows the no-downloads dialog, and play
		// shows the nothing-selected one.
		click(buttons.get(2));
		click(buttons.get(5));
		assertEquals("다운로드 받은 콘텐츠가 없습니다.\n콘텐츠를 다운로드후 이용해 주십시오.", dialogMessage());
		click(buttons.get(6));
		assertEquals("선택된 단어가 없습니다.", dialogMessage());

		// Back on A only apple is downloaded, so select-all then play passes just that name.
		click(buttons.get(1));
		click(buttons.get(5));
		click(buttons.get(6));
		Intent play = shadowOf(dictionary).getNextStartedActivity();
		assertEquals(MoviePlayer.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(new String[] { "apple" }, play.getStringArrayExtra("FileNames"));
	}

	@Test
	public void tapCancelsThePendingDeletePrompt() {
		open();
		View apple = views(dictionary, DictionaryPage.SingleCell.class).get(0).bgBt;
		// A down followed by a tap cancels the pending prompt: two seconds later nothing has
		// appeared.
		apple.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		click(apple);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		apple.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A down with no tap shows no prompt after 3.5 s but does after 5.5 s, so the delay lies
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertNotEquals("동영상을 삭제 하시겠습니까?", dialogMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("동영상을 삭제 하시겠습니까?", dialogMessage());
	}

	@Test
	public void wordFetchesItsThumbnailSoundAndMovie() throws Exception {
		startServer();
		open();
		// With the server up, opening the page fetches the missing thumbnails, such as ant's.
		waitFor(() -> new File(G.downloadDatasPath + "ant.thm").length() > 0);

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records every MediaPlayer created; apple's sound must finish even though the letter
		// changes meanwhile, from one player only.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		views(dictionary, DictionaryPage.SingleCell.class).get(0).soundBt.performClick();
		click(buttons.get(1));
		DataSource sound = DataSource.toDataSource(dictionary, Uri.parse(G.downloadDatasPath + "apple.sou"));
		waitFor(() -> players.stream().anyMatch(p -> sound.equals(p.getDataSource()) && p.getState() == State.END));
		assertEquals(1, players.size());

		click(buttons.get(2));
		DictionaryPage.SingleCell apple = views(dictionary, DictionaryPage.SingleCell.class).get(0);
		// Makes apple's sound unreadable; the tap must not stop the page.
		ShadowMediaPlayer.addException(sound, new IOException("unreadable"));
		click(apple.soundBt);

		// Removing the movie and its flag makes the tap go through the download page, which
		// fetches the file and then starts the player.
		new File(G.downloadDatasPath + "apple.zip").delete();
		G.movieDownloadedInfo.put("apple", false);
		click(apple.bgBt);
		next(DictionaryMovieDownloadPage.class);
		Intent play = next(MoviePlayer.class).getIntent();
		assertArrayEquals(new String[] { "apple" }, play.getStringArrayExtra("FileNames"));
		assertTrue(G.getMovieDownInfo("apple"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/kmobile_contents/app21/contents/apple.zip").toPath()),
				Files.readAllBytes(new File(G.downloadDatasPath + "apple.zip").toPath()));
	}
}
