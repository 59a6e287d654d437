/*
 * Opens QuizPage through word mode 2 and reads the question word from its QAlphabet views. Correct
 * choices are tapped until the word is marked as quizzed. The test then checks that button 0
 * brings back the same word and that a wrong choice clears its quizzed mark.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.calnetec.AppTest;
import com.calnetec.common.G;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class QuizPageTest extends AppTest {
	/**
	 * Every QAlphabet's letter is appended, hidden or not, so the full word is returned and not
	 * what is shown.
	 */
	private static String question(QuizPage quiz) {
		StringBuilder word = new StringBuilder();
		for (QuizPage.QAlphabet letter : views(quiz, QuizPage.QAlphabet.class)) {
			word.append(letter.alphabet);
		}
		return word.toString();
	}

	/**
	 * Returns the first choice whose isCorrect matches, or null when there is none.
	 */
	private static QuizPage.AAlphabet choice(QuizPage quiz, boolean correct) {
		for (QuizPage.AAlphabet choice : views(quiz, QuizPage.AAlphabet.class)) {
			if (choice.isCorrect == correct) {
				return choice;
			}
		}
		return null;
	}

	@Test
	public void questionShowsEveryLetterAndAnswersMoveTheWord() {
		MainPage main = startApp();
		tapWordMode(main, 2);
		QuizPage quiz = next(QuizPage.class);

		String word = question(quiz);
		assertTrue(word, Arrays.asList("apple", "bear", "cat", "dog", "egg").contains(word));
		int hidden = 0;
		for (QuizPage.QAlphabet letter : views(quiz, QuizPage.QAlphabet.class)) {
			hidden += letter.isHide ? 1 : 0;
		}
		// At least half the letters must be hidden, using integer division: "apple" needs 2 of 5
		// hidden, and "cat" needs 1 of 3.
		assertTrue(hidden >= word.length() / 2);

		// The loop stops once no correct choice is left, the question changes or the word is
		// marked. The 800 ms idle lets the main looper run any delayed work after each tap.
		while (choice(quiz, true) != null && question(quiz).equals(word) && !G.getWordQuizInfo(word)) {
			click(choice(quiz, true).alphabetBt);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		}
		assertTrue(G.getWordQuizInfo(word));
		// Five idle seconds let any delayed work after the word is solved finish before button 0
		// is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		click(views(quiz, Button.class).get(0));
		assertEquals(word, question(quiz));
		click(choice(quiz, false).alphabetBt);
		// One wrong choice sets the word's quiz mark back to false.
		assertFalse(G.getWordQuizInfo(word));
	}
}
