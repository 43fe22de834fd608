/*
 * Collects network and package details for reporting: the first non-loopback IPv4 address, the
 * operator code, the active network's type name and the version code. Each lookup is independent
 * and keeps no state, and the telephony and connectivity lookups return null when their system
 * service is unavailable.
 */
package com.fenterel.track.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息：IP地址、运营商代码、网络类型、应用版本号。
 */
public class DeviceInfo {

	/**
	 * 第一个非回环的 IPv4 地址，没有则返回 null
	 */
	public static String getIP() throws SocketException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				// The first match wins, so when several interfaces are up the result follows the
				// system's interface order; IPv6 addresses are skipped.
				if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
		}
		return null;
	}

	/**
	 * 运营商代码（MCC+MNC）
	 */
	public static String getOpCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperator();
	}

	/**
	 * 当前网络类型，如 WIFI、MOBILE；没有网络则返回 null
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both end in null.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
