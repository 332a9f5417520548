/*
 * Wraps AccountManager for the app's single account type. Lookups take the first account of that
 * type, and the blocking calls wait on an AccountManagerFuture's getResult.
 */
package org.talribex.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * The app keeps its user as one Android account of ACCOUNT_TYPE, whose auth token of
 * AUTHTOKEN_TYPE goes with every request that needs a sign-in. The blocking calls must not run on
 * the main thread.
 */
public class AccountUtils {

	public static final String ACCOUNT_TYPE = "org.fenvezo.talribex";

	public static final String AUTHTOKEN_TYPE = "org.fenvezo.talribex";

	public static boolean isLogin(Context context) {
		return getAccount(context) != null;
	}

	/**
	 * The signed-in account, or null.
	 */
	public static Account getAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		// With several accounts of the type, the first one listed counts as the signed-in one.
		return accounts.length > 0 ? accounts[0] : null;
	}

	/**
	 * The signed-in account; without one the user is asked to sign in first. Blocks until then.
	 */
	public static Account getAccount(AccountManager manager, Activity activity) throws IOException,
			AccountsException {
		Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length > 0) {
			return accounts[0];
		}
		// With the activity passed, AccountManager starts the sign-in screen itself. getResult
		// waits until the user finishes, or throws if the user cancels.
		Bundle result = manager.addAccount(ACCOUNT_TYPE, AUTHTOKEN_TYPE, null, null, activity, null, null)
				.getResult();
		String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
		// No name in the result means no account was made, so null comes back.
		return name == null ? null : new Account(name, ACCOUNT_TYPE);
	}

	/**
	 * Drops the account's token and has the user sign in again. Blocks; true when signed in.
	 */
	public static boolean updateAccount(Account account, Activity activity) throws IOException,
			AccountsException {
		AccountManager manager = AccountManager.get(activity);
		// The current token is invalidated first; otherwise AuthenticatorService.getAuthToken
		// would keep handing out the stored token.
		manager.invalidateAuthToken(ACCOUNT_TYPE, manager.peekAuthToken(account, AUTHTOKEN_TYPE));
		Bundle result = manager.updateCredentials(account, AUTHTOKEN_TYPE, null, activity, null, null)
				.getResult();
		return result.getString(AccountManager.KEY_ACCOUNT_NAME) != null;
	}

	/**
	 * Signs out: removes every account of the app. Blocks.
	 */
	public static void removeAccount(Context context) throws IOException, AccountsException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
			// getResult waits for each removal to finish before the next one starts.
			manager.removeAccount(account, null, null).getResult();
		}
	}
}
