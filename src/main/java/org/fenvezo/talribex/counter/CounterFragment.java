/*
 * A tap counter screen that shows a running count in a digital-style font and asks for
 * confirmation before resetting. It cycles the count button's feedback between click sound,
 * vibration and silence. The mode and count are restored in onCreate, where the reset dialog and
 * typeface are also built. The views are looked up and wired in onViewCreated, so the dialog and
 * the font both exist before any button can be pressed.
 */
package org.fenvezo.talribex.counter;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

import org.talribex.util.app.MyAlertDialog;
import org.talribex.util.disk.MyActionBarUtil;
import org.fenvezo.talribex.R;

public class CounterFragment extends RoboSherlockFragment {

    private TextView mCounterView;
    private View mResetButton;
    private View mCountButton;
    private ImageView mSoundButton;

    final static int STATE_SOUNDOFF = 0;
    final static int STATE_SOUNDON = 1;
    final static int STATE_VIBRATE = 2;
    /**
     * Feedback mode; STATE_SOUNDON is the default both here and when a restored bundle lacks the
     * key.
     */
    int mState = STATE_SOUNDON;

    private final static String SAVED_STATE = "State";
    private final static String SAVED_COUNT = "Count";

    int count;

    private Typeface face;

    /**
     * Supplied by RoboGuice injection, as is the action bar helper below, rather than looked up
     * here.
     */
    @Inject
    private Vibrator mVibrator;

    private MyAlertDialog myAlertDialog;

    @Inject
    private MyActionBarUtil myActionBarUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mState = savedInstanceState.getInt(SAVED_STATE, STATE_SOUNDON);
            count = savedInstanceState.getInt(SAVED_COUNT, 0);
        }

        myAlertDialog = new MyAlertDialog(getActivity());
        myAlertDialog
                .setMessage(R.string.reset_counter)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets only the number; the feedback mode is kept.
                        count = 0;
                        mCounterView.setText(String.valueOf(count));
                    }
                })
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myAlertDialog.dismiss();
                    }
                });

        face = Typeface.createFromAsset(getActivity().getAssets(), "digital-7.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setup actionbar
        myActionBarUtil.setLeftMenuDrawerImageButton();
        myActionBarUtil.setTitle(getString(R.string.counter));

        return inflater.inflate(R.layout.fragment_counter, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-default values are written. onCreate reads missing keys back as STATE_SOUNDON
        // and 0, so skipping them restores the same state.
        if (mState != STATE_SOUNDON) {
            outState.putInt(SAVED_STATE, mState);
        }

        if (count != 0) {
            outState.putInt(SAVED_COUNT, count);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
    }

    public void bindView(View convertView) {
        mResetButton = convertView.findViewById(R.id.button_reset);
        mCountButton = convertView.findViewById(R.id.button_count);
        mSoundButton = (ImageView) convertView.findViewById(R.id.button_sound);
        mCounterView = (TextView) convertView.findViewById(R.id.tv_counter);

        mCounterView.setText(String.valueOf(count));
        mCounterView.setTypeface(face);

        mResetButton.setOnClickListener(mOnClickListener);
        mCountButton.setOnClickListener(mOnClickListener);
        mSoundButton.setOnClickListener(mOnClickListener);

        // Applies the current mode to the icon and click sound, so a restored vibrate or silent
        // mode shows correctly after recreation.
        setCountSound();
    }

    /**
     * One listener serves all three buttons and tells them apart by identity against the views
     * found in bindView.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mResetButton) {
                onResetClicked();
            } else if (v == mSoundButton) {
                onSoundClicked();
            } else if (v == mCountButton) {
                onCountClicked();
            }
        }
    };

    protected void onResetClicked() {
        myAlertDialog.show();
    }

    protected void onCountClicked() {
        switch (mState) {
            // Only vibrate mode adds feedback here; sound-on mode relies on the system click sound
            // that setCountSound enables on the count button.
            case STATE_VIBRATE:
                mVibrator.vibrate(250);
        }
        // Increments before display, so the first tap shows 1.
        mCounterView.setText(String.valueOf(++count));
    }

    protected void onSoundClicked() {
        // Cycles SOUNDON to VIBRATE to SOUNDOFF and back to SOUNDON; an unknown value is left
        // unchanged.
        switch (mState) {
            case STATE_SOUNDON:
                mState = STATE_VIBRATE;
                break;
            case STATE_VIBRATE:
                mState = STATE_SOUNDOFF;
                break;
            case STATE_SOUNDOFF:
                mState = STATE_SOUNDON;
        }
        setCountSound();
    }

    /**
     * Sets the icon for the mode and turns the button's click sound on only in sound-on mode. It
     * needs bindView to have found the views first.
     */
    protected void setCountSound() {
        switch (mState) {
            case STATE_SOUNDON:
                mSoundButton.setImageResource(R.drawable.ic_counter_soundon);
                mCountButton.setSoundEffectsEnabled(true);
                break;
            case STATE_VIBRATE:
                mSoundButton.setImageResource(R.drawable.ic_counter_vibrate);
                mCountButton.setSoundEffectsEnabled(false);
                break;
            case STATE_SOUNDOFF:
                mSoundButton.setImageResource(R.drawable.ic_counter_soundoff);
                mCountButton.setSoundEffectsEnabled(false);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the action bar setup made in onCreateView before the view is torn down.
        myActionBarUtil.performDestroy();
        super.onDestroyView();
    }
}
