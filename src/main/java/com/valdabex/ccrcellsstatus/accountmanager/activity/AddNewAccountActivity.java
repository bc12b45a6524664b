/*
 * Collects a user name and password, logs in against the portal on a background thread, and stores
 * the result as a device account. The launching intent, built by PortalAccountAuthenticator,
 * supplies ACCOUNT_TYPE, AUTH_TYPE, an optional ACCOUNT_NAME and IS_ADDING_NEW_ACCOUNT, which
 * steer prefilling and how finishLogin saves. The background task packs either credentials and
 * tokens or a KEY_ERROR_MESSAGE into an Intent, and onPostExecute on the UI thread picks between a
 * toast and finishLogin. finishLogin writes to AccountManager, hands the extras back as the
 * authenticator result, requests a sync and closes the activity.
 */
package com.valdabex.ccrcellsstatus.accountmanager.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.accountmanager.helper.AccountSyncHelper;
import com.valdabex.ccrcellsstatus.common.communication.ServerAuthenticate;
import com.valdabex.ccrcellsstatus.common.communication.dto.CommTokenDTO;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;

import java.io.IOException;

public class AddNewAccountActivity extends AccountAuthenticatorActivity {
	/**
	 * Built in onCreate from the PORTAL_URL string and reused by every sign-in task.
	 */
	ServerAuthenticate serverAuthenticate;
	static final String logTag = AddNewAccountActivity.class.getSimpleName();
    	/**
    	 * Token type under which finishLogin caches a new account's token; onCreate defaults it to
    	 * "full", the only type PortalAccountAuthenticator accepts.
    	 */
    	private String authType;
	private AccountManager accountManager;

	AnalyticsTracker errorReporter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acticity_account);
		final String portalUrl = getString(R.string.PORTAL_URL);
		// The cast fails unless the app's Application object is an O2CellsStatusApplication.
		errorReporter = ((O2CellsStatusApplication) this.getApplication()).getAnalyticsTracker();
		final ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(this.getTitle());
		}

		accountManager = AccountManager.get(getBaseContext());
		serverAuthenticate = new ServerAuthenticate( portalUrl);

		authType = getIntent().getStringExtra("AUTH_TYPE");
		if (authType == null) {
			authType = "full";
		}

		// Set when getAuthToken launches this screen for an existing account; a given name takes
		// priority over the stored account's name below.
		final String accountName = getIntent().getStringExtra("ACCOUNT_NAME");

		// Prefill accountName if given
		if (!TextUtils.isEmpty(accountName)) {
			((TextView) findViewById(R.id.accountName)).setText(accountName);
		}
		// If already an account , prefill form
		Account account = AccountSyncHelper.findAccount(this);
		// With an existing account found, the form is prefilled, focus moves to the password field
		// and the sign-up controls are hidden, so the screen acts as a re-login.
		if (account != null) {
			String password = accountManager.getPassword(account);
			((TextView) findViewById(R.id.refreshToken)).setText(password);
			if (TextUtils.isEmpty(accountName)) {
				((TextView) findViewById(R.id.accountName)).setText(account.name);
			}
			findViewById(R.id.accountPassword).requestFocus();
			findViewById(R.id.signUp).setVisibility(View.GONE);
			findViewById(R.id.signUpText).setVisibility(View.GONE);
		}

		findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Field values are read on the UI thread at click time and captured as finals for
				// the background task.
				final String userName = ((TextView) findViewById(R.id.accountName)).getText().toString();
				final String userPass = ((TextView) findViewById(R.id.accountPassword)).getText().toString();				
				// Taken from the launching intent: the requested type from addAccount, or the
				// existing account's type from getAuthToken.
				final String accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
				
				new AsyncTask<String, Void, Intent>() {
					@Override
					protected Intent doInBackground(String... params) {
						// Authenticate against the server, errors are returned in the result intent

						Log.d(logTag, "Submit - doInBackground " + "Started authenticating");

						Bundle data = new Bundle();
						// On success data carries the four AccountManager keys plus
						// PARAM_REFRESH_TOKER; a caught exception adds KEY_ERROR_MESSAGE, which
						// onPostExecute tests.
						try {
							final CommTokenDTO commTokenDTO = serverAuthenticate.userLogin(userName,
									userPass);
							data.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
							data.putString(AccountManager.KEY_PASSWORD, userPass);
							data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
							data.putString(AccountManager.KEY_AUTHTOKEN, commTokenDTO.getAccess_token());
							data.putString("PARAM_REFRESH_TOKER", commTokenDTO.getRefresh_token());
						} catch (IOException ioe) {
							data.putString("KEY_ERROR_MESSAGE", "Server does not respond. Check your connection and try in few times.");
							Log.i(logTag, "Submit - doInBackground " + "Server not respond");
						} catch (SecurityException se) {
							data.putString("KEY_ERROR_MESSAGE", se.getMessage());
							Log.i(logTag, "Submit - doInBackground "+ "Server respond an error", se);
						} catch (Exception e) {
							// Only failures other than I/O and SecurityException are reported to
							// analytics.
							data.putString("KEY_ERROR_MESSAGE", e.getMessage());
							Log.w(logTag, e.getMessage(), e);
							// Report error to analytics
							AnalyticsTracker.logException(e);
						}

						Log.d(logTag, "Submit - doInBackground " + "End of synchro");

						return new Intent().putExtras(data);
					}

					@Override
					protected void onPostExecute(Intent intent) {
						// Presence of the error key, not its value, decides the branch; successful
						// results reach finishLogin on the UI thread.
						if (intent.hasExtra("KEY_ERROR_MESSAGE")) {
							Toast.makeText(getBaseContext(), intent.getStringExtra("KEY_ERROR_MESSAGE"),
									Toast.LENGTH_LONG).show();
						} else {
							finishLogin(intent);
						}
					}
				}.execute();
				
			}
		});

		findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Uri webpage = Uri.parse("https://signup.example/#/register");
				final Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1 with RESULT_OK counts as a completed login and must carry
		// the extras finishLogin reads.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finishLogin(data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Expects an intent shaped like the background task's success result and ends the activity, so
	 * call it last.
	 */
	final void finishLogin(Intent intent) {
		Log.d(logTag, "finishLogin - finishLogin");

		String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		String password = intent.getStringExtra(AccountManager.KEY_PASSWORD);
		String refreshToken = intent.getStringExtra("PARAM_REFRESH_TOKER");
		String accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
		Account account = new Account(accountName, accountType);

		// Creating the account on the device and setting the auth
		// token we got
		// (Not setting the auth token will cause another call to the
		// server to authenticate the user)
		if (getIntent().getBooleanExtra("IS_ADDING_NEW_ACCOUNT", false)) {
			// IS_ADDING_NEW_ACCOUNT is set only by addAccount; the account is created with its
			// password, and the access token is cached under authType so later peekAuthToken calls
			// can skip the server.
			Log.d(logTag, "finishLogin - addAccountExplicitly");
			String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
			accountManager.addAccountExplicitly(account, password, null);
			accountManager.setAuthToken(account, authType, authToken);
			Toast.makeText(this, account.name + " account added.", Toast.LENGTH_SHORT).show();
		} else {
			// For an existing account only the password is replaced; the returned access token is
			// not cached here.
			Log.d(logTag, "finishLogin - setPassword");
			accountManager.setPassword(account, password);
		}
		// Returns the extras through the AccountAuthenticatorResponse the activity was started
		// with, so the AccountManager caller gets the account name, type and token.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		
		// These three calls only log the account's sync settings for the provider authority.
		Log.d(logTag, "finishLogin - account isSyncable : " + ContentResolver.getIsSyncable(account, "com.valdabex.ccrcellsstatus.provider"));
		Log.d(logTag, "finishLogin - account period syn : " + ContentResolver.getPeriodicSyncs(account, "com.valdabex.ccrcellsstatus.provider"));
		Log.d(logTag, "finishLogin - account syncAuto : " + ContentResolver.getSyncAutomatically(account, "com.valdabex.ccrcellsstatus.provider")); 
		
		//Request synchro
		// Runs after the account exists, so findAccount can return it.
		AccountSyncHelper.requestSync(this);
		
		finish();
	}
}
