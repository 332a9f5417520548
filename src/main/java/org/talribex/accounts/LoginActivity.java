package org.talribex.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.android.accounts.SherlockAccountAuthenticatorFragmentActivity;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import org.talribex.R;
import org.talribex.ui.ClearableEditText;
import org.talribex.util.App;
import org.talribex.util.Phone;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.RequestListenerWithProgress;

import roboguice.RoboGuice;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.event.EventManager;
import roboguice.util.RoboContext;

/**
 * Signs the user in, as the account authenticator's screen: a phone number and password checked
 * by the server, or registration and password reset in the fragments it hosts. The account and
 * its token are stored, and the result goes back to the AccountManager request that opened it.
 */
public class LoginActivity extends SherlockAccountAuthenticatorFragmentActivity implements RoboContext,
		View.OnClickListener {

	/**
	 * The account being signed in again, or null for a new one.
	 */
	public String username;

	private final HashMap<Key<?>, Object> mScopedObjects = new HashMap<Key<?>, Object>();

	private EventManager mEventManager;

	private AccountManager mAccountManager;

	private ClearableEditText mPhoneEt;

	private ClearableEditText mPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mEventManager = RoboGuice.getInjector(this).getInstance(EventManager.class);
		RoboGuice.getInjector(this).injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
		mEventManager.fire(new OnCreateEvent(savedInstanceState));
		mAccountManager = AccountManager.get(this);
		username = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		setContentView(R.layout.activity_login);
		mPhoneEt = (ClearableEditText) findViewById(R.id.login_phone_et);
		mPasswordEt = (ClearableEditText) findViewById(R.id.login_password_et);
		if (username != null) {
			mPhoneEt.setText(username);
		}
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(this);
		findViewById(R.id.login_reset_password_tv).setOnClickListener(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		RoboGuice.getInjector(this).injectViewMembers(this);
		mEventManager.fire(new OnContentChangedEvent());
	}

	@Override
	protected void onDestroy() {
		try {
			mEventManager.fire(new OnDestroyEvent());
		} finally {
			try {
				RoboGuice.destroyInjector(this);
			} finally {
				super.onDestroy();
			}
		}
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return mScopedObjects;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				signIn();
				break;
			case R.id.login_register_tv:
				show(new RegisterTabFragment());
				break;
			case R.id.login_reset_password_tv:
				show(new ResetPasswordTabFragment());
				break;
		}
	}

	private void show(android.support.v4.app.Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null)
				.commit();
	}

	private void signIn() {
		if (mPhoneEt.testValidity() && mPasswordEt.testValidity()) {
			final String phone = Phone.formatNumberToE164(this, mPhoneEt.getText().toString());
			final String password = mPasswordEt.getText().toString();
			Volley.with(this).load(UrlUtils.getApiUrl("/users/sign_in")).post()
					.requestBody(App.Json.generateJsonObject("user", "login", phone, "password", password))
					.execute(new RequestListenerWithProgress<Map>(this, null, null) {
						@Override
						public void onResponse(Request<IResponse<Map>> request, IResponse<Map> response) {
							super.onResponse(request, response);
							if (response.isOk()) {
								finishLogin(!phone.equals(username), phone, password,
										(String) response.getData().get("auth_token"));
							}
						}
					});
		}
	}

	public void finishRegister(String phone, String password, String authToken) {
		finishLogin(true, phone, password, authToken);
	}

	/**
	 * Stores the account, replacing any other, with its password and token, and ends the sign-in.
	 */
	public void finishLogin(boolean newAccount, String phone, String password, String authToken) {
		Account account = new Account(phone, AccountUtils.ACCOUNT_TYPE);
		if (newAccount) {
			for (Account other : mAccountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE)) {
				mAccountManager.removeAccountExplicitly(other);
			}
			mAccountManager.addAccountExplicitly(account, password, null);
		} else {
			mAccountManager.setPassword(account, password);
		}
		mAccountManager.setAuthToken(account, AccountUtils.AUTHTOKEN_TYPE, authToken);
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, phone);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountUtils.ACCOUNT_TYPE);
		result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		setAccountAuthenticatorResult(result);
		setResult(RESULT_OK, new Intent().putExtras(result));
		finish();
	}
}
