/*
 * Supplies an Authorization header built from the stored account's token. When a request fails
 * authentication, it asks the user whether to renew the login or drop the account. getHeaders
 * records the account it found and retry reuses that record, so retry acts only after a getHeaders
 * call that found an account.
 */
package org.talribex.util.volley;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.talribex.R;
import org.talribex.accounts.AccountUtils;
import org.talribex.accounts.TalribexAccount;
import org.talribex.util.widget.MyToastUtils;

import roboguice.RoboGuice;

public class AuthTokenHeadersProvider extends MyAuthTokenProvider {

	@Inject
	private AccountManager manager;
	private Account account;

	protected Context context;

	@Inject
	protected Handler handler;

	@Inject
	protected Activity activity;

	@Inject
	protected MyToastUtils myToastUtils;

	public AuthTokenHeadersProvider(Context context) {
		super(context);
		init(context);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		account = AccountUtils.getAccount(context);
		// With no account the map stays empty and the request goes out without Authorization.
		if (account != null) {
			String authToken = new TalribexAccount(account, manager).getAuthToken();
			headers.put("Authorization", "Token token=" + authToken);
		}
		return headers;
	}

	private void init(Context context) {
		this.context = context;
		// Fills the @Inject fields from the injector tied to this context.
		RoboGuice.injectMembers(context, this);
	}

	@Override
	public void retry(VolleyError error) throws VolleyError {
		super.retry(error);
		if (error instanceof AuthFailureError) {
			if (account != null) {
				// 重新刷一个token
				try {
					// Blocks until the user answers: yes re-authenticates the account, no removes
					// it; the returned Boolean is not used.
					waitForMakeDecision(R.string.login_has_expired, new Callable<Boolean>() {

						public Boolean call() throws Exception {
							return AccountUtils.updateAccount(account, activity);
						}

					}, new Callable<Boolean>() {

						public Boolean call() throws Exception {
							return manager.removeAccount(account, null, null).getResult();
						}
					});

				} catch (Exception e) {
					// Any failure from the dialog or from either choice surfaces as a VolleyError.
					throw new VolleyError(e);
				}

			}
		}
	}
}
