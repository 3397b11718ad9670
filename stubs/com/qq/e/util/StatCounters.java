// Stand-in for the ad SDK's StatCounters: timing marks (milliseconds) shared by the ad handlers.
package com.qq.e.util;

public class StatCounters {
	public static long requestStartTime;
	public static long adInterfaceTime;
	public static long showTime;
	public static long bindDataTime;
	public static long jsEndTime;

	private StatCounters() {
	}
}
