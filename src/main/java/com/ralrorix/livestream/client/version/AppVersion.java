/*
 * Holds one version-check record: notice, release note, client flag, Chinese and English version
 * info, version code and name, and download URL. It extends BaseData so CheckSWVersionAsyncTask
 * can build it from JSON with jsonStrToObject.
 */
package com.ralrorix.livestream.client.version;

import com.ralrorix.wifi.BaseData;

public class AppVersion extends BaseData {

	String Notice;
	public String getNotice() {
		return Notice;
	}

	public void setNotice(String notice) {
		Notice = notice;
	}

	String ReleaseNote;
	int ClientFlag = 0;
	
	public int getClientFlag() {
		return ClientFlag;
	}

	public void setClientFlag(int clientFlag) {
		ClientFlag = clientFlag;
	}

	public String getReleaseNote() {
		return ReleaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		ReleaseNote = releaseNote;
	}
	
	String urlHead = "http://b.vendor.example/api/";

	String VersionInfo;
	String VersionInfoEN;

	String EndTime;
	String VersionCode;
	String VersionName;
	String DownUrl;
	String ApkName;
	String SWCategory;

	public String getVersionInfo() {
		return VersionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		VersionInfo = versionInfo;
	}

	public String getVersionInfoEN() {
		return VersionInfoEN;
	}

	public void setVersionInfoEN(String versionInfoEN) {
		VersionInfoEN = versionInfoEN;
	}

	/**
	 * Parses the stored string on each call and returns -1 when VersionCode is null or not an
	 * integer ("12" gives 12, "1.2" gives -1), so a bad code ranks below any non-negative
	 * installed code.
	 */
	public int getVersionCode() {
		int intVersion = -1;
		try {
			intVersion = Integer.parseInt(VersionCode);
		} catch (Exception e) {
		}
		return intVersion;
	}

	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}

	public String getVersionName() {
		return VersionName;
	}

	public void setVersionName(String versionName) {
		VersionName = versionName;
	}

	public String getDownLoadUrl() {
		return DownUrl;
	}

	public void setDownUrl(String downUrl) {
		DownUrl = downUrl;
	}

}
