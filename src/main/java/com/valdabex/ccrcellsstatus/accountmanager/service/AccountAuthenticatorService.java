/*
 * Bound by the system to reach the account authenticator; each bind builds a new
 * PortalAccountAuthenticator and returns its binder.
 */
package com.valdabex.ccrcellsstatus.accountmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Start the authenticator.
 */
public class AccountAuthenticatorService extends Service {
	private static final String logTag = AccountAuthenticatorService.class.getSimpleName();

	/**
	 * Try to get an authenticator.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(logTag, "getAuthenticator - get one or build one.");
		return new PortalAccountAuthenticator(this).getIBinder();
	}
}
