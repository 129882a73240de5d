/*
 * Plain holder for the fields of an update description: a version code and name, a package name, a
 * download URL and a market flag. Each field has its own getter and setter, with no checks, and
 * unset fields stay null or false.
 */
package cn.com.valrerix.opdatools.model;

/**
 * What an update description says: read by myXmlPullParser.getInfo.
 */
public class UpdateInfo {
	/**
	 * Kept as a String rather than a number; nothing here parses or compares it.
	 */
	private String versionCode;
	private String versionName;
	private String packageName;
	private String downloadUrl;
	private boolean market;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isMarket() {
		return market;
	}

	public void setMarket(boolean market) {
		this.market = market;
	}
}
