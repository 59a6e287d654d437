/*
 * Drives MainPage's buttons by their index among the views of each type. Each click must open the
 * expected page or show the not-ready dialog, and pressing back must finish both MainPage and the
 * launcher.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageButton;

import com.calnetec.AppTest;
import com.calnetec.common.G;
import com.calnetec.howtouse.HowToUsePage1;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.util.List;

import org.junit.Test;

public class MainPageTest extends AppTest {
	@Test
	public void levelButtonsOpenStepsOrSayNotReady() {
		MainPage main = startApp();
		List<ImageButton> levels = views(main, ImageButton.class);

		// Tapping the first level button sets G.selectedLevel to 1 before StepSelectPopup opens.
		click(levels.get(0));
		assertEquals(1, G.selectedLevel);
		next(StepSelectPopup.class);

		// A click has already started another page, so main is brought back before its next button
		// is tried.
		reopen(main);
		click(levels.get(2));
		assertEquals("준비중 입니다.", dialogMessage());
	}

	@Test
	public void menuButtonsOpenTheirPages() {
		MainPage main = startApp();
		List<Button> buttons = views(main, Button.class);

		// The button order checked here is index 0 for the dictionary, 2 for how-to-use and 1 for
		// login.
		click(buttons.get(0));
		next(DictionaryPage.class);
		reopen(main);
		click(buttons.get(2));
		next(HowToUsePage1.class);
		reopen(main);
		click(buttons.get(1));
		next(LogInOutSystem.class);
	}

	@Test
	public void backLeavesTheApp() {
		MainPage main = startApp();

		// Back finishes MainPage with result code 1.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(1, shadowOf(main).getResultCode());
		// Handing result code 1 to the launcher makes it finish too, so the whole app closes.
		shadowOf(intro).receiveResult(new Intent(intro, MainPage.class), 1, null);
		assertTrue(intro.isFinishing());
	}
}
