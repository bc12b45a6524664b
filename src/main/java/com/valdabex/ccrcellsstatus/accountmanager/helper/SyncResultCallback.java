/*
 * Receives the outcome of an AccountManager request and only logs it: a finished future's result
 * bundle is logged as a created account, a cancellation at info level, and any other failure at
 * error level and to analytics.
 */
package com.valdabex.ccrcellsstatus.accountmanager.helper;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;

public final class SyncResultCallback implements AccountManagerCallback<Bundle> {
	
	/** Owning helper */
	final AccountSyncHelper	helper;
	
	public SyncResultCallback(AccountSyncHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run(final AccountManagerFuture<Bundle> future) {

		// Try to retrieve the result
		try {
			// getResult blocks on an unfinished future; this check avoids that, so an unfinished
			// future is ignored.
			if (future.isDone()) {
				Bundle result = future.getResult();
				// Account was created
				Log.d(AccountSyncHelper.logTag, "Account was created");
				Log.d(AccountSyncHelper.logTag, "AddNewAccount Bundle is " + result);

			}
		} catch (OperationCanceledException e) {

			Log.i(AccountSyncHelper.logTag, "Cancel the account registration");
		} catch (Exception e) {
			Log.e(AccountSyncHelper.logTag, "Error during suscription", e);

			// Report error to analytics
			AnalyticsTracker.logException(e);
		}
	}
	      

}
