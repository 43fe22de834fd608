package com.nhn.mgc.sdk.common.util;

/**
 * Stand-in for the sign-in SDK's log helper.
 */
public class LogUtils {
	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
