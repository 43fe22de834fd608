package com.ralvitec.heartcastle;

/**
 * The game's settings for this build.
 */
public final class HeartCastle {

	/** The store this build is for. */
	public static final BuildVars BUILD = BuildVars.naverReal;

	/** The key the store's sign-in knows the game by. */
	public static String GetChannelingKey() {
		return BUILD.getAppKey();
	}
}
