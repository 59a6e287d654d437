/*
 * Writes bear.zip as DES-encrypted bytes under G.downloadDatasPath and opens bear from the
 * dictionary. Under the right key the page writes movie.mp4 and starts MoviePlayer with the word's
 * name. Under the wrong key the page finishes and writes no movie. The last test builds
 * MoviePlayer directly in train mode to check how each completed movie advances through FileNames.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.calnetec.AppTest;
import com.calnetec.common.G;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Downloaded word movies are decrypted with their word's key and handed to MoviePlayer. */
public class MovieTest extends AppTest {
	/**
	 * The 28 ASCII bytes are padded by PKCS5 to 32 bytes, four DES blocks of 8, before they are
	 * written as bear.zip.
	 */
	private static final byte[] MOVIE = "a one-second movie of a bear".getBytes(StandardCharsets.US_ASCII);

	/** Opens bear (a free word) from the dictionary's letter b with bear.zip in place. */
	private DictionaryMovieDownloadPage openBear(String key) throws Exception {
		MainPage main = startApp();
		// DES needs an 8-byte key, and both KEY_FREE and KEY_PAID are 8 ASCII characters long.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));
		// The file is written before the dictionary opens, so it is already in place when the word
		// is chosen.
		Files.write(new File(G.downloadDatasPath + "bear.zip").toPath(), cipher.doFinal(MOVIE));

		click(views(main, Button.class).get(0));
		DictionaryPage dictionary = next(DictionaryPage.class);
		click(views(dictionary, Button.class).get(2));
		// Bear is the second of the three cells shown, and the list fills in after the click, so
		// the test waits for it.
		waitFor(() -> views(dictionary, DictionaryPage.SingleCell.class).size() == 3);
		click(views(dictionary, DictionaryPage.SingleCell.class).get(1).bgBt);
		return next(DictionaryMovieDownloadPage.class);
	}

	@Test
	public void downloadedMovieIsDecryptedAndPlayed() throws Exception {
		openBear("KEY_FREE");
		// The player may start only after decryption finishes rather than during the click, so the
		// test polls for it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MoviePlayer.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(new String[] { "bear" }, play.getStringArrayExtra("FileNames"));
		// movie.mp4 must equal MOVIE byte for byte, so the 4 padding bytes have been removed.
		assertArrayEquals(MOVIE, Files.readAllBytes(new File(G.downloadDatasPath + "movie.mp4").toPath()));
	}

	@Test
	public void wrongKeyClosesThePageAndLeavesNoMovie() throws Exception {
		// These bytes were encrypted under a different key, so decrypting them with the word's key
		// fails.
		DictionaryMovieDownloadPage page = openBear("KEY_PAID");
		waitFor(page::isFinishing);
		assertFalse(new File(G.downloadDatasPath + "movie.mp4").exists());
		// No activity is queued, so MoviePlayer was never started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void trainModePlayerMarksEachWordTrainedAndPlaysTheNext() {
		startApp();
		// Level and step are set directly, which skips the step popup.
		G.selectedLevel = 1;
		G.selectedStep = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayer.class);
		intent.putExtra("IsTrainMode", true);
		// The same word is given twice, so the second completion is the one after the last name.
		intent.putExtra("FileNames", new String[] { "apple", "apple" });
		intent.putExtra("IsFree", new boolean[] { true, true });
		MoviePlayer player = Robolectric.buildActivity(MoviePlayer.class, intent).setup().get();
		// The test waits until the first movie has been written out before playback is completed.
		waitFor(() -> new File(G.downloadDatasPath + "movie.mp4").length() > 0);

		// Completing playback with a null player records a train count of 1 for apple and keeps
		// the activity open for the next name.
		player.onCompletion(null);
		assertEquals(Integer.valueOf(1), G.getWordTrainInfo("apple"));
		assertFalse(player.isFinishing());
		waitFor(() -> new File(G.downloadDatasPath + "movie.mp4").length() > 0);
		player.onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
