/*
 * Runs phone-number registration in two steps: the user requests a verification code, then submits
 * phone, password and code. onClick sends both steps through validation, and each step formats the
 * number to E.164 before any request goes out. A successful code request starts mMyTimerTask,
 * whose ticks keep the send link disabled and show the seconds left, until onCancel restores it.
 * On a successful registration the existing account is removed before delivery, and the response's
 * auth token is passed with the credentials to LoginActivity.finishRegister. Views are bound in
 * onViewCreated and nulled in onDestroyView, so the timer callbacks check for null.
 */
package org.talribex.accounts;

import android.accounts.AccountsException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.talribex.R;
import org.talribex.ui.ClearableEditText;
import org.talribex.util.App;
import org.talribex.util.Phone;
import org.talribex.util.os.MyTimerTask;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.RequestListenerWithProgress;

public class RegisterPhoneFragment extends RoboSherlockFragment implements View.OnClickListener{
    private ClearableEditText mPhoneEt;
    private ClearableEditText mPasswordEt;
    private ClearableEditText mVerifyCodeEt;
    private TextView mSendVerifyCodeTv;
    private Button mRegisterBtn;

    /**
     * Cast from the host in onCreate, so this fragment must be attached to a LoginActivity or the
     * cast throws ClassCastException.
     */
    private LoginActivity mActivity;
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    /**
     * Injected by name; onViewCreated copies it into the phone field as an editable starting
     * value.
     */
    @Inject
    @Named("phoneNumber")
    private String mPhone;

    /**
     * Shared by every code request on this screen. run gets the seconds left and writes them into
     * the send link while disabling it, and onCancel puts back the original label and re-enables
     * it. Both guard against null because callbacks can arrive after onDestroyView cleared the
     * view.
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
     * Starts the countdown only when the send_code response reports isOk, so a failed request
     * leaves the link clickable for another try.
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
        // Only the phone field is checked here; password and code may still be empty when a code
        // is requested.
        boolean isPhoneValid = mPhoneEt.testValidity();
        if (isPhoneValid) {
            final String phone = Phone.formatNumberToE164(mActivity, mPhoneEt.getText().toString());

            // This flow sends type 1, while the reset-password screen sends type 2 to the same
            // endpoint.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/users/send_code")).addParam("phone_number", phone).addParam("type", "1")
                    .execute(new RequestListenerWithProgress(mActivity, null,mGetVerifyCodeRunnable));
        }
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener and are told apart by id; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.register_btn:
                register();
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
        return inflater.inflate(R.layout.fragment_phone_register, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing the references is what the null checks in mMyTimerTask depend on once the view
        // is gone.
        mPhoneEt = null;
        mPasswordEt = null;
        mVerifyCodeEt = null;
        mSendVerifyCodeTv = null;
        mRegisterBtn = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneEt = (ClearableEditText) view.findViewById(R.id.register_phone_et);
        // Prefills the injected number; validation later runs on whatever the field then holds.
        mPhoneEt.setText(mPhone);
        mPasswordEt = (ClearableEditText) view.findViewById(R.id.register_password_et);
        mVerifyCodeEt = (ClearableEditText) view.findViewById(R.id.register_verification_code_et);
        mSendVerifyCodeTv = (TextView) view.findViewById(R.id.register_get_verify_code_tv);
        mRegisterBtn = (Button) view.findViewById(R.id.register_btn);

        mSendVerifyCodeTv.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    // Removes the existing account before a successful registration response is delivered.
    private Response.Listener<IResponse<Map>> mResponseBeforeDeliverListener = new Response.Listener<IResponse<Map>>() {
        @Override
        public void onResponse(Request<IResponse<Map>> request, IResponse<Map> response) {
            // A failed registration leaves the current account in place.
            if (!response.isOk()) {
                return;
            }
            try {
                AccountUtils.removeAccount(mActivity);
            }catch (AccountsException e){
                // Both checked exceptions are rethrown as RuntimeException, so a failure to remove
                // the account escapes this listener unchecked.
                throw  new RuntimeException(e);
            }catch (IOException e){
                throw  new RuntimeException(e);
            }
        }
    };
    private void register() {
        // Each check runs in its own statement, so all three fields are validated even when an
        // earlier one fails, unlike a short-circuited &&.
        boolean isPhoneValid = mPhoneEt.testValidity();
        boolean isPasswordValid = mPasswordEt.testValidity();
        boolean isVerifyCodeValid = mVerifyCodeEt.testValidity();
        if (isPhoneValid && isPasswordValid && isVerifyCodeValid) {
            final String phone = Phone.formatNumberToE164(mActivity, mPhoneEt.getText().toString());
            final String password = mPasswordEt.getText().toString();
            final String verifyCode = mVerifyCodeEt.getText().toString();
            // Sends phone, password and code as login, password and verify_code; the pre-delivery
            // listener runs first, so the old account is already removed when onResponse below
            // sees a success.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/users")).post().responseBeforeDeliverListener(mResponseBeforeDeliverListener).
                requestBody(App.Json.generateJsonObject("user", "login", phone, "password", password, "verify_code", verifyCode)).
                execute(new RequestListenerWithProgress<Map>(mActivity, null, new RequestListenerWithProgress.MyOkRunnable<Map>() {
                @Override
                public void run(IResponse<Map> response) {
                }
                }) {
                // Reads auth_token from the response data as a String; a value of any other type
                // throws ClassCastException.
                String getAuthToken(IResponse<Map> response) {
                    return (String) response.getData().get("auth_token");
                }
                @Override
                public void onErrorResponse(Request<IResponse<Map>> request, VolleyError error) {
                    // The superclass handles the error first, then an update_name analytics event
                    // is recorded with status 2.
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
                        // phone is the E.164 form, so the activity gets the normalized number
                        // rather than the typed text.
                        mActivity.finishRegister(phone, password, authToken);
                    }

                    // Status 1 is recorded for every delivered response, including ones where isOk
                    // is false and finishRegister was skipped.
                    Map<String,String> map_ekv = new HashMap<String,String>();
                    map_ekv.put("status", "1");
                    MobclickAgent.onEvent(mActivity,"update_name",map_ekv);
                }
            });
        }
    }
}
