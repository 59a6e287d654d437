/*
 * Reaches ContentListPage through level 1 step 1 and checks its cells. A non-member tapping a cell
 * is sent to the login page; a paid member with a saved login downloads the first content with
 * full progress and the movie player starts; with no server the network error dialog appears.
 */
package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ProgressBar;

import com.calnetec.AppTest;
import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ContentListPageTest extends AppTest {
	@Test
	public void listsTheStepsContentsAndSendsANonMemberToLogin() {
		MainPage main = startApp();
		StepSelectPopup popup = openStep(main, 1, 1);
		click(views(popup, Button.class).get(2));
		ContentListPage page = next(ContentListPage.class);

		// Cells are filled asynchronously, so the test waits for all three.
		waitFor(() -> views(page, ContentListPage.SingleCell.class).size() == 3);
		List<ContentListPage.SingleCell> cells = views(page, ContentListPage.SingleCell.class);
		assertEquals(Arrays.asList("Hello Apple", "Bear Walks", "Cat and Dog"), Arrays.asList(
				cells.get(0).titleTxt.getText().toString(), cells.get(1).titleTxt.getText().toString(),
				cells.get(2).titleTxt.getText().toString()));

		// With no login, tapping a cell leads to LogInOutSystem.
		click(cells.get(1).bgBt);
		next(LogInOutSystem.class);
	}

	private ContentMovieDownloadPage openFirstContent(MainPage main) {
		click(views(openStep(main, 1, 1), Button.class).get(2));
		ContentListPage page = next(ContentListPage.class);
		waitFor(() -> !views(page, ContentListPage.SingleCell.class).isEmpty());
		click(views(page, ContentListPage.SingleCell.class).get(0).bgBt);
		return next(ContentMovieDownloadPage.class);
	}

	@Test
	public void paidMemberDownloadsAContentMovieWithProgressAndPlaysIt() throws Exception {
		startServer();
		// A far-future end date makes the saved account a paid user once the start logs in with
		// it.
		server.setEndDate("kebi", "english", "2099-12-31");
		saveLogin("kebi", "1234");
		ContentMovieDownloadPage download = openFirstContent(startApp());
		assertTrue(LogInOutSystem.isPaiedUser);

		MoviePlayer player = next(MoviePlayer.class);
		// The bar reads 100 once the player has started, and c1101 is the first content's file
		// name.
		assertEquals(100, views(download, ProgressBar.class).get(0).getProgress());
		assertEquals("c1101", player.getIntent().getStringArrayExtra("FileNames")[0]);
		assertTrue(G.getMovieDownInfo("c1101"));
	}

	@Test
	public void serverDownShowsTheNetworkError() {
		MainPage main = startApp();
		// Set directly, with no server and the proxy on a closed port, to pass the paid check and
		// reach the download.
		LogInOutSystem.isPaiedUser = true;
		openFirstContent(main);
		waitFor(() -> "네트워크 연결이 불가능 합니다.\n확인후 다시 시도해 주십시오.".equals(dialogMessage()));
	}
}
