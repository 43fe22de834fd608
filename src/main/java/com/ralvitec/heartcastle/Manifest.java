/*
 * Exposes the app's package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.ralvitec.heartcastle;

public final class Manifest {

	public Manifest() {}

	public static final class permission {

		public static final java.lang.String C2D_MESSAGE="com.ralvitec.heartcastle.permission.C2D_MESSAGE";
		public permission() {}
	}
}
