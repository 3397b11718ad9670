/*
 * Holds static values only. curPackageIdString is the one mutable field, so it is the only state
 * here that other classes share.
 */
package com.ixronia.Challenger.game;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared constants: the API host, server field values and a few process-wide settings.
 */
public class Constant {

	// Values of the server field "g"
	public static final int Gender_default = 0;
	public static final int Gender_boy = 1;
	public static final int Gender_girl = 2;

	// Task kinds, local only (DTWData_ApiDataHlp.parseTaskData)
	public static final int Reward_Daily = 0;
	public static final int Reward_Festival = 1;
	public static final int Reward_User = 2;
	public static final int Reward_Online = 3;

	// QQ gift type "t": the only type ever sent is 1 (HP)
	public static final int Gift_HP = 1;

	/**
	 * Question pack of the PK being played; DlgChoosePack writes it, DlgCheckResult reads it.
	 */
	public static String curPackageIdString = "";

	/**
	 * Emoticon code in chat text; each match is an R.drawable name (f000..f071), so text such as
	 * "f099" is no code and does not stop ExpressionUtil before the codes after it.
	 */
	public static final String zhengze = "f0(?:[0-6][0-9]|7[01])";

	/**
	 * Upper-case MD5s of QQ's default avatar images; a cached head with such a digest is fetched
	 * again. None are known, so nothing is refetched.
	 */
	public static final Set<String> DEFAULT_QQIMAGE_MD5 = new HashSet<String>();

	/**
	 * Scheme and host of the game server, no trailing slash (the host UpdateConfigManager names).
	 */
	public static String GetUrlRoot()
	{
		// Returns a fixed literal, so every URL built by GetApiUrl points at the same host.
		return "http://api.game.example";
	}

	/**
	 * Full URL of an api script, e.g. GetApiUrl("upload.php?").
	 */
	public static String GetApiUrl(String s)
	{
		// Example: GetApiUrl("upload.php?") gives the root, then "/api/upload.php?"; s is appended
		// as given, with no escaping.
		return GetUrlRoot() + "/api/" + s;
	}
}
