/*
 * Shows a donation list screen with no window title, whose back view acts like the system back
 * key, and supplies a view holder that binds a DonateEntity's name and money to two text views.
 * The holder looks its views up once in its constructor, so each later populateViews call only
 * sets text.
 */
package org.talribex.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.ViewHolder;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import org.talribex.R;

/**
 * 捐款名单页面
 */
public class DonateActivity extends RoboSherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_donate);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static class DonateViewHolder extends ViewHolder<DonateEntity> {

        private TextView mTextViewName;
        private TextView mTextViewMoney;

        public DonateViewHolder(Context context, View view) {
            super(context, view);
            mTextViewName = (TextView) view.findViewById(R.id.tv_name);
            mTextViewMoney = (TextView) view.findViewById(R.id.tv_money);
        }

        @Override
        public void populateViews(DonateEntity t) {
            mTextViewName.setText(t.name);
            mTextViewMoney.setText(String.valueOf(t.money));
        }
    }
}
