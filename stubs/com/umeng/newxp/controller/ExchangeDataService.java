// Stand-in for Umeng app exchange's ExchangeDataService: holds nothing; there are no exchange apps in this build.
package com.umeng.newxp.controller;

public class ExchangeDataService {
	public ExchangeDataService() {
	}
}
