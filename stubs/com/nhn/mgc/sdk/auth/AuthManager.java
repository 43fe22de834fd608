package com.nhn.mgc.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the store's sign-in service, which can't be had here: it keeps the channeling key
 * the game signs in with, and signs in no one.
 */
public class AuthManager {
	private static String channelingKey;

	public static void initialize(String key, Context context) {
		channelingKey = key;
	}
}
