/*
 * Lets the user type feedback, refuses to send it while the field is empty, posts it to the
 * suggestions endpoint and closes the screen once the request's success callback runs. The action
 * bar carries the injected back button on the left and a finish button on the right; that button
 * triggers validation and then the request.
 */
package org.talribex.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.andreabaccega.formedittextvalidator.EmptyValidator;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;

import org.talribex.R;
import org.talribex.ui.ClearableEditText;
import org.talribex.util.App;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.RequestListenerWithProgress;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends RoboSherlockFragmentActivity {

    private ClearableEditText mFeedbackText;
    /**
     * Supplied by the injector under the name backImageButton and used as the action bar's left
     * view.
     */
    @Inject
    @Named("backImageButton")
    private ImageButton mBackImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        mFeedbackText = (ClearableEditText) findViewById(R.id.ET_feedback);
        // The empty check registered here is what testValidity runs when the finish button is
        // pressed.
        mFeedbackText.addValidator(new EmptyValidator(getString(R.string.error_field_must_not_be_empty)));

        MyActionBarUtil myActionBarUtil = new MyActionBarUtil(this);
        myActionBarUtil.setTitle(getString(R.string.feedback));
        myActionBarUtil.setLeftView(mBackImageButton);
        myActionBarUtil.setRightButton(getString(R.string.finish), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the field is empty, nothing is sent and the validator's error message is
                // shown instead.
                if (mFeedbackText.testValidity()) {
                    Volley.with(FeedbackActivity.this).load(UrlUtils.getApiUrl("/suggestions")).post().requestBody(
                            App.Json.generateJsonObject("suggestion", "suggest", mFeedbackText.getText().toString())).execute(
                            new RequestListenerWithProgress(FeedbackActivity.this, null, new RequestListenerWithProgress.MyOkRunnable<Map>() {
                                @Override
                                public void run(IResponse<Map> response) {
                                    // Only this callback closes the screen.
                                    finish();
                                }
                            }));
                }
            }
        });
    }
}
