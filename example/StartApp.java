import android.view.View;
import android.widget.TextView;

import com.calnetec.AppTest;
import com.calnetec.common.G;
import com.calnetec.sayhienglish_google.MainPage;

import org.junit.Test;

/**
 * Example, not a test: starts the app in its host, Robolectric, with the local servers of stubs/
 * on port 1337, runs it from its launcher until MainPage shows and prints what that screen shows.
 */
public class StartApp extends AppTest {
	/**
	 * Runs under JUnit only to get the Robolectric host; it asserts nothing and prints MainPage's
	 * views.
	 */
	@Test
	public void start() throws Exception {
		startServer(1337);
		MainPage main = startApp();

		System.out.println("Content list: " + G.contentDatas.size() + " contents from " + G.conServerList);
		System.out.println("MainPage shows:");
		for (View v : views(main.getWindow().getDecorView())) {
			// Only visible views with a background drawable or non-empty text are printed; bare
			// containers are skipped.
			boolean drawn = v.getBackground() != null;
			String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
			if (v.getVisibility() == View.VISIBLE && (drawn || !text.isEmpty())) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				System.out.printf("  %-12s %4dx%-4d at %4d,%-4d %s%s%n", v.getClass().getSimpleName(), v.getWidth(),
						v.getHeight(), at[0], at[1], drawn ? "[drawable] " : "", text.isEmpty() ? "" : "\"" + text + "\"");
			}
		}
	}
}
