package org.talribex.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.util.Map;

import org.talribex.R;
import org.talribex.ui.ClearableEditText;
import org.talribex.util.App;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.RequestListenerWithProgress;
import org.talribex.widget.EmailAutoCompleteTextView;

/**
 * E-mail registration screen: an address and a password. The host must be a LoginActivity.
 */
public class RegisterMailFragment extends RoboSherlockFragment implements View.OnClickListener {
    private EmailAutoCompleteTextView mEmailEt;
    private ClearableEditText mPasswordEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailEt = (EmailAutoCompleteTextView) view.findViewById(R.id.register_email_et);
        mPasswordEt = (ClearableEditText) view.findViewById(R.id.register_password_et);
        view.findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean isEmailValid = mEmailEt.testValidity();
        boolean isPasswordValid = mPasswordEt.testValidity();
        if (isEmailValid && isPasswordValid) {
            final String email = mEmailEt.getText().toString();
            final String password = mPasswordEt.getText().toString();
            final LoginActivity activity = (LoginActivity) getActivity();
            Volley.with(activity).load(UrlUtils.getApiUrl("/users")).post()
                    .requestBody(App.Json.generateJsonObject("user", "login", email, "password", password))
                    .execute(new RequestListenerWithProgress<Map>(activity, null, null) {
                        @Override
                        public void onResponse(Request<IResponse<Map>> request, IResponse<Map> response) {
                            super.onResponse(request, response);
                            if (response.isOk()) {
                                activity.finishRegister(email, password, (String) response.getData().get("auth_token"));
                            }
                        }
                    });
        }
    }
}
