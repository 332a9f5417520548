/*
 * Supplies an Authorization header that a request cannot go without. When no login exists, it
 * first asks the user to sign in, and a refusal or a missing account fails the request with
 * AuthFailureError. getHeaders stores both the account and whether a login existed, and retry then
 * reads them. On an authentication failure for an existing login, the user can renew it or remove
 * the account.
 */
package org.talribex.util.volley;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.talribex.R;
import org.talribex.accounts.AccountUtils;
import org.talribex.accounts.TalribexAccount;

import roboguice.RoboGuice;

public class MustAuthTokenHeadersProvider extends MyAuthTokenProvider {

	@Inject
	private AccountManager manager;
	@Inject
	private Handler mHandler;
	protected Context context;
	@Inject
	protected Activity activity;
	private Account account;
	private boolean hasLoggedIn;

	public MustAuthTokenHeadersProvider(Context context) {
		super(context);
		this.context = context;
		RoboGuice.injectMembers(context, this);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();

		// Kept for retry, which only offers to renew a login that existed before this request.
		hasLoggedIn = AccountUtils.isLogin(context);
		if (!hasLoggedIn) {
			try {
				account = waitForMakeDecision(R.string.not_signed_in, new Callable<Account>() {

					public Account call() throws Exception {
						return AccountUtils.getAccount(manager, activity);
					}

				}, new Callable<Account>() {

					public Account call() throws Exception {
						// Declining sign-in ends retries and yields no account, which the check
						// below turns into AuthFailureError.
						noAttemptRemaining();
						return null;
					}
				});
			} catch (Exception e) {
				throw new AuthFailureError(e);
			}
			if (account == null) {
				throw new AuthFailureError();
			}
			String authToken = new TalribexAccount(account, manager).getAuthToken();
			headers.put("Authorization", "Token token=" + authToken);
		} else {
			// 如果已经登录，以及有account
			manager = AccountManager.get(activity);
			try {
				account = AccountUtils.getAccount(manager, activity);
			} catch (IOException e) {
				throw new AuthFailureError(e);
			} catch (AccountsException e) {
				throw new AuthFailureError(e);
			}
			String authToken = new TalribexAccount(account, manager).getAuthToken();
			headers.put("Authorization", "Token token=" + authToken);
		}
		return headers;
	}

	@Override
	public void retry(VolleyError error) throws VolleyError {
		super.retry(error);
		if (error instanceof AuthFailureError) {
			if (hasLoggedIn) {
				// 重新刷一个token
				try {
					waitForMakeDecision(R.string.login_has_expired, new Callable<Boolean>() {

						public Boolean call() throws Exception {
							return AccountUtils.updateAccount(account, activity);
						}

					}, new Callable<Boolean>() {

						public Boolean call() throws Exception {
							manager.removeAccount(account, null, null).getResult();
							// Throwing after removal makes the negative choice fail the request;
							// the catch below turns it into AuthFailureError, while other
							// exceptions become VolleyError.
							throw new IllegalStateException("account is null");
						}
					});
				} catch (IllegalStateException e) {
					throw new AuthFailureError(e);
				} catch (Exception e) {
					throw new VolleyError(e);
				}
			}
		}
	}
}
