/*
 * Opens the step popup for level 1 step 4 and checks its not-yet dialog. It then follows step 1
 * through its button views to WordTypeSelectPage.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageButton;

import com.calnetec.AppTest;

import org.junit.Test;

public class StepSelectPopupTest extends AppTest {
	@Test
	public void stepsOfferContentsOrWordsOrSayNotYet() {
		MainPage main = startApp();
		// Every level and step image button must have a background drawable set.
		for (ImageButton level : views(main, ImageButton.class)) {
			assertNotNull(level.getBackground());
		}
		StepSelectPopup popup = openStep(main, 1, 4);
		for (ImageButton step : views(popup, ImageButton.class)) {
			assertNotNull(step.getBackground());
		}
		assertEquals("아직 학습 할 수 없는 단계입니다.", dialogMessage());
		// The negative button closes the dialog, so later clicks reach the popup.
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

		click(views(popup, ImageButton.class).get(0));
		assertTrue(texts(popup).contains("Level 1 - Step 1"));
		// Once a step is picked, its title is shown and no step image buttons remain.
		assertEquals(0, views(popup, ImageButton.class).size());

		click(views(popup, Button.class).get(1));
		// Button 1 brings back the 10 step images; the second image and button 3 then lead on.
		assertEquals(10, views(popup, ImageButton.class).size());

		click(views(popup, ImageButton.class).get(1));
		click(views(popup, Button.class).get(3));
		next(WordTypeSelectPage.class);
	}
}
