package com.calnetec.sayhienglish_google;

import android.app.Application;
import android.content.pm.PackageManager;

import com.parse.Parse;

/**
 * Initializes Parse, which LogInOutSystem.sendInfo uses after every login. The application id,
 * client key and server URL are the manifest's com.parse meta-data.
 */
public class SayHiEnglishApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			String server = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.parse.SERVER_URL");
			Parse.initialize(new Parse.Configuration.Builder(this).server(server).build());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
