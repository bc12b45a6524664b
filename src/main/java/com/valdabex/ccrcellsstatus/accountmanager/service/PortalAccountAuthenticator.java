/*
 * Answers AccountManager requests for this app's accounts. addAccount, and getAuthToken when it
 * cannot produce a token, reply with an Intent for AddNewAccountActivity instead of a result, so
 * the framework shows the login form. The response object travels in that intent, so the activity
 * can reply later. getAuthToken tries the cached token, then a fresh login with the stored
 * password, then that prompt. Only the "full" token type is supported, and the remaining
 * operations return null.
 */
package com.valdabex.ccrcellsstatus.accountmanager.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.accountmanager.activity.AddNewAccountActivity;
import com.valdabex.ccrcellsstatus.common.communication.ServerAuthenticate;
import com.valdabex.ccrcellsstatus.common.communication.dto.CommTokenDTO;

public final class PortalAccountAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * Used to build intents, read PORTAL_URL and get the AccountManager.
	 */
	private final Context context;

	public PortalAccountAuthenticator(Context context) {
		super(context);

		/** Save context. */
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options)
			throws NetworkErrorException {
		Log.d("AccountAuthenticator", "addAccount - Adding new account, The auth token type is "
				+ authTokenType);

		// IS_ADDING_NEW_ACCOUNT makes finishLogin create the account instead of only updating its
		// password.
		final Intent intent = new Intent(context, AddNewAccountActivity.class);
		intent.putExtra("ACCOUNT_TYPE", accountType);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra("IS_ADDING_NEW_ACCOUNT", true);		
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) throws NetworkErrorException {

		Log.d("AccountAuthenticator", "getAuthToken - Start");

		final String portalUrl = context.getString(R.string.PORTAL_URL);

		Bundle bundle = null;
		// If the caller requested an authToken type we don't support, then
		// return an error
		if (!authTokenType.equals("full")) {
			// Any other type, for example "read", gets an error bundle at once, without touching
			// stored credentials.
			Log.d("AccountAuthenticator", "getAuthToken - invalid authTokenType" + authTokenType);
			bundle = new Bundle();
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return bundle;
		} 

		// Check if the account already exists and we have an authToken for it
		final AccountManager accountManager = AccountManager.get(context);
		// peekAuthToken reads only the cached token and does not call back into this
		// authenticator.
		String authToken = accountManager.peekAuthToken(account, authTokenType);

		// Lets give another try to authenticate the user
		if (TextUtils.isEmpty(authToken)) {

			// The stored password is used to log in again; the new access token is returned but
			// not cached in AccountManager.
			final String password = accountManager.getPassword(account);
			Log.d("AccountAuthenticator", "getAuthToken - getPassword");
			if (!TextUtils.isEmpty(password)) {
				// We have a password, let's refesh the token				
				Log.d("AccountAuthenticator", "getAuthToken - Trying to refresh access token");

				try {					
					ServerAuthenticate serverAuthenticate = new ServerAuthenticate(portalUrl);
					CommTokenDTO token = serverAuthenticate.userLogin(account.name,
							password);
					if (token != null && !TextUtils.isEmpty(token.getAccess_token())) {
						authToken = token.getAccess_token();
					}
				} catch (Exception e) {
					// Any failure, network errors included, leaves authToken null, so the flow
					// falls through to the login prompt.
					Log.e("AccountAuthenticator", "getAuthToken - Failed refreshing token.", e);
					authToken = null;
				}
			}
		}

		// If we get an authToken - we return it
		if (!TextUtils.isEmpty(authToken)) {
			Log.i("AccountAuthenticator", "getAuthToken - Found token, return it");

			bundle = new Bundle();
			// The success bundle holds name, type and token, the keys AccountManager expects from
			// getAuthToken.
			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return bundle;
		}

		// If we get here, then we couldn't access the user's password - so we
		// need to re-prompt them for their credentials. We do that by creating
		// an intent to display AddNewAccountActivity.
		Log.i("AccountAuthenticator", "getAuthToken -Starting login activity");
		// No IS_ADDING_NEW_ACCOUNT extra is set, so after a new login finishLogin only updates the
		// password; ACCOUNT_NAME prefills the form.
		final Intent intent = new Intent(context, AddNewAccountActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("ACCOUNT_TYPE", account.type);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra("ACCOUNT_NAME", account.name);
		bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// The label for "full" is the type name itself; any other type has no label.
		if (authTokenType.equals("full"))
			return "full";
		else
			return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) throws NetworkErrorException {
		return null;
	}
}
