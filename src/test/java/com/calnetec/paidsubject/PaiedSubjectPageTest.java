/*
 * Gives the stub account end dates four and eight days ahead for two subjects, logs in, and opens
 * PaiedSubjectPage from MainPage's button 1. It checks the subject labels, that the other nine
 * subjects show the stub's default date, that both set dates appear, and that the warning dialog
 * counts the days to the sooner end.
 */
package com.calnetec.paidsubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.calnetec.AppTest;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.sayhienglish_google.MainPage;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PaiedSubjectPageTest extends AppTest {
	@Test
	public void listsTheElevenEndDatesAndWarnsOfTheSoonestEnd() throws Exception {
		startServer();
		String inFourDays = LocalDate.now().plusDays(4).toString();
		String inEightDays = LocalDate.now().plusDays(8).toString();
		server.setEndDate("kebi", "english", inFourDays);
		server.setEndDate("kebi", "korean", inEightDays);
		MainPage main = startApp();
		logIn(main, "kebi", "1234");
		assertTrue(LogInOutSystem.isPaiedUser);

		click(views(main, Button.class).get(1));
		List<String> texts = texts(next(PaiedSubjectPage.class));
		assertTrue(texts.contains("영어깨비") && texts.contains("초등준비"));
		// Eleven subjects minus the two set here leaves nine on the default date.
		assertEquals(9, Collections.frequency(texts, "2014-12-31"));
		assertTrue(texts.contains(inFourDays) && texts.contains(inEightDays));
		// The warning names the nearer end, four days.
		assertTrue(dialogMessage().startsWith("만료일 4일 전입니다."));
	}
}
