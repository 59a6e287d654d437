/*
 * Starts HowToUsePage1 with each PageType extra and reads the URL its first WebView loaded, then
 * checks that HowToUsePage2's first button starts HowToUsePage1 with PageType 1.
 */
package com.calnetec.howtouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.calnetec.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HowToUsePageTest extends AppTest {
	/**
	 * Builds the page straight from an intent instead of navigating to it; each test calls
	 * startApp first so the app has started.
	 */
	private static String loadedUrl(int pageType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HowToUsePage1.class).putExtra("PageType", pageType);
		HowToUsePage1 page = Robolectric.buildActivity(HowToUsePage1.class, intent).setup().get();
		return shadowOf(views(page, WebView.class).get(0)).getLastLoadedUrl();
	}

	@Test
	public void helpPayAndJoinPagesLoadTheirUrls() {
		startApp();
		assertEquals("http://m.vendor.example/help/mobile/help_google.htm", loadedUrl(0));
		assertEquals("http://m.vendor.example/office/fee_method_mobile.asp", loadedUrl(1));
		assertEquals("http://m.vendor.example/office/join_mobile.asp", loadedUrl(2));
	}

	@Test
	public void payButtonOpensThePayPage() {
		startApp();
		HowToUsePage2 info = Robolectric.buildActivity(HowToUsePage2.class).setup().get();
		click(views(info, Button.class).get(0));
		// getIntExtra defaults to 0, so a missing extra would read as type 0, not the expected 1.
		assertEquals(1, next(HowToUsePage1.class).getIntent().getIntExtra("PageType", 0));
	}
}
