/*
 * Builds a request signature: each field followed by "&", then "time=" and the time, hashed with
 * MD5 and returned as lowercase hex.
 */
package com.fenterel.track.util;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：各字段以 & 连接，再加上 time，取 MD5 的十六进制。
 */
public class MD5 {

	public static String cryptStrings(Context context, long time, String... fields) throws NoSuchAlgorithmException {
		StringBuilder text = new StringBuilder();
		for (String field : fields) {
			text.append(field).append('&');
		}
		text.append("time=").append(time);
		StringBuilder hex = new StringBuilder();
		// For fields "a" and "b" and time 5, the hashed text is "a&b&time=5". Masking with 0xff
		// and %02x gives two digits per byte, 32 characters in all.
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes())) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
