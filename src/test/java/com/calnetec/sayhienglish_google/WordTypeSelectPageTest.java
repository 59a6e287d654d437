/*
 * Walks WordTypeSelectPage's train and quiz buttons through three states. With no login, train
 * leads to LogInOutSystem. A member who has not paid is sent to HowToUsePage2. A paid member
 * reaches TrainPage and QuizPage.
 */
package com.calnetec.sayhienglish_google;

import android.widget.Button;

import com.calnetec.AppTest;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.util.List;

import org.junit.Test;

public class WordTypeSelectPageTest extends AppTest {
	@Test
	public void trainAndQuizAreBehindThePaidCheck() {
		MainPage main = startApp();
		StepSelectPopup popup = openStep(main, 1, 1);
		click(views(popup, Button.class).get(3));
		WordTypeSelectPage page = next(WordTypeSelectPage.class);
		List<Button> buttons = views(page, Button.class);

		click(buttons.get(1));
		next(LogInOutSystem.class);

		// The static login flags are set directly, which skips a real login.
		LogInOutSystem.isMember = true;
		reopen(page);
		click(buttons.get(2));
		next(HowToUsePage2.class);

		LogInOutSystem.isPaiedUser = true;
		reopen(page);
		click(buttons.get(1));
		next(TrainPage.class);
		reopen(page);
		click(buttons.get(2));
		next(QuizPage.class);
	}
}
