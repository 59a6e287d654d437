/*
 * Opens MoreAppsPage from MainPage and checks the rows it builds. Without a server the list comes
 * from the app itself, and tapping a row starts ACTION_VIEW on that entry's link. With the server,
 * an outdated saved MoreApps.dat is replaced by the server's list, saved with a thumbnail for
 * every entry.
 */
package com.calnetec.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnetec.AppTest;
import com.calnetec.sayhienglish_google.MainPage;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MoreAppsTest extends AppTest {
	/** Taps MainPage's more-apps button, then the button it shows, and waits for the list. */
	private MoreAppsPage open(MainPage main, String lastTitle) throws Exception {
		// Button 4 brings up a further button, index 5; the real sleep gives it time before it is
		// tapped.
		click(views(main, Button.class).get(4));
		Thread.sleep(1500);
		click(views(main, Button.class).get(5));
		MoreAppsPage page = next(MoreAppsPage.class);
		// Waiting for the last title means every row has been built.
		waitFor(() -> texts(page).contains(lastTitle));
		return page;
	}

	@Test
	public void buttonOpensTheBundledListAndAnEntryOpensItsLink() throws Exception {
		MoreAppsPage page = open(startApp(), "Kebi Tales");
		assertEquals(Arrays.asList("Kebi Numbers", "Count from one to ten with Kebi.", "Kebi Songs"), texts(page).subList(0, 3));

		for (TextView text : views(page, TextView.class)) {
			if (text.getText().toString().equals("Kebi Songs")) {
				// The row is the title's parent and holds the click listener.
				click((View) text.getParent());
			}
		}
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://apps.example/songs", link.getDataString());
	}

	@Test
	public void savedListOlderThanTenDaysIsReplacedByTheServers() throws Exception {
		startServer();
		MainPage main = startApp();
		MoreAppsData old = new MoreAppsData();
		// A down date this old makes the saved list outdated; every parallel list gets one entry
		// so showList can index each of them.
		old.moreAppsDownDate = "20000101";
		for (java.util.List<String> field : Arrays.asList(old.titles, old.desctipts, old.thumImgs, old.links, old.appLinks)) {
			field.add("Old App");
		}
		old.thumBytes.add(new byte[] { 1 });
		try (ObjectOutputStream out = new ObjectOutputStream(main.openFileOutput("MoreApps.dat", 0))) {
			out.writeObject(old);
		}

		MoreAppsPage page = open(main, "Kebi Letters");
		assertFalse(texts(page).contains("Old App"));
		try (ObjectInputStream in = new ObjectInputStream(main.openFileInput("MoreApps.dat"))) {
			MoreAppsData saved = (MoreAppsData) in.readObject();
			// The server's list has four entries, and each thumbnail was fetched.
			assertEquals(4, saved.titles.size());
			for (byte[] thum : saved.thumBytes) {
				assertNotNull(thum);
			}
		}
	}
}
