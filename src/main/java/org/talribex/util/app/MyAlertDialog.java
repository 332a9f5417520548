package org.talribex.util.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.talribex.R;

/**
 * The app's alert: a message with OK and cancel buttons, each of which closes it. The setters
 * return the dialog so that they chain.
 */
public class MyAlertDialog extends AlertDialog {

	private int mMessageGravity = -1;

	public MyAlertDialog(Context context) {
		super(context, R.style.AlertDialogTalribex);
	}

	public MyAlertDialog setMessage(int messageId) {
		setMessage(getContext().getText(messageId));
		return this;
	}

	public MyAlertDialog setPositiveButton(DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), listener);
		return this;
	}

	public MyAlertDialog setMessageGravity(int gravity) {
		mMessageGravity = gravity;
		return this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView message = (TextView) findViewById(android.R.id.message);
		if (message != null && mMessageGravity != -1) {
			message.setGravity(mMessageGravity);
		}
	}
}
