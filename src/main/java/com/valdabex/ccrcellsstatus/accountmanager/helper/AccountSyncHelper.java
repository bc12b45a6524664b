package com.valdabex.ccrcellsstatus.accountmanager.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Static helpers to find the app's account and start a sync for it.
 */
public class AccountSyncHelper{
	
	/** Account Name */
	public static final String ACCOUNT_NAME = null;
	/**
	 * Shared log tag. SyncResultCallback logs under it as well.
	 */
	static final String logTag = AccountSyncHelper.class.getSimpleName();

		
	/**
	 * Find the application account.
	 * @param context    Application context
	 * @return           Found account or null if none was found.
	 */
	public static Account findAccount(Context context) {
		final AccountManager accountManager = AccountManager.get(context);
		Account firstAccount = null;
		
		// Without GET_ACCOUNTS granted, no lookup happens and null is returned.
		if (android.support.v4.app.a_2.a(context, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			Account[] accounts = accountManager.getAccountsByType("com.valdabex.ccrcellsstatus"); 
			// The first account of the type is the fallback when no name matches.
			if (accounts.length > 0 ) {
				firstAccount = accounts[0];
			} 
			
			// Find account with the current requested name, null or "" doesn't match any account
			for (Account account : accounts) {
				// While ACCOUNT_NAME is null, equalsIgnoreCase always returns false, so the first
				// account is always the result.
				if (account.name.equalsIgnoreCase(ACCOUNT_NAME)) {
					return account;
				}
			}
		}
		return firstAccount;
	}	
	
	/**
	 * Trigger account synchronization.
	 *
	 * @param activity current activity
	 */
	public static void requestSync(Activity activity){
		final Account account = AccountSyncHelper.findAccount(activity);		
		// With no account, no sync is requested and the call returns quietly.
		if (account != null) {
			Bundle extras = new Bundle();
			// Manual skips backoff and the user's sync settings. Expedited puts the request at the
			// front of the queue.
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			final String authority = "com.valdabex.ccrcellsstatus.provider";
			// Start sync
			ContentResolver.requestSync(account, authority, extras);
		}
		
	}
}
