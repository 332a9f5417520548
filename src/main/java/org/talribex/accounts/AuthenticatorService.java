/*
 * Exposes the account authenticator to AccountManager through onBind. getAuthToken answers from
 * the token AccountManager already stores. Adding an account, updating credentials and a missing
 * token all reply with an intent for LoginActivity, which carries the response object so that
 * activity can report its result back.
 */
package org.talribex.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The app's account authenticator: it hands out the stored token, and opens LoginActivity to add
 * an account, to sign in again, or when there is no token.
 */
public class AuthenticatorService extends Service {

	private Authenticator mAuthenticator;

	@Override
	public IBinder onBind(Intent intent) {
		// Made once, on the first bind, and shared by later binds to this service instance.
		if (mAuthenticator == null) {
			mAuthenticator = new Authenticator(this);
		}
		return mAuthenticator.getIBinder();
	}

	static class Authenticator extends AbstractAccountAuthenticator {

		private final Context mContext;

		Authenticator(Context context) {
			super(context);
			mContext = context;
		}

		private Bundle login(AccountAuthenticatorResponse response, String accountName) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
			Bundle result = new Bundle();
			// A result holding KEY_INTENT tells AccountManager to start that activity instead of
			// treating the call as finished.
			result.putParcelable(AccountManager.KEY_INTENT, intent);
			return result;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			return login(response, null);
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			// Only reads the stored token and fetches nothing, so a token dropped by
			// invalidateAuthToken sends the user to LoginActivity.
			String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
			if (token == null) {
				return login(response, account.name);
			}
			Bundle result = new Bundle();
			// Name, type and token are the keys AccountManager expects in a successful token
			// reply.
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, token);
			return result;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return login(response, account.name);
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			// The token type itself serves as its label.
			return authTokenType;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			Bundle result = new Bundle();
			// Reports every requested feature as unsupported.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
	}
}
