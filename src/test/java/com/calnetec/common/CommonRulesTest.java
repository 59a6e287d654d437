/*
 * Checks two rules of the shared code after a normal start: G's progress maps key a word by the
 * selected level and step, while the first-activation flag uses a "_IFA" key without them; and a
 * 1280x800 landscape mdpi screen selects the big-resolution layout at ratio 1.
 */
package com.calnetec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnetec.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CommonRulesTest extends AppTest {
	@Test
	public void progressKeysAreScopedByLevelAndStep() {
		startApp();
		G.selectedLevel = 2;
		G.selectedStep = 3;
		G.setWordQuizInfo("cat", true);
		G.setWordTrainInfo("cat", 1);
		// Level 2 and step 3 make the key "2_3_cat".
		assertEquals(Boolean.TRUE, G.wordQuizInfo.get("2_3_cat"));
		assertEquals(Integer.valueOf(1), G.wordTrainInfo.get("2_3_cat"));
		G.selectedStep = 4;
		// A new step gives a new key, so unset entries read as false and 0.
		assertFalse(G.getWordQuizInfo("cat"));
		assertEquals(Integer.valueOf(0), G.getWordTrainInfo("cat"));

		assertTrue(G.getIsFirstActivationInfo("cat"));
		G.setIsFirstActivationInfo("cat", false);
		assertFalse(G.getIsFirstActivationInfo("cat"));
		assertEquals(Integer.valueOf(1), G.wordTrainInfo.get("cat_IFA"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void bigScreensUseTheLetterboxed1280Layout() {
		startApp();
		assertTrue(KebiActivity.isBigResolution);
		assertEquals(1.0f, KebiActivity.displayRatio, 0.001f);
		// y is offset by 40 on this screen; x is not, and cX and cWH both return their second
		// value.
		assertEquals(40, KebiActivity.cY(0, 0));
		assertEquals(100, KebiActivity.cX(50, 100));
		assertEquals(242, KebiActivity.cWH(172, 242));
		assertTrue(KebiActivity.getDrawableFromAssets("MainPage/LevelBt1_1.png", true).getIntrinsicWidth() > 0);
	}
}
