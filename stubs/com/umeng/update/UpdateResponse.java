// Stand-in for Umeng's UpdateResponse: the newest version and its note, as UmengUpdateAgent found them.
package com.umeng.update;

public class UpdateResponse {
	final String version;
	final String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
