// Stands in for the Millennial Media SDK (com.millennialmedia.MMSDK): keeps the application it is
// initialised for and the AppInfo it is given; the ads ask it whether their app was initialised.
package com.millennialmedia;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class MMSDK {

	private static Application application;
	private static AppInfo appInfo;

	public static void initialize(Application app) throws MMException {
		application = app;
	}

	public static void setAppInfo(AppInfo info) throws MMException {
		if (application == null) {
			throw new MMException("MMSDK must be initialized before setAppInfo");
		}
		appInfo = info;
		Log.i("MMSDK", "app info: site id " + info.siteId + ", coppa " + info.coppa);
	}

	static boolean isInitialized(Context context) {
		return application != null && application == context.getApplicationContext();
	}
}
