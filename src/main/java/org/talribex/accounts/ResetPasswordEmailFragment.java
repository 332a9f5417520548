/*
 * Asks the server to reset a password for an email address. The button validates the address and
 * sends it with a PUT to reset_password; invalid input sends nothing. After the request, the tip
 * view is animated in from the right, and nothing else on the screen changes.
 */
package org.talribex.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.util.Map;

import org.talribex.R;
import org.talribex.util.App;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.RequestListenerWithProgress;
import org.talribex.widget.EmailAutoCompleteTextView;

public class ResetPasswordEmailFragment extends RoboSherlockFragment implements View.OnClickListener{
    private EmailAutoCompleteTextView mEmailEt;
    private Button mResetPasswordBtn;
    private TextView mVerifyCodeTipText;

    /**
     * Cast in onCreate, so the host must be a LoginActivity; it is used both for the request and
     * for the animation.
     */
    private LoginActivity mActivity;

    @Override
    public void onClick(View v) {
        // Only the reset button is wired to this listener.
        switch (v.getId()) {
            case R.id.reset_password_button:
                resetPassword();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (LoginActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailEt = (EmailAutoCompleteTextView)view.findViewById(R.id.register_email_et);
        mResetPasswordBtn = (Button) view.findViewById(R.id.reset_password_button);

        mResetPasswordBtn.setOnClickListener(this);
        // Found here but shown only by the request callback in resetPassword.
        mVerifyCodeTipText = (TextView) view.findViewById(R.id.TV_verify_code_tip);
    }

    private void resetPassword() {
        boolean isEmailValid = mEmailEt.testValidity();
        if (isEmailValid) {
            String username = mEmailEt.getText().toString();

            // The address goes in as the login field, the same field the phone flows fill with the
            // number.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/users/reset_password")).put()
                    .requestBody(App.Json.generateJsonObject("user", "login", username))
                    .execute(new RequestListenerWithProgress(mActivity, null, new RequestListenerWithProgress.MyOkRunnable<Map>() {
                        @Override
                        public void run(IResponse<Map> response) {
                            // No isOk check is made here, unlike mGetVerifyCodeRunnable on the
                            // phone screens.
                            App.Animation.animateToVisibility(mActivity, mVerifyCodeTipText, App.Animation.TranslateDirection.RIGHT_ENTER);
                        }
                    }));
        }
    }


}
