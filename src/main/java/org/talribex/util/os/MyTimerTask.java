/*
 * Counts down on a Handler: start resets the counter, calls onStart, then calls run(count) with
 * the count falling to zero, one call per delay, and ends with onCancel.
 */
package org.talribex.util.os;

import android.os.Handler;

public abstract class MyTimerTask {

	private static final String TAG = MyTimerTask.class.getSimpleName();

	private final Handler mHandler;
	private final int mDelay;
	private int mCurrentCount;
	private boolean mCanceled = false;
	private int mCount;

	public MyTimerTask(Handler handler, int count, int delay) {
		mHandler = handler;
		mCurrentCount = count;
		mCount = count;
		mDelay = delay;
	}

	public MyTimerTask(int count, int delay) {
		this(new Handler(), count, delay);
	}

	public void cancel() {
		mCanceled = true;
	}

	public void onCancel() {

	};

	public void onStart() {

	}

	private void resetState() {
		mCurrentCount = mCount;
		mCanceled = false;
		// Removing the pending runnable keeps a restart from leaving two countdowns scheduled.
		mHandler.removeCallbacks(runnable);
	}

	public void start() {
		resetState();
		onStart();
		mHandler.postDelayed(runnable, 0);
	}

	public abstract void run(int count);

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// cancel only sets the flag, so the tick already queued still fires and ends here.
			if (mCanceled) {
				onCancel();
				return;
			} else {
				MyTimerTask.this.run(mCurrentCount);
				MyTimerTask.this.mCurrentCount--;

				// Example: count 2 calls run(2), run(1), run(0), then the counter reaches -1 and
				// onCancel follows.
				if (mCurrentCount >= 0) {
					mHandler.postDelayed(this, mDelay);
				} else {
					onCancel();
				}
			}
		}

	};

}
