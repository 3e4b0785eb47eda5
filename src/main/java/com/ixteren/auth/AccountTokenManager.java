/*
 * Gets an auth token for a device account through the platform account manager and hands it to a
 * callback. The mail comes from the caller, else from shared preferences; with neither, an account
 * chooser is started and no callback follows. A cancel flag read by the asynchronous result
 * handler blocks delivery once set.
 */
package com.ixteren.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixteren.config.AppConstants;
import com.ixteren.util.AppLog;

public class AccountTokenManager {

	private final AccountManager accountManager;
	private volatile boolean cancelled;

	private AccountTokenManager(Activity activity) {
		accountManager = AccountManager.get(activity);
	}

	public static AccountTokenManager create(Activity activity) {
		return new AccountTokenManager(activity);
	}

	/**
	 * With no mail, the one saved under MAIL/user_mail is used; with none saved, the account
	 * chooser opens for request code 1000. The token, or null, reaches the callback on the main
	 * thread unless cancel() came first.
	 */
	public void fetchToken(String mail, final AuthTokenCallback callback, Activity activity) {
		if (TextUtils.isEmpty(mail)) {
			// An empty mail argument counts as absent, just like null.
			mail = activity.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getString("user_mail", null);
		}
		if (TextUtils.isEmpty(mail)) {
			// The chooser's result goes to the activity's onActivityResult under request code
			// 1000, not to the callback here.
			activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
					new String[] { AppConstants.accountType }, null, null, null, null), 1000);
			return;
		}
		Account account = new Account(mail, AppConstants.accountType);
		accountManager.getAuthToken(account, AppConstants.authTokenType, null, activity,
				new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						String token = null;
						try {
							// Any exception from getResult leaves the token null; the callback
							// still runs with that null.
							token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
						} catch (Exception e) {
							AppLog.log("AccountTokenManager", e.toString());
						}
						// The flag is checked only after the result arrives, so a cancel during
						// the account request still suppresses delivery.
						if (!cancelled) {
							callback.onToken(token);
						}
					}
				}, null);
	}

	public void cancel() {
		cancelled = true;
	}
}
