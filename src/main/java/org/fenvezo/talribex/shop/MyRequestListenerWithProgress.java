/*
 * Wraps another request listener to show a progress dialog while a request runs and to run a
 * callback once a response arrives. onStartRequest shows a dialog, created once and reused, whose
 * cancel cancels the current request. onResponse shows the server's info text and dismisses the
 * dialog after a delay, handing over the OK runnable only when the response is OK, while errors
 * show the error message. With dialogs turned off, the OK runnable runs directly on any response,
 * OK or not. A MyOkRunnable is given the response before it runs.
 */
package org.fenvezo.talribex.shop;

import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.RequestListenerDecorator;

import java.util.List;

import org.talribex.app.MyProgressDialog;
import org.fenvezo.talribex.R;

public class MyRequestListenerWithProgress extends RequestListenerDecorator<IResponse<List>> {

    /**
     * Created lazily on the first onStartRequest and reused for every later request through this
     * listener.
     */
    protected MyProgressDialog mMyProgressDialog;
    // The request now running, which cancelling the dialog cancels.
    private Request<IResponse<List>> mRequest;

    /**
     * The three-argument constructor fills these from the processing and failed string resources.
     */
    protected String mDoingMessage;
    protected String mErrorMessage;
    private Runnable mOkRunnable;
    private Context mContext;
    private boolean mShowDialogs = true;

    public MyRequestListenerWithProgress(Context context
            , RequestListenerAdapter<IResponse<List>> requestListener
            , String doingMessage
            , String errorMessage
            , Runnable okRunnable) {
        super(requestListener);
        mContext = context;
        mDoingMessage = doingMessage;
        mErrorMessage = errorMessage;
        mOkRunnable = okRunnable;
    }

    public MyRequestListenerWithProgress(Context context
            , RequestListenerAdapter<IResponse<List>> requestListener
            , Runnable okRunnable) {
        this(context, requestListener
                , context.getString(R.string.processing)
                , context.getString(R.string.failed)
                , okRunnable);
    }

    @Override
    public void onStartRequest(final Request<IResponse<List>> request) {
        // Stored before the dialog is touched because the cancel listener reads this field rather
        // than its own parameter, so a reused dialog cancels the newest request.
        mRequest = request;
        if (isShowDialogs()) {
            if (mMyProgressDialog == null) {
                mMyProgressDialog = new MyProgressDialog(mContext);
                mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mRequest.cancel();
                    }
                });
            }
            mMyProgressDialog.setMessage(mDoingMessage);
            mMyProgressDialog.show();
        }
        // The wrapped listener is told after the dialog is shown, while every other callback
        // forwards to it first.
        super.onStartRequest(request);
    }

    @Override
    public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
        super.onResponse(request, response);
        // The response is set before dismissDelayed or run so that run(IResponse) receives this
        // response.
        if (mOkRunnable instanceof MyOkRunnable) {
            ((MyOkRunnable)mOkRunnable).setResponse(response);
        }
        if (isShowDialogs()) {
            // The doing message is replaced by the server's info text for both OK and failed
            // responses.
            mMyProgressDialog.setMessage(response.getInfo());
            if (response.isOk()) {
                mMyProgressDialog.dismissDelayed(mOkRunnable);
            } else {
                mMyProgressDialog.dismissDelayed();
            }
        } else if (mOkRunnable != null) { // no show dialogs
            mOkRunnable.run();
        }
    }

    @Override
    public void onErrorResponse(Request<IResponse<List>> request, VolleyError error) {
        // A network error never runs the OK runnable, with or without dialogs.
        super.onErrorResponse(request, error);

        if (isShowDialogs()) {
            mMyProgressDialog.setMessage(mErrorMessage);
            mMyProgressDialog.dismissDelayed();
        }
    }

    @Override
    public void onRequestFinished(Request<IResponse<List>> request, String requestTag) {
        super.onRequestFinished(request, requestTag);
    }

    public boolean isShowDialogs() {
        return mShowDialogs;
    }

    public void setShowDialogs(boolean show) {
        mShowDialogs = show;
    }

    /**
     * Subclasses implement run(IResponse); run() forwards whatever setResponse stored last, which
     * is null if it runs before any response.
     */
    public static abstract class MyOkRunnable implements Runnable{

        protected IResponse mResponse;

        public void setResponse(IResponse response) {
            mResponse = response;
        }

        @Override
        public void run() {
            run(mResponse);
        }

        abstract public void run(IResponse response);
    }
}
