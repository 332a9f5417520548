package org.talribex.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * The app's account with the token it signed in with.
 */
public class TalribexAccount {

	private final Account mAccount;

	private final AccountManager mManager;

	public TalribexAccount(Account account, AccountManager manager) {
		mAccount = account;
		mManager = manager;
	}

	/**
	 * The stored token, or null once it was invalidated.
	 */
	public String getAuthToken() {
		return mManager.peekAuthToken(mAccount, AccountUtils.AUTHTOKEN_TYPE);
	}
}
