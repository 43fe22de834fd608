/*
 * Stores the push registration id under registration_id in a private preferences file named
 * GCMHelper, after this class; commit writes it before returning.
 */
package com.ralvitec.heartcastle;

import android.content.Context;

/**
 * Keeps the push registration id.
 */
public final class GCMHelper {

	public static final String PROPERTY_REG_ID = "registration_id";

	public static void storeRegistrationId(Context context, String regId) {
		context.getSharedPreferences(GCMHelper.class.getSimpleName(), Context.MODE_PRIVATE)
				.edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
