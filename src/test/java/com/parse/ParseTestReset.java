package com.parse;

/** Clears Parse's statics, which Robolectric keeps between tests while it re-creates the app. */
public class ParseTestReset {
	/**
	 * This lives in com.parse because these resets are package-private.
	 */
	public static void reset() {
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
