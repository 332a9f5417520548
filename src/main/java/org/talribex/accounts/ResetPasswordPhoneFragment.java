/*
 * Resets a password by phone in two steps: the user asks for a verification code, then submits
 * phone, new password and code. The flow follows phone registration, but code requests use type 2
 * and the final step is a PUT to reset_password. On success the auth token and credentials go to
 * LoginActivity.finishLogin, together with a flag for whether the number differs from the
 * activity's username. mMyTimerTask keeps the send link disabled with a countdown after a
 * successful code request and restores it on cancel.
 */
package org.talribex.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.talribex.R;
import org.talribex.ui.ClearableEditText;
import org.talribex.util.App;
import org.talribex.util.Phone;
import org.talribex.util.os.MyTimerTask;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.RequestListenerWithProgress;

public class ResetPasswordPhoneFragment extends RoboSherlockFragment implements View.OnClickListener{
    private ClearableEditText mPhoneEt;
    private ClearableEditText mPasswordEt;
    private ClearableEditText mVerifyCodeEt;
    private TextView mSendVerifyCodeTv;
    private Button mResetPasswordBtn;

    /**
     * Cast in onCreate, so the host must be a LoginActivity; finishLogin and the username field
     * come from it.
     */
    private LoginActivity mActivity;
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    /**
     * Injected by name and copied into the phone field in onViewCreated.
     */
    @Inject
    @Named("phoneNumber")
    private String mPhone;

    /**
     * run disables the send link and shows the seconds left, and onCancel restores its label and
     * enables it. Both check for null because callbacks can outlive the view.
     */
    private final MyTimerTask mMyTimerTask = new MyTimerTask(60, 1000) {
        @Override
        public void run(int leftTimeS) {
            if(mSendVerifyCodeTv != null){
                mSendVerifyCodeTv.setEnabled(false);
                mSendVerifyCodeTv.setText(getString(R.string.register_resend_verify_code_attempts_countdown, leftTimeS));
            }
        }
        @Override
        public void onCancel() {
            if(mSendVerifyCodeTv != null){
                mSendVerifyCodeTv.setText(R.string.register_send_verify_code);
                mSendVerifyCodeTv.setEnabled(true);
            }
        }
    };

    /**
     * The countdown starts only for an isOk response, so a failed request leaves the link usable.
     */
    private RequestListenerWithProgress.MyOkRunnable<Map> mGetVerifyCodeRunnable = new RequestListenerWithProgress.MyOkRunnable<Map>() {
        @Override
        public void run(IResponse<Map> response) {
            if(response.isOk()){
                mMyTimerTask.start();
            }
        }
    };
    private void getVerifyCode() {
        boolean isPhoneValid = mPhoneEt.testValidity();
        if (isPhoneValid) {
            final String phone = Phone.formatNumberToE164(mActivity, mPhoneEt.getText().toString());

            // Type "2" separates this code request from registration's "1". The number is in E.164
            // form, matching what resetPassword() sends.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/users/send_code")).
                    addParam("phone_number", phone).addParam("type", "2").
                    execute(new RequestListenerWithProgress(mActivity, null, mGetVerifyCodeRunnable));
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are the same names the registration screen uses; here register_btn triggers the
        // reset.
        switch (v.getId()) {
            case R.id.register_btn:
                resetPassword();
                break;
            case R.id.register_get_verify_code_tv:
                getVerifyCode();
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
        return inflater.inflate(R.layout.fragment_phone_reset_password, container, false);
    }

    @Override
    public void onDestroyView() {
        // Only the send link is cleared, since it is the view the timer callbacks reach and guard
        // against null.
        mSendVerifyCodeTv = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneEt = (ClearableEditText) view.findViewById(R.id.register_phone_et);
        mPhoneEt.setText(mPhone);
        mPasswordEt = (ClearableEditText) view.findViewById(R.id.register_password_et);
        mVerifyCodeEt = (ClearableEditText) view.findViewById(R.id.register_verification_code_et);
        mSendVerifyCodeTv = (TextView) view.findViewById(R.id.register_get_verify_code_tv);
        mResetPasswordBtn = (Button) view.findViewById(R.id.register_btn);

        mSendVerifyCodeTv.setOnClickListener(this);
        mResetPasswordBtn.setOnClickListener(this);
    }

    private void resetPassword() {
        // The && short-circuits, so once one field fails testValidity the later fields are not
        // checked.
        if (mPhoneEt.testValidity() && mPasswordEt.testValidity() && mVerifyCodeEt.testValidity()) {
            final String phone = Phone.formatNumberToE164(mActivity, mPhoneEt.getText().toString());
            final String password = mPasswordEt.getText().toString();
            final String verifyCode = mVerifyCodeEt.getText().toString();
            // The body uses the same fields as registration, with the new password under password.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/users/reset_password")).put().
                    requestBody(App.Json.generateJsonObject("user", "login", phone, "password", password, "verify_code", verifyCode)).
                    execute(new RequestListenerWithProgress<Map>(mActivity, null, new RequestListenerWithProgress.MyOkRunnable<Map>() {
                        @Override
                        public void run(IResponse<Map> response) {
                        }
                    }) {
                        // Reads auth_token as a String from the response data; a value of any
                        // other type throws ClassCastException.
                        String getAuthToken(IResponse<Map> response) {
                            return (String) response.getData().get("auth_token");
                        }
                        @Override
                        public void onErrorResponse(Request<IResponse<Map>> request, VolleyError error) {
                            // After the superclass handles the error, an update_name analytics
                            // event is recorded with status 2.
                            super.onErrorResponse(request, error);
                            Map<String,String> map_ekv = new HashMap<String,String>();
                            map_ekv.put("status", "2");
                            MobclickAgent.onEvent(mActivity,"update_name",map_ekv);
                        }

                        @Override
                        public void onResponse(Request<IResponse<Map>> request, IResponse<Map> response) {
                            super.onResponse(request, response);
                            if(response.isOk()) {
                                String authToken = getAuthToken(response);
                                // The first argument is true whenever the E.164 number is not
                                // equal to username, including when username is null or differs
                                // only in formatting; identical strings give false.
                                mActivity.finishLogin(!phone.equals(mActivity.username), phone, password, authToken);
                            }

                            // Status 1 is recorded for every delivered response, even when isOk is
                            // false and finishLogin was not called.
                            Map<String,String> map_ekv = new HashMap<String,String>();
                            map_ekv.put("status", "1");
                            MobclickAgent.onEvent(mActivity,"update_name",map_ekv);
                        }
                    });
        }
    }
}
