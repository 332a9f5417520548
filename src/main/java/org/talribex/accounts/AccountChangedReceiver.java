/*
 * Registers itself on construction and tracks the last signed-in state, so account broadcasts that
 * leave that state unchanged call neither callback.
 */
package org.talribex.accounts;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Told when the user signs in or out: it registers itself for account changes and calls onLogin
 * or onLogout when the signed-in state flips.
 */
public abstract class AccountChangedReceiver extends BroadcastReceiver {

	private boolean mLogin;

	public AccountChangedReceiver(Context context) {
		mLogin = AccountUtils.isLogin(context);
		// Registered on the given context, so the caller must unregister it from that same
		// context.
		context.registerReceiver(this, new IntentFilter(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean login = AccountUtils.isLogin(context);
		if (login != mLogin) {
			mLogin = login;
			if (login) {
				onLogin();
			} else {
				onLogout();
			}
		}
	}

	public abstract void onLogin();

	public abstract void onLogout();
}
