/*
 * Drives the counter screen end to end in Robolectric. The fragment is added to a bare activity
 * and its buttons are clicked through the view. The test then reads back the count text, the
 * drawable the sound icon came from, and the shadow vibrator. The single test depends on its
 * order, since each step starts from the state the last one left.
 */
package org.fenvezo.talribex.counter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import org.fenvezo.talribex.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CounterFragmentTest {

    private final ActivityController<RoboSherlockFragmentActivity> controller =
            Robolectric.buildActivity(RoboSherlockFragmentActivity.class).setup();

    private CounterFragment counter() {
        // Finds the fragment by the container it was added to, so this returns null until the add
        // transaction has run.
        return (CounterFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String count() {
        return ((TextView) counter().getView().findViewById(R.id.tv_counter)).getText().toString();
    }

    private void tap(int id) {
        counter().getView().findViewById(id).performClick();
    }

    private int soundIcon() {
        // The shadow records which drawable resource the icon was created from, and that is how
        // the test reads the sound mode.
        return shadowOf(((ImageView) counter().getView().findViewById(R.id.button_sound)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countsResetsAfterConfirmingCyclesTheSoundAndKeepsItAll() {
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CounterFragment()).commit();
        // commit only schedules the add; running it now gives the helpers a view to search.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        tap(R.id.button_count);
        tap(R.id.button_count);
        assertEquals("2", count());

        tap(R.id.button_reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the confirmed reset has taken effect before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", count());

        assertEquals(R.drawable.ic_counter_soundon, soundIcon());
        tap(R.id.button_sound);
        assertEquals(R.drawable.ic_counter_vibrate, soundIcon());
        tap(R.id.button_count);
        // A count tap in vibrate mode is expected to leave a 250 ms vibration on the shadow
        // vibrator.
        assertEquals(250, shadowOf((android.os.Vibrator) controller.get().getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        tap(R.id.button_sound);
        assertEquals(R.drawable.ic_counter_soundoff, soundIcon());

        controller.recreate();
        // The one tap made in vibrate mode after the reset leaves the count at 1, and the
        // recreated fragment must still show 1 and the sound-off icon.
        assertEquals("1", count());
        assertEquals(R.drawable.ic_counter_soundoff, soundIcon());
        tap(R.id.button_sound);
        // The mode cycles from on to vibrate to off and back to on.
        assertEquals(R.drawable.ic_counter_soundon, soundIcon());
    }
}
