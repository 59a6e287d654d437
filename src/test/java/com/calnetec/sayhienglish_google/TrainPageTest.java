/*
 * Opens TrainPage through word mode 1 and checks its cards. Five cards are shown, only the first
 * is enabled at the start, and a confirmed reset empties G.wordTrainInfo. A second test plays a
 * card's sound five times, which swaps the sound button for a movie button that opens MoviePlayer
 * in train mode.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.calnetec.AppTest;
import com.calnetec.common.G;

import java.util.List;

import org.junit.Test;

public class TrainPageTest extends AppTest {
	@Test
	public void wordsFormCardsUnlockedOneByOneAndResetClears() {
		MainPage main = startApp();
		tapWordMode(main, 1);
		// A count is stored before TrainPage opens. The assertion after it shows that opening the
		// page leaves earlier counts as they were.
		G.setWordTrainInfo("pig", 1);
		TrainPage train = next(TrainPage.class);
		assertEquals(1, (int) G.getWordTrainInfo("pig"));

		List<TrainPage.ListCell> cells = views(train, TrainPage.ListCell.class);
		assertEquals(5, cells.size());
		assertEquals("apple", cells.get(0).engTxt.getText().toString());
		// Only the first card starts enabled, and cards 1 to 4 are locked.
		assertTrue(cells.get(0).isEnabled);
		for (int i = 1; i < 5; i++) {
			assertFalse(cells.get(i).isEnabled);
		}

		TrainPage.ListCell apple = cells.get(0);
		click(apple.soundBt);
		// Both views become enabled again when the sound has finished, so the test waits for that.
		waitFor(() -> apple.soundBt.isEnabled() && apple.bgImg.isEnabled());

		// A count is set, and then the reset is confirmed with the positive button. The whole map
		// must end up empty, pig's entry included.
		G.setWordTrainInfo("apple", 2);
		click(views(train, Button.class).get(1));
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(G.wordTrainInfo.isEmpty());
	}

	@Test
	public void fivePlaysOfTheWordSoundOpenItsMovie() throws Exception {
		startServer();
		MainPage main = startApp();
		tapWordMode(main, 1);
		TrainPage.ListCell apple = views(next(TrainPage.class), TrainPage.ListCell.class).get(0);

		// Each click must raise wordSoundPlayCnt to exactly i before the next one, so the plays
		// never overlap. After the fifth play the sound button is gone and the movie button is
		// shown.
		for (int i = 1; i <= 5; i++) {
			assertEquals(View.VISIBLE, apple.soundBt.getVisibility());
			click(apple.soundBt);
			int played = i;
			waitFor(() -> apple.wordSoundPlayCnt == played);
		}
		assertEquals(View.GONE, apple.soundBt.getVisibility());
		assertEquals(View.VISIBLE, apple.movieBt.getVisibility());

		click(apple.movieBt);
		assertTrue(next(MoviePlayer.class).getIntent().getBooleanExtra("IsTrainMode", false));
	}
}
