package com.calnetec.moreapps;

public class MoreAppsG {
	/**
	 * Relative thumbnail path prefix appended to a server base URL.
	 */
	public static final String serverFolderPath = "/kmobile_contents/moreApps/";

	/**
	 * Name of the list XML fetched from each server.
	 */
	public static final String xmlFileName = "infoList_tstore.xml"; // 여기서 xml
																	// file 명
																	// 변경!!
}
