// Stands in for the Millennial Media SDK (com.millennialmedia.AppInfo): the app's site id and COPPA flag.
package com.millennialmedia;

public class AppInfo {

	String siteId;
	boolean coppa;

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setCoppa(boolean coppa) {
		this.coppa = coppa;
	}
}
