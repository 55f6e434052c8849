/*
 * Runs background work behind a cancelable loading dialog shown over the owning activity.
 * onPreExecute shows the dialog, and both onPostExecute and onCancelled dismiss it. Cancelling the
 * dialog with back goes through onCancel to cancel(true), which interrupts the worker and leads to
 * onCancelled instead of onPostExecute. Subclasses supply doInBackground, and an override of these
 * callbacks that skips super leaves the dialog up.
 */
package org.ralnerel.mangareader.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.core.activities.BaseAppActivity;

/**
 * A task that shows a cancelable progress dialog over its activity while it runs. It is not
 * generic (Kotlin callers use it raw): parameters, progress and result are plain objects.
 */
@SuppressWarnings("deprecation")
public abstract class ProgressAsyncTask extends AsyncTask<Object, Object, Object>
        implements DialogInterface.OnCancelListener {

    public final BaseAppActivity activity;
    private final ProgressDialog mProgressDialog;

    public ProgressAsyncTask(BaseAppActivity activity) {
        this.activity = activity;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getString(R.string.loading));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When the activity is already finishing, its window may be going away, so the task runs
        // without a dialog.
        if (!activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel(true);
    }

    private void dismissDialog() {
        // Once the activity is destroyed, its window is detached and dismissing could throw, so
        // the dialog is left to go with the activity.
        if (mProgressDialog.isShowing() && !activity.isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }
}
