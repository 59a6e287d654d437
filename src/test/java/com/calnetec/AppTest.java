package com.calnetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.sayhienglish_google.IntroPage;
import com.calnetec.sayhienglish_google.MainPage;
import com.calnetec.sayhienglish_google.StepSelectPopup;
import com.calnetec.sayhienglish_google.WordTypeSelectPage;
import com.parse.ParseTestReset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import stubs.LocalServer;

/**
 * The host's part for every test: media info for MediaPlayer, free space for StatFs, the proxy
 * pointed at the local server (or at a closed port while it is down), and the app started from
 * its launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected LocalServer server;
	protected IntroPage intro;

	@Before
	public void hostSetUp() throws IOException {
		// Every data source reports a 1000 ms duration and no preparation delay, so MediaPlayer
		// can prepare and finish.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Plenty of free external storage; FileDownloaderTest lowers it to force the no-space
		// error.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Binds a free port and closes it again, so HTTP requests made while no server runs fail
		// to connect instead of reaching the network.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// Static flags are reset so no test inherits another's login or purchase state.
		LogInOutSystem.isMember = false;
		LogInOutSystem.isPaiedUser = false;
		LogInOutSystem.serverDate = null;
		LogInOutSystem.relogin = false;
		G.isInAppsPurchase = false;
	}

	@After
	public void hostTearDown() {
		if (server != null) {
			server.stop();
		}
		ParseTestReset.reset();
	}

	/**
	 * Port 0 lets the system pick a free port.
	 */
	protected void startServer() throws IOException {
		startServer(0);
	}

	protected void startServer(int port) throws IOException {
		server = new LocalServer(new File("stubs/content"), new File("stubs/users.txt")).start(port);
	}

	/** A server that answers every request with the bytes, sent without a Content-Length. */
	protected static ServerSocket serveWithoutLength(byte[] body) throws IOException {
		// Closing the returned socket makes accept throw, which ends the thread.
		ServerSocket server = new ServerSocket(0);
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads and discards the request head up to its blank line before replying.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
					}
					// HTTP/1.0 with no Content-Length: the body ends only when the socket closes
					// at the end of the try block.
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nLast-Modified: Thu, 01 Jan 2015 00:00:00 GMT\r\n\r\n".getBytes());
					client.getOutputStream().write(body);
				} catch (IOException e) {
					return;
				}
			}
		});
		// Daemon, so a server left open does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/** Saves a login as LogInOutSystem does, so the start logs in with it. */
	public static void saveLogin(String id, String password) throws IOException {
		try (FileOutputStream saved = RuntimeEnvironment.getApplication().openFileOutput("logfile.k", 0)) {
			// Mode 0 is MODE_PRIVATE, which replaces any earlier file.
			saved.write(("/i_" + id + "/p_" + password + "/d_1").getBytes());
		}
	}

	/** Runs the main looper, with the clock, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 s of wall time; the short sleep lets background threads make progress
		// between looper runs.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// Advancing the main looper 50 ms per round also fires delayed posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app to start an activity of the class and starts it as Android would. */
	public static <T extends Activity> T next(Class<T> cls) {
		// Robolectric only records activities the app starts; this one is checked against the
		// class and then built by hand with the same intent.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the launcher activity and runs the app until MainPage shows. */
	protected MainPage startApp() {
		intro = Robolectric.buildActivity(IntroPage.class).setup().windowFocusChanged(true).get();
		return next(MainPage.class);
	}

	/** From MainPage, opens the level's step popup and picks the step. */
	public static StepSelectPopup openStep(MainPage main, int level, int step) {
		// Level and step are 1-based and index ImageButtons in drawing order, so a layout change
		// shifts them.
		click(views(main, ImageButton.class).get(level - 1));
		StepSelectPopup popup = next(StepSelectPopup.class);
		click(views(popup, ImageButton.class).get(step - 1));
		return popup;
	}

	/** As a paid member (the test's own flags), opens level 1 step 1's words and taps Train (1) or Quiz (2). */
	public static void tapWordMode(MainPage main, int mode) {
		LogInOutSystem.isMember = true;
		LogInOutSystem.isPaiedUser = true;
		// Button 3 on the step popup opens the word type page; Train and Quiz are its buttons 1
		// and 2.
		click(views(openStep(main, 1, 1), Button.class).get(3));
		click(views(next(WordTypeSelectPage.class), Button.class).get(mode));
	}

	/** Logs in on LogInOutSystem, opened from MainPage's login button; returns the result popup. */
	public static LogInOutPopup logIn(MainPage main, String id, String password) {
		// Pausing and resuming MainPage after the popup lets it react to the login as when the
		// user returns to it.
		reopen(main);
		click(views(main, Button.class).get(3));
		LogInOutSystem login = next(LogInOutSystem.class);
		List<EditText> fields = views(login, EditText.class);
		fields.get(0).setText(id);
		fields.get(1).setText(password);
		click(views(login, Button.class).get(0));
		LogInOutPopup popup = next(LogInOutPopup.class);
		reopen(main);
		return popup;
	}

	public static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idles the main looper so the button's handler and what it posts have run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pauses and resumes the activity, as when the page it started is closed again. */
	public static void reopen(Activity activity) {
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
	}

	/** The views of a page that are of the class, in drawing order. */
	public static <V extends View> List<V> views(Activity activity, Class<V> cls) {
		List<V> found = new ArrayList<V>();
		for (View v : views(activity.getWindow().getDecorView())) {
			if (cls.isInstance(v)) {
				found.add(cls.cast(v));
			}
		}
		return found;
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of a tree, in drawing order. */
	public static List<View> views(View root) {
		// Pre-order: a parent comes before its children, and children in index order.
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return all;
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (View v : views(activity.getWindow().getDecorView())) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
