package com.calnetec.sayhienglish_google;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.calnetec.AppTest;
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

		waitFor(() -> views(page, ContentListPage.SingleCell.class).size() == 3);
		List<ContentListPage.SingleCell> cells = views(page, ContentListPage.SingleCell.class);
		assertEquals(Arrays.asList("Hello Apple", "Bear Walks", "Cat and Dog"), Arrays.asList(
				cells.get(0).titleTxt.getText().toString(), cells.get(1).titleTxt.getText().toString(),
				cells.get(2).titleTxt.getText().toString()));

		click(cells.get(1).bgBt);
		next(LogInOutSystem.class);
	}
}
