/*
 * Logs in through the app's own pages against the stub server's account list and checks the member
 * flags, the saved login file logfile.k, the Parse channel and MainPage's id label. Further tests
 * cover blank fields and a wrong password, the two logout buttons, and an empty saved login at
 * start and on the login page.
 */
package com.calnetec.loginoutsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.calnetec.AppTest;
import com.calnetec.sayhienglish_google.MainPage;
import com.parse.ParseInstallation;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogInOutTest extends AppTest {
	/**
	 * The saved login exists exactly when logfile.k does.
	 */
	private static boolean savedLogin() {
		return RuntimeEnvironment.getApplication().getFileStreamPath("logfile.k").exists();
	}

	@Test
	public void listedAccountLogsInAndSubscribesItsChannel() throws Exception {
		startServer();
		MainPage main = startApp();
		LogInOutPopup popup = logIn(main, "kebi", "1234");

		assertTrue(texts(popup).contains("김깨비"));
		assertTrue(LogInOutSystem.isMember);
		// A listed account without a paid subject is a member but not a paid user.
		assertFalse(LogInOutSystem.isPaiedUser);
		assertTrue(savedLogin());
		// The channel is saved asynchronously, so it is polled; its name joins the paid state and
		// the id.
		waitFor(() -> {
			List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
			return channels != null && channels.contains("log_nonPaid_kebi");
		});
		assertTrue(texts(main).contains("아이디  kebi"));
	}

	@Test
	public void blankFieldsAreRefusedAndAWrongPasswordFails() throws Exception {
		startServer();
		MainPage main = startApp();
		click(views(main, Button.class).get(3));
		LogInOutSystem login = next(LogInOutSystem.class);
		Button loginBt = views(login, Button.class).get(0);

		// With both fields empty the click shows the prompt dialog; its negative button closes it.
		click(loginBt);
		assertEquals("아이디와 비밀번호를 입력하세요.", dialogMessage());
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

		List<EditText> fields = views(login, EditText.class);
		fields.get(0).setText("kebi");
		fields.get(1).setText("4321");
		click(loginBt);
		// The wrong-password answer comes back asynchronously, hence the wait.
		waitFor(() -> "아이디와 비밀번호를 확인하세요.".equals(dialogMessage()));
		assertFalse(LogInOutSystem.isMember);
	}

	@Test
	public void logoutKeepsOrDeletesTheSavedLogin() throws Exception {
		startServer();
		MainPage main = startApp();

		// Logout button 0 keeps logfile.k and button 1 deletes it; each round logs in again first.
		for (int type = 0; type < 2; type++) {
			logIn(main, "kebi", "1234");
			click(views(main, Button.class).get(3));
			LogInOutPopup logout = next(LogInOutPopup.class);
			click(views(logout, Button.class).get(type));
			assertFalse(LogInOutSystem.isMember);
			assertEquals(type == 0, savedLogin());
		}
	}

	@Test
	public void emptySavedLoginStopsNeitherTheStartNorTheLoginPage() throws Exception {
		// A zero-length logfile.k must neither stop the start nor make a member; no server is
		// started.
		RuntimeEnvironment.getApplication().openFileOutput("logfile.k", 0).close();
		MainPage main = startApp();
		assertFalse(LogInOutSystem.isMember);

		RuntimeEnvironment.getApplication().openFileOutput("logfile.k", 0).close();
		// With relogin set and an empty file, the login page opens with an empty id field.
		LogInOutSystem.relogin = true;
		click(views(main, Button.class).get(3));
		LogInOutSystem login = next(LogInOutSystem.class);
		assertEquals("", views(login, EditText.class).get(0).getText().toString());
	}
}
